/*
 * Describes one main menu entry by code, name, description and two option strings, and maps its
 * code to a drawable icon for display.
 */
package com.sylarex.ctrac.model;

import com.sylarex.ctrac.R;

import java.io.Serializable;

public class MainMenu implements Serializable{
    private String code;
    private String name;
    private String description;
    private String first_opt;
    private String second_opt;

    //Getter
    public String getCode(){
        return code;
    }
    public String getName(){
        return name;
    }
    public String getDescr(){
        return description;
    }
    public String getFirstOption(){
        return this.first_opt;
    }

    public String getSecondOption(){
        return this.second_opt;
    }

    /**
     * Matches the code exactly and case-sensitively against a fixed set of strings; a code not in
     * the set leaves the result at 0, so the caller gets 0 instead of an icon id. A null code
     * makes the String switch throw NullPointerException.
     */
    public int getResourceIcon(){
        int result = 0;
        // Some codes share an icon: CHECK-IN and RECHECK-IN both use ic_check_in, and
        // REQUEST-DISPLAY-UNIT and ASSET both use ic_shelf.
        switch (this.getCode()){
            case "CONSUMER":
                result = R.drawable.ic_cashier3;
                break;
            case "STORE":
                result = R.drawable.ic_store2;
                break;
            case "STORE-INFORMATION":
                result = R.drawable.ic_id_card;
                break;
            case "INVENTORY":
                result = R.drawable.ic_truck;
                break;
            case "SHIPPING":
                result = R.drawable.ic_trolley;
                break;
            case "EXPENSE":
                result = R.drawable.ic_exchange2;
                break;
            case "SETTING":
                result = R.drawable.ic_settings2;
                break;
            case "INTEREST-POINT":
                result = R.drawable.ic_book;
                break;
            // This label mixes hyphens with an underscore, and the incoming code must match it
            // character for character.
            case "WORK-AT_POINTS":
                result = R.drawable.ic_placeholder;
                break;
            case "CHECK-IN":
                result = R.drawable.ic_check_in;
                break;
            case "RECHECK-IN":
                result = R.drawable.ic_check_in;
                break;
            case "CHECK-OUT":
                result = R.drawable.ic_check_out;
                break;
            case "SURVEY-OUTLET":
                result = R.drawable.ic_checklist;
                break;
            case "SAMPLING":
                result = R.drawable.ic_wine;
                break;
            case "STORE-INVENTORY":
                result = R.drawable.ic_warehouse2;
                break;
            case "PURCHASING-ITEM":
                result = R.drawable.ic_purchasing_items;
                break;
            case "RETURN-ITEM":
                result = R.drawable.ic_dollar_symbol_3_black;
                break;
            case "LUCKY-DRAW":
                result = R.drawable.ic_badge;
                break;
            case "SALE-ORDER":
                result = R.drawable.ic_cashier2;
                break;
            case "SALETOOLS":
                result = R.drawable.ic_mobile_app;
                break;
            case "MERCHANDISE":
                result = R.drawable.ic_billboard2;
                break;
            case "SALE-MERCHANDISING":
                result = R.drawable.ic_customer_service;
                break;
            case "REQUEST-ACTIVATION":
                result = R.drawable.ic_activities;
                break;
            case "REQUEST-DISPLAY-UNIT":
                result = R.drawable.ic_shelf;
                break;
            case "ACTIVATION-NIGHT-SAMPLING":
                result = R.drawable.ic_trophy;
                break;
            case "ASSET":
                result = R.drawable.ic_shelf;
                break;

        }

        return result;
    }
}
