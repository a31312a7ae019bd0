package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.activity.ActivationAndNightSamplingActivity;
import com.sylarex.ctrac.activity.EventActivity;
import com.sylarex.ctrac.activity.OutletAssetActivity;
import com.sylarex.ctrac.activity.StoreActivity;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Events;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Store events (EventActivity) and the store tiles Activation & Night Sampling and Outlet Assets. */
public class StoreExtrasTest extends AppFixture {
    private static final int STORE_ID = 10001;

    @Test
    public void eventValuesAreKeptPerStoreEventAndDay() {
        loginAndDownload();
        session.setValue(SessionManager.KEY_LUCKYDRAW, "[{\"id\":1,\"name\":\"Crown Cap\",\"comment\":\"per cap\",\"value\":0},"
                + "{\"id\":2,\"name\":\"Lucky Label\",\"comment\":\"per label\",\"value\":0}]");
        EventActivity events = openEvents(STORE_ID);
        enterValue(events, "Lucky Label", "7");
        enterValue(events, "Lucky Label", "1234");

        ArrayList<Events> stored = new Gson().fromJson(session.getValue("store_events", ""), new TypeToken<ArrayList<Events>>() {}.getType());
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList(STORE_ID, 2, 1234), Arrays.asList(stored.get(0).getStoreId(), stored.get(0).getId(), stored.get(0).getValue()));
        assertEquals("1,234", shownValue(openEvents(STORE_ID), "Lucky Label"));
        assertEquals("0", shownValue(openEvents(10002), "Lucky Label"));
    }

    @Test
    public void activationAndNightSamplingFlagsOfTheVisit() {
        StoreActivity store = checkIn(startWork(loginAndDownload()), "Shwe Kyal Kone Zone");
        ActivationAndNightSamplingActivity screen = openTile(store, "Activation & Night Sampling", ActivationAndNightSamplingActivity.class);
        screen.findViewById(R.id.swtActivation).performClick();
        screen.findViewById(R.id.swtNightSampling).performClick();
        screen.findViewById(R.id.swtActivation).performClick();
        assertEquals(Arrays.asList("N Y"), storedFlags());

        ActivationAndNightSamplingActivity again = openTile(store, "Activation & Night Sampling", ActivationAndNightSamplingActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.swtActivation)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.swtNightSampling)).isChecked());
    }

    @Test
    public void outletAssetsListTheStorePermanents() {
        StoreActivity store = checkIn(startWork(loginAndDownload()), "Shwe Kyal Kone Zone");
        OutletAssetActivity assets = openTile(store, "Outlet Assets", OutletAssetActivity.class);
        ListView list = assets.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Beer Cooler 2-Door\nAsset No : AS-0001", list.getAdapter().getItem(0));
    }

    /** Nothing in the app starts EventActivity: it is started the way its code reads, with "store.data". */
    private EventActivity openEvents(int storeId) {
        Intent intent = new Intent(app, EventActivity.class).putExtra("store.data", new StoreDataset(app).getVendorById(storeId));
        return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    /** Long-press on the event, the value dialog, OK. */
    private static void enterValue(EventActivity events, String name, String value) {
        row(events, R.id.recyclerView, R.id.txtName, name).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtValue)).setText(value);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String shownValue(EventActivity events, String name) {
        return ((TextView) row(events, R.id.recyclerView, R.id.txtName, name).findViewById(R.id.txtValue)).getText().toString();
    }

    /** The store's merchandising-info rows as "DO_ACTIVATION DO_PG". */
    private List<String> storedFlags() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = new StoreDataset(app).getReadableDatabase().rawQuery(
                "SELECT DO_ACTIVATION, DO_PG FROM vendor_merchandising_info WHERE VENDOR_ID = ?", new String[]{String.valueOf(STORE_ID)});
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        return rows;
    }
}
