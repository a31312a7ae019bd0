package com.sylarex.ctrac.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;

import java.util.HashMap;

/**
 * On device shutdown, records a "PWF" "OFF" mobile action with the app version, only for a
 * signed-in user.
 */
public class PowerOffBoardcastReceiver extends BroadcastReceiver {


    private static String TAG = PowerOffBoardcastReceiver.class.getSimpleName();
    private SQLiteHandler db;
    private HashMap<String, String> currentUser;
    private SessionManager sharedPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction.equals("android.intent.action.ACTION_SHUTDOWN")) {

            db = new SQLiteHandler(context);
            sharedPref = new SessionManager(context);

            int user_id = db.getUserId();
            if(user_id == -1) {
                Log.d(TAG, "Power Off Not Start is not signin.");
                return;
            }

            // An unset version is stored as an empty string.
            String currentVersion = sharedPref.getValue("current_app_version", "");
            MobileActionDataset dsMobileAction = new MobileActionDataset(context);
            dsMobileAction.newMobileAction(user_id, "PWF", "OFF", currentVersion);

        }
    }

}
