package com.sylarex.ctrac.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Receives the daily start and end alarms and starts or stops the location and upload services;
 * the other methods schedule and cancel those alarms.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {


    private static String TAG = AlarmReceiver.class.getSimpleName();
    private SQLiteHandler db;
    private HashMap<String, String> currentUser;
    private SessionManager sharedPref;

    private AlarmManager alarmMgrStart;
    private PendingIntent alarmIntentStart;

    private AlarmManager alarmMgrEnd;
    private PendingIntent alarmIntentEnd;


    @Override
    public void onReceive(Context context, Intent intent) {

        sharedPref = new SessionManager(context);
        // A UID of -1 means no one is signed in, so the alarm is ignored and both services are
        // left as they are.
        if (sharedPref.getUID() == -1) {
            Log.d(TAG, "Wakeful Not Start is not signin.");
            return;
        }

        String currentTimeString = DateFormat.getDateTimeInstance().format(new Date());
        Log.d("SSM", currentTimeString);

        Intent intentServiceLocation = new Intent(context, NewLocationService.class);
        Intent intentStoreLocationService = new Intent(context, StoreData2ServerService.class);

        // A missing extra reads as false, so any broadcast without "is_start" stops both services.
        boolean is_start = intent.getBooleanExtra("is_start", false);
        if (is_start) {
            context.startService(intentServiceLocation);
            context.startService(intentStoreLocationService);
        } else {
            context.stopService(intentServiceLocation);
            context.stopService(intentStoreLocationService);
        }
    }

    public void setAlarmStart(Context context, int hourStart, int minuteStart) {
        alarmMgrStart = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("is_start", true);
        // Request code 0 keeps this PendingIntent apart from the end alarm's 999. Extras do not
        // count when Android matches PendingIntents, so a shared code would let one alarm replace
        // the other.
        alarmIntentStart = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Daily alarm at the given start time
        Calendar calendarStart = Calendar.getInstance();
        // Only today's date is kept. If the time has already passed, the first trigger is in the
        // past and fires soon, then repeats about daily because the alarm is inexact.
        calendarStart.setTimeInMillis(System.currentTimeMillis());
        calendarStart.set(Calendar.HOUR_OF_DAY, hourStart);
        calendarStart.set(Calendar.MINUTE, minuteStart);
        calendarStart.set(Calendar.SECOND, 0);

        alarmMgrStart.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarStart.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentStart);

        // Enable the boot receiver so the alarms are restored after reboot
        ComponentName receiver = new ComponentName(context, MobileBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enabled here because this receiver sets the alarms up again after a reboot.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void setAlarmEnd(Context context, int hourEnd, int minuteEnd) {
        alarmMgrEnd = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("is_start", false);
        alarmIntentEnd = PendingIntent.getBroadcast(context, 999, intent, 0);

        // Daily alarm at the given end time
        Calendar calendarEnd= Calendar.getInstance();
        calendarEnd.setTimeInMillis(System.currentTimeMillis());
        calendarEnd.set(Calendar.HOUR_OF_DAY, hourEnd);
        calendarEnd.set(Calendar.MINUTE, minuteEnd);
        calendarEnd.set(Calendar.SECOND, 0);

        alarmMgrEnd.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarEnd.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentEnd);

        ComponentName receiver = new ComponentName(context, MobileBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * A failure while cancelling is logged, not thrown.
     */
    public void cancelAllAlarm(Context context){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent updateServiceIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateServiceIntent, 0);
        PendingIntent pendingUpdateIntent2 = PendingIntent.getBroadcast(context, 999, updateServiceIntent, 0);

        // Cancel alarms
        try {
            alarmManager.cancel(pendingUpdateIntent);
            alarmManager.cancel(pendingUpdateIntent2);
            // Without this the next setAlarmStart/End would get these intents back, without "is_start".
            pendingUpdateIntent.cancel();
            pendingUpdateIntent2.cancel();
        } catch (Exception e) {
            Log.e("SSM", "AlarmManager update was not canceled. " + e.toString());
        }
    }

    /**
     * Cancels only alarms set through this same instance; on a fresh instance both managers are
     * null and nothing happens.
     */
    public void cancelAlarm(Context context) {
        if(alarmMgrStart != null){
            alarmMgrStart.cancel(alarmIntentStart);
        }
        if(alarmMgrEnd != null){
            alarmMgrEnd.cancel(alarmIntentEnd);
        }
    }


}
