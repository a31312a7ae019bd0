package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylarex.ctrac.activity.ConsumerActivity;
import com.sylarex.ctrac.activity.LuckyDrawActivity;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.model.StoreLuckyDrawFOC;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lucky draws at a store (draw 1: money, 500, 10 %; draw 2: items, 1000, 50 MMK each) and for
 * consumers (draw 3: money and items, 300, 5 %).
 */
public class LuckyDrawTest extends AppFixture {
    private static final int STORE_ID = 10001;

    /** Taps the draw; in its exchange dialog, presses + or - money and + on FOC items the given times; OK. */
    private static void exchange(LuckyDrawActivity screen, String draw, int moneySteps, String... focItems) {
        row(screen, R.id.recyclerView, R.id.txtName, draw).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int i = 0; i < Math.abs(moneySteps); i++)
            dialog.findViewById(moneySteps > 0 ? R.id.btnInceaseMoney : R.id.btnDeceaseMoney).performClick();
        for (String item : focItems) row(dialog, R.id.recyclerView, R.id.txtItemLabel, item).findViewById(R.id.btnInc).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private StoreLuckyDraw stored(int storeId, int drawId) {
        return new StoreLuckyDrawDataset(app).getStoreLuckyDraw(storeId, session.getUID(), drawId, new Date());
    }

    private static int drawsListed(LuckyDrawActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void storeDrawsWithCommissionAndClearing() {
        LuckyDrawActivity draws = openTile(checkIn(startWork(loginAndDownload()), "Shwe Kyal Kone Zone"), "Lucky Draw", LuckyDrawActivity.class);
        assertEquals(3, drawsListed(draws));
        exchange(draws, "Golden Lager Crown Cap", 2);
        exchange(draws, "Black Stout Lucky Label", 0, "Black Stout 640ml", "Black Stout 640ml", "Bottle Opener");

        assertEquals(2, stored(STORE_ID, 1).getAmount());
        StoreLuckyDraw items = stored(STORE_ID, 2);
        assertEquals(0, items.getAmount());
        assertEquals(3, items.getAmountItem());
        int stout = 0;
        for (StoreLuckyDrawFOC foc : new StoreLuckyDrawDataset(app).getStoreLuckyDrawFOCs(items.getId()))
            if (foc.getFocProductId() == 103) stout = foc.getAmountItem();
        assertEquals(2, stout);
        // Total 2 x 500; commission 10 % of 1,000 plus 3 x 50; grand total both.
        assertEquals("1,000.00", text(draws, R.id.txtTotal));
        assertEquals("250.00", text(draws, R.id.txtComm));
        assertEquals("1,250.00", text(draws, R.id.txtGrandTotal));

        // Back to no money and no items: the draw's row goes.
        exchange(draws, "Golden Lager Crown Cap", -2);
        assertNull(stored(STORE_ID, 1));
        assertEquals("0.00", text(draws, R.id.txtTotal));
        assertEquals("150.00", text(draws, R.id.txtComm));
        assertEquals("150.00", text(draws, R.id.txtGrandTotal));
    }

    @Test
    public void consumerDrawFromConsumerSales() {
        ConsumerActivity consumer = openTile(loginAndDownload(), "Consumer Sales", ConsumerActivity.class);
        shadowOf(consumer).clickMenuItem(R.id.miNewLuckyDraw);
        LuckyDrawActivity draws = next(consumer, LuckyDrawActivity.class);
        // only the draws in the server's consumer list (1 and 3), not the store-only draw 2
        assertEquals(2, drawsListed(draws));
        row(draws, R.id.recyclerView, R.id.txtName, "Golden Lager Crown Cap");
        exchange(draws, "Can Ring Pull", 1, "Golden Lager Can 330ml");

        StoreLuckyDraw draw = stored(-10, 3);
        assertEquals(1, draw.getAmount());
        assertEquals(1, draw.getAmountItem());
        // Consumers pay the money part only, and see no commission.
        assertEquals("300.00", text(draws, R.id.txtGrandTotal));
        assertEquals(View.GONE, draws.findViewById(R.id.layoutCommission).getVisibility());
    }
}
