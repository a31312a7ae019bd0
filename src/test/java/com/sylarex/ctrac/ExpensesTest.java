package com.sylarex.ctrac;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.satsuware.usefulviews.LabelledSpinner;
import com.sylarex.ctrac.activity.ExpenseActivity;
import com.sylarex.ctrac.activity.ExpensesActivity;
import com.sylarex.ctrac.dataset.ExpenseDataset;
import com.sylarex.ctrac.model.Expense;
import com.sylarex.ctrac.model.ExpensePhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses from the main menu's "Expenses" tile, and the expense photo screen. */
public class ExpensesTest extends AppFixture {

    @Test
    public void addEditAndDeleteExpenses() {
        ExpensesActivity expenses = openTile(loginAndDownload(), "Expenses", ExpensesActivity.class);
        newExpense(expenses, "Fuel", "50", 0);
        newExpense(expenses, "Room", "1234.5", 1);
        assertEquals("K 1,284.50", text(expenses, R.id.txtTotalBalance));
        assertEquals("Hotel", shownType(expenses, "Room"));

        // Edit keeps a changed type.
        row(expenses, R.id.recyclerView, R.id.txtTitle, "Room").performClick();
        chooseListItem(0);
        fill("Room", "1000", 2);
        assertEquals("Cash Deposit", shownType(expenses, "Room"));
        assertEquals("K 1,050.00", text(expenses, R.id.txtTotalBalance));

        row(expenses, R.id.recyclerView, R.id.txtTitle, "Fuel").performClick();
        chooseListItem(1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("K 1,000.00", text(expenses, R.id.txtTotalBalance));
        assertEquals(Arrays.asList("Fuel Gasoline 50.0 D", "Room Cash Deposit 1000.0 N"), storedExpenses());
    }

    @Test
    public void newExpenseNeedsATitle() {
        ExpensesActivity expenses = openTile(loginAndDownload(), "Expenses", ExpensesActivity.class);
        newExpense(expenses, "", "20", 0);
        assertEquals("Please enter title.", dialogMessage());
        assertEquals("K 0.00", text(expenses, R.id.txtTotalBalance));
        assertEquals(0, storedExpenses().size());
    }

    @Test
    public void expensePhotoFromTheCamera() {
        ExpensesActivity expenses = openTile(loginAndDownload(), "Expenses", ExpensesActivity.class);
        newExpense(expenses, "Fuel", "50", 0);
        Expense expense = new ExpenseDataset(app).getExpense(session.getUID()).get(0);
        ExpenseActivity screen = Robolectric.buildActivity(ExpenseActivity.class,
                new Intent(app, ExpenseActivity.class).putExtra("expense", expense)).setup().get();

        shadowOf(screen).clickMenuItem(R.id.miNewExpensePhoto);
        chooseListItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeJpeg(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        ArrayList<ExpensePhoto> photos = new ExpenseDataset(app).getExpensePhotoById(expense.getId());
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0).getFilename()).exists());
    }

    /** Menu New Expense, then the dialog: title, amount, type (0 Gasoline, 1 Hotel, 2 Cash Deposit), Save. */
    private static void newExpense(ExpensesActivity expenses, String title, String amount, int type) {
        shadowOf(expenses).clickMenuItem(R.id.miNewExpense);
        fill(title, amount, type);
    }

    /** Fills the expense dialog shown last and saves it. */
    private static void fill(String title, String amount, int type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtAmount)).setText(amount);
        ((LabelledSpinner) dialog.findViewById(R.id.spnType)).setSelection(type);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String shownType(ExpensesActivity expenses, String title) {
        return ((TextView) row(expenses, R.id.recyclerView, R.id.txtTitle, title).findViewById(R.id.txtType)).getText().toString();
    }

    /** Every expenses row, deleted ones too, as "title type amount synced". */
    private List<String> storedExpenses() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = new ExpenseDataset(app).getReadableDatabase().rawQuery("SELECT TITLE, TYPE, AMOUNT, SYNCED FROM expenses ORDER BY TITLE", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getDouble(2) + " " + cursor.getString(3));
        }
        cursor.close();
        return rows;
    }

    /** The camera's part: a small JPEG written where the output URI points (provider path "photos" = C-TRAC/Photos). */
    private static void writeJpeg(Uri output) {
        assertEquals("photos", output.getPathSegments().get(0));
        File file = new File(Environment.getExternalStorageDirectory(), "C-TRAC/Photos/" + output.getLastPathSegment());
        try {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
