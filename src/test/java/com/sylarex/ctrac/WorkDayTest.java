package com.sylarex.ctrac;

import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.activity.StoreActivity;
import com.sylarex.ctrac.activity.StoresActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WorkDayTest extends AppFixture {

    @Test
    public void startWorkThenCheckIn() {
        MainActivity main = loginAndDownload();
        StoresActivity stores = startWork(main);
        assertEquals("Started Work.", dialogMessage());
        StoreActivity store = checkIn(stores, "Shwe Kyal Kone Zone");
        assertEquals("Check-in successful.", dialogMessage());
    }
}
