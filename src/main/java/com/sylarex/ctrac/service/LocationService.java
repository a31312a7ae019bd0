package com.sylarex.ctrac.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.dataset.LocationDataset;
import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.LocationPoint;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that takes fused location updates. It stores a point only when the movement
 * state allows it and enough time has passed since the last stored point.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static String TAG = LocationService.class.getSimpleName();
    private SQLiteHandler db;
    private HashMap<String, String> currentUser;
    private Context sContext;
    private SessionManager sharedPref;
    private final int REQUEST_CODE_LOCATION_PERMISSIONS = 121;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    LocationDataset locDataset;
    private Location mLastLocation;
    private Notification notification;
    private double oldDistance;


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
        buildGoogleApiClient();

        locDataset = new LocationDataset(sContext);
        locDataset.createLocationDataset();

        MobileActionDataset msgActionDataset = new MobileActionDataset(sContext);
        msgActionDataset.createMobileActionDataset();

        sharedPref = new SessionManager(getApplicationContext());
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // Fetch UserDataset details from sqlite
        currentUser = db.getUserDetails();

        // stopSelf only requests a stop; the rest of this method still runs.
        if(currentUser.isEmpty()){
            stopSelf();
        }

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

        // Runs in the foreground with an ongoing notification so tracking is less likely to be
        // killed. START_STICKY asks the system to recreate the service after a kill.
        startForeground(101, notification);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        stopSelf();
        super.onDestroy();
    }

    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL_DEFAULT_LOCATION_UPDATE);
        mLocationRequest.setFastestInterval(INTERVAL_FAST_LOCATION_UPDATE); // Fastest rate for active location updates. You'll never get updates more frequently than this


        // Request location updates
        if (ContextCompat.checkSelfPermission(sContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {


            // Updates are requested only when fine-location permission is granted and the client
            // is connected; otherwise nothing is stored.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                // Seed with the last known location
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                // The last known location becomes the baseline, with distance 0 and state STOP. If
                // there is none, mLastLocation stays null and onLocationChanged stores nothing.
                if (mLastLocation != null) {
                    oldDistance = 0;

                    //Set current location
                    sharedPref.setCurrentLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    //Store state is stop
                    storeLocation(mLastLocation, oldDistance, AppConfig.STATE_STOP);
                }
            }

        }

    }



    protected void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    // Skip storing while both the old and the new state are stop
    public boolean canStoreLocation(String stateOld, String stateNew){
        // Any other pair is stored, including a move into or out of STOP.
        if(!(stateOld.equals(AppConfig.STATE_STOP) && stateNew.equals(AppConfig.STATE_STOP))){
            return true;
        }
        return false;
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.d("SSM", "");
    }

    @Override
    public void onLocationChanged(Location location) {

        int user_id = db.getUserId();
        if(user_id == -1) {
            stopSelf();
        }

        // Distance and both states are measured from the last stored point, because mLastLocation
        // changes only when a point is stored.
        if (location != null && mLastLocation != null) {

            double distance = calcDistanceInMeter(mLastLocation.getLatitude(),mLastLocation.getLongitude(), location.getLatitude(), location.getLongitude());
            String stateOld = AppConfig.getState(mLastLocation.getSpeed(), oldDistance, mLastLocation.getBearing());
            String stateNew = AppConfig.getState(location.getSpeed(), distance, location.getBearing());

            long diffInMs = location.getTime() - mLastLocation.getTime();

            // toSeconds truncates. With the 5000 ms fast interval the limit is 5 s, so a 4999 ms
            // gap gives 4 and is skipped, while gaps of 5000 to 5999 ms pass.
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
            long intervalFastTimeInSec = TimeUnit.MILLISECONDS.toSeconds(INTERVAL_FAST_LOCATION_UPDATE);

            if (this.canStoreLocation(stateOld,stateNew) && (diffInSec >= intervalFastTimeInSec)) {
                oldDistance = distance; //set last distance
                mLastLocation = location; //set latest location

                //Set current location
                sharedPref.setCurrentLocation(location.getLatitude(), location.getLongitude());

                //Store location
                storeLocation(location, distance, stateNew);

                // Starts StoreData2ServerService if it is not running, so it is running whenever a
                // point is stored.
                if(!isServiceRunning(StoreData2ServerService.class)){

                    Intent intentStoreLocationService = new Intent(sContext, StoreData2ServerService.class);
                    sContext.startService(intentStoreLocationService);
                    Toast.makeText(sContext, "C-TRAC Store LocationDataset Service is Started.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and connects a new client on every failure.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    /**
     * Haversine great-circle distance with a mean Earth radius of 6,371 km. For example, 0.001° of
     * latitude at equal longitude gives about 111.2 m.
     */
    public static double calcDistanceInMeter(double lat1, double lng1, double lat2, double lng2){
        double earthRadius = 6371000.0;//meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = (double) (earthRadius * c);
        return dist;
    }

    private void storeLocation(Location location, double distance, String state){

        int user_id = db.getUserId();
        if(user_id == -1) {
            stopSelf();
            return;
        }

        // The stored date is the time of storing, not location.getTime(). The distance is narrowed
        // to float.
        LocationPoint dLocation = new LocationPoint(
                user_id,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getSpeed(),
                (float)distance,
                location.getBearing(),
                state,
                new Date(),
                ""
        );

        long id = locDataset.newLocation(dLocation);
        dLocation.setId(id);
    }

}
