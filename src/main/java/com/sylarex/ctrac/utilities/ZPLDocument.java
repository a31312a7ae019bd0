/*
 * Builds a ZPL label as text for a printer whose width is given in dots. Each add method picks a
 * font size and alignment and passes them to addLine, which appends a positioned field at the
 * current vertical cursor and then moves the cursor down by the step the caller gives.
 * getZPLString wraps the collected fields in a header whose label length comes from where the
 * cursor ended, plus a footer that prints one copy, so it belongs after all lines are added.
 */
package com.sylarex.ctrac.utilities;

import android.content.Context;

public class ZPLDocument {

    /**
     * Print width in dots, also used for the ^FB block widths.
     */
    private int width;
    /**
     * Vertical cursor in dots: the y position of the next field.
     */
    private int line;
    private String AlignLeft = "";
    private String AlignRight =  "";
    private String AlignCenter = "^FB500,1,0,C";
    private String documentText;
    private Context context;



    /**
     * Font height,width pairs for the ^A1N command.
     */
    private static String Header1 = "55,55";
    private static String Header2 = "32,32";
    private static String TextNormal = "28,28";
    private static String TextBold = "28,28";
    private static String TextSmall = "24,24";


    public ZPLDocument(Context context, int width, int line){
        this.context = context;
        this.width = width;
        this.line = line;

        this.AlignLeft = "";
        // ^FB makes a one-line block across the label so the justification letter applies; right
        // alignment uses a block 12 dots narrower, e.g. width 576 gives ^FB576,1,0,C and
        // ^FB564,1,0,R. Left alignment needs no block.
        this.AlignCenter = "^FB" + String.valueOf(this.width) + ",1,0,C";
        this.AlignRight = "^FB" + String.valueOf(this.width - 12)  + ",1,0,R";

        this.Clear();
    }

    public void addHeader1Line(int line, String text) {
        addLine(Header1, AlignCenter, line, text);
    }


    public void addHeader2Line(int line, String text) {
        addLine(Header2, AlignCenter, line, text);
    }


    public void addLineStrike(int line) {
        addLine(TextNormal, AlignLeft, line, "__________________________________________________");
    }

    public void addLineDash(int line) {
        addLine(TextNormal, AlignLeft, line, "_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ ");
    }

    public void addLineDott(int line) {
        addLine(TextNormal, AlignLeft, line, "......................................................................");
    }

    public void addNormalLine(int line, String text) {
        addLine(TextNormal, AlignLeft, line, text);
    }

    public void addNormalRightLine(int line, String text) {
        addLine(TextNormal, AlignRight, line, text);
    }

    public void addNormalCenterLine(int line, String text) {
        addLine(TextNormal, AlignCenter, line, text);
    }



    public void addSmallLine(int line, String text) {
        addLine(TextSmall, AlignLeft, line, text);
    }

    public void addSmallRightLine(int line, String text) {
        addLine(TextSmall, AlignRight, line, text);
    }

    public void addSmallCenterLine(int line, String text) {
        addLine(TextSmall, AlignCenter, line, text);
    }


    public void addHeader2LeftLine(int line, String text) {
        addLine(Header2, AlignLeft, line, text);
    }

    public void addHeader2RightLine(int line, String text) {
        addLine(Header2, AlignRight, line, text);
    }


    private void addLine(String textSize, String alignment, int line, String text) {
        // Fields sit at x=10 and y=current cursor; ^FH makes backslash the hex escape inside the
        // ^FD data. The line argument is a step, not a position: with the cursor at 30,
        // addNormalLine(35, "A") writes ^FT10,30 and moves the cursor to 65.
        this.documentText += "^FT10,"+ this.line+ "^A1N," + textSize + alignment + "^FH\\^FD"+text+"^FS\n";
        this.line += line;
    }



    private String getDocumentHeader() {
        // Label length is the final cursor plus a 50-dot margin; e.g. a cursor of 650 yields
        // ^LL0700.
        int height = this.line+50;

        // ^CW1 binds font 1, used by every ^A1N field, to a TrueType file on the printer's E:
        // drive; ^CI28 selects UTF-8 text.
        return "^XA\n"
                +"^MMT\n"
                +"^PW"+width+"\n"
                +"^LL0"+height+"\n"
                +"^LS0\n"
                +"^CW1,E:PYID.TTF^FS\n"
                +"^PA0,1,1,1^FS\n"
                +"^CI28\n";
    }

    private String getDocumentFooter() {
        // ^PQ1 prints one copy and ^XZ ends the format.
        return "^PQ1,0,1,Y^XZ\n";
    }

    public String getZPLString() {
        String text = getDocumentHeader();
        text += this.documentText;
        text += getDocumentFooter();


        return text;
    }

    /**
     * Clears only the fields; the cursor keeps its position, so later lines continue below where
     * earlier ones ended.
     */
    public void Clear(){
        this.documentText ="";
    }
}
