package com.sylarex.ctrac.utilities;

import android.content.Context;

import com.sylarex.ctrac.helper.SessionManager;

/**
 * Printer settings kept in the session preferences.
 */
public class SettingsHelper {

    /**
     * Remembers the printer's Bluetooth address under the same key SettingActivity writes when a
     * printer is chosen.
     */
    public static void saveBluetoothAddress(Context context, String address) {
        SessionManager sharedPref = new SessionManager(context);
        sharedPref.setValue(SessionManager.KEY_BLUETOOH_SELECTED, address);
    }
}
