package com.sylarex.ctrac.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileBroadcastReceiver extends BroadcastReceiver {


    private static String TAG = MobileBroadcastReceiver.class.getSimpleName();
    private SQLiteHandler db;
    private HashMap<String, String> currentUser;
    private SessionManager sharedPref;

    private int userId;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    @Override
    public void onReceive(Context context, Intent intent) {

        db = new SQLiteHandler(context);
        sharedPref = new SessionManager(context);

        userId = db.getUserId();
        if(userId == -1) {
            Log.d(TAG, "Mobile Action Not Start is not signin.");
            return;
        }

        MobileActionDataset dsMobileAction = new MobileActionDataset(context);

        String intentAction = intent.getAction();
        // Alarms do not survive a reboot, so they are set again from the saved work time.
        if (intentAction.equals("android.intent.action.BOOT_COMPLETED")) {
            // These defaults cover 00:01 to 23:59 when no work time is saved.
            int startHour = 0;
            int startMin = 1;
            int endHour = 23;
            int endMin = 59;
            String workTimeString = sharedPref.getValue("worktime", "");

            if(!workTimeString.isEmpty()){


                try {
                    JSONObject workTimeObj = new JSONObject(workTimeString);
                    // getInt throws on a missing or non-numeric key, which leaves that field and
                    // all later ones at their defaults. With only "start_hour": 8, tracking runs
                    // 08:01 to 23:59.
                    try {
                        startHour = workTimeObj.getInt("start_hour");
                        startMin = workTimeObj.getInt("start_min");
                        endHour = workTimeObj.getInt("end_hour");
                        endMin = workTimeObj.getInt("end_min");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            AlarmReceiver alarm = new AlarmReceiver();
            // Cleared before both alarms are set again.
            alarm.cancelAllAlarm(context);
            alarm.setAlarmStart(context, startHour, startMin);
            alarm.setAlarmEnd(context, endHour, endMin);
        }
    }


}
