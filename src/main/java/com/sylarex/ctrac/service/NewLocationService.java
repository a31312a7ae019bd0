package com.sylarex.ctrac.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.dataset.LocationDataset;
import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.LocationPoint;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Date;
import java.util.HashMap;

/**
 * Foreground service that stores each new location from SmartLocation, requesting high accuracy
 * about every 7 seconds.
 */
public class NewLocationService extends Service implements OnLocationUpdatedListener {

    private static String TAG = NewLocationService.class.getSimpleName();
    private SQLiteHandler db;
    private HashMap<String, String> currentUser;
    private Context sContext;
    private SessionManager sharedPref;
    private final int REQUEST_CODE_LOCATION_PERMISSIONS = 121;
    LocationDataset locDataset;
    private Notification notification;


    private static int MAX_LOCATION_CACHE_ROWS = 10;
    private static long INTERVAL_DEFAULT_LOCATION_UPDATE = 10000; // 10 seconds
    private static long INTERVAL_FAST_LOCATION_UPDATE = 5000; // 5 seconds

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sContext = getApplicationContext();

        locDataset = new LocationDataset(sContext);
        locDataset.createLocationDataset();

        MobileActionDataset msgActionDataset = new MobileActionDataset(sContext);
        msgActionDataset.createMobileActionDataset();

        sharedPref = new SessionManager(getApplicationContext());
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // Fetch UserDataset details from sqlite
        currentUser = db.getUserDetails();

        // stopSelf only requests a stop; the setup below still runs.
        if(currentUser.isEmpty()){
            stopSelf();
        }

        LocationParams params = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setInterval(7000L)
                .build();

        SmartLocation.with(sContext).location()
                .config(params)
                .start(this);


        Intent notificationIntent = new Intent(sContext, MainActivity.class);
        PendingIntent pendingIntent =  PendingIntent.getActivity(sContext, 0,
                notificationIntent, 0);

        notification = new NotificationCompat.Builder(this)
                .setContentTitle("C-TRAC SaleApp")
                .setTicker("Location Updating...")
                .setContentText("Location Updating...")
                .setSmallIcon(R.drawable.ic_person_pin_black_24dp)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();

        // The ongoing notification keeps the service in the foreground. START_STICKY asks the
        // system to recreate it after a kill.
        startForeground(101, notification);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SmartLocation.with(sContext).location().stop();
        stopSelf();
        super.onDestroy();
    }
    @Override
    public void onLocationUpdated(Location location) {
        int user_id = db.getUserId();
        // Execution continues after this; storeLocation checks again and returns without writing.
        if(user_id == -1) {
            stopSelf();
        }

        if (location == null) {
            return;
        }

        //Skip if unchanged from the last stored location
        Location cLocation = sharedPref.getCurrentLocation();
        if(cLocation != null){
            // Uses exact double equality, so a fix that differs in any digit of latitude or
            // longitude is stored.
            if((cLocation.getLatitude() == location.getLatitude()) &&
                    (cLocation.getLongitude() == location.getLongitude())){
                return;
            }
        }

        //Set current location
        sharedPref.setCurrentLocation(location.getLatitude(), location.getLongitude());

        //Store location
        storeLocation(location);

        //Log
        Log.d(TAG,"LAT: " + location.getLatitude() + " LNG: " + location.getLongitude() + " PROVIDER: " + location.getProvider());

    }

    private void storeLocation(Location location) {

        int user_id = db.getUserId();
        if (user_id == -1) {
            stopSelf();
            return;
        }

        // Here the distance is always 0 and the state empty, unlike LocationService, which
        // computes both.
        LocationPoint dLocation = new LocationPoint(
                user_id,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getSpeed(),
                0,
                location.getBearing(),
                "",
                new Date(),
                ""
        );

        long id = locDataset.newLocation(dLocation);
        dLocation.setId(id);
    }

}
