package com.sylarex.ctrac;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;

import com.sylarex.ctrac.activity.LoginActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.dataset.LocationDataset;
import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.service.NewLocationService;
import com.sylarex.ctrac.service.StoreData2ServerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily alarms MainActivity sets once the permissions are granted start and stop tracking, which stores locations; boot re-arms the alarms; the location-setting and power-off receivers log mobile actions. */
public class LocationTrackingTest extends AppFixture {

    @Test
    public void startAlarmStartsTrackingThatStoresEachNewLocation() throws Exception {
        loginAndDownload();
        alarm(true).send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(NewLocationService.class.getName(), tracking.getComponent().getClassName());
        assertEquals(StoreData2ServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<NewLocationService> service = Robolectric.buildService(NewLocationService.class, tracking).create().startCommand(0, 1);
        simulateLocation(16.8123, 96.1567);
        simulateLocation(16.8123, 96.1567); // the same position again is not stored twice
        simulateLocation(16.8131, 96.1572);
        int uid = session.getUID();
        assertEquals(Arrays.asList(uid + " 16.8123 96.1567", uid + " 16.8131 96.1572"),
                rows(new LocationDataset(app).getReadableDatabase(), "SELECT user_id || ' ' || latitude || ' ' || longitude FROM locations ORDER BY id"));

        while (shadowOf(app).getNextStoppedService() != null) ; // the logout before the login stopped both
        alarm(false).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(StoreData2ServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void theDailyAlarmsAreSetOnceThePermissionsAreGranted() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        shadowOf(app).denyPermissions(permissions);
        LoginActivity login = fillLogin(USER, PASSWORD);
        waitFor(() -> session.isLoggedIn());
        MainActivity main = next(login, MainActivity.class);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(permissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[permissions.length]);
        alarm(true);
        alarm(false);
    }

    @Test
    public void bootSetsTheDailyAlarmsAgain() {
        loginAndDownload();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        alarm(true); // the start and the end alarm, as MainActivity sets them
        alarm(false);
    }

    @Test
    public void locationSettingChangeAndShutdownAreLogged() {
        loginAndDownload();
        // The table is made when tracking starts (NewLocationService), which the start alarm does soon after login.
        new MobileActionDataset(app).createMobileActionDataset();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        int uid = session.getUID();
        assertEquals(Arrays.asList(uid + " LCS N", uid + " PWF OFF"),
                rows(new MobileActionDataset(app).getReadableDatabase(), "SELECT user_id || ' ' || state || ' ' || value FROM mobile_action ORDER BY id"));
    }

    /** The daily alarm (set by MainActivity or the boot receiver) whose intent carries is_start = start. */
    private PendingIntent alarm(boolean start) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.hasExtra("is_start") && intent.getBooleanExtra("is_start", !start) == start
                    && alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                return alarm.operation;
            }
        }
        throw new AssertionError("no daily alarm with is_start=" + start);
    }

    /** A fix from the GPS, 8 s after the last one (the service asks for one every 7 s). */
    private void simulateLocation(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(android.database.sqlite.SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0));
        }
        return rows;
    }
}
