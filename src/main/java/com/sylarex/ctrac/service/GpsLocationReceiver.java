package com.sylarex.ctrac.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;

import java.util.HashMap;

/**
 * Records an "LCS" mobile action and shows a toast whenever the location setting switches between
 * on and off.
 */
public class GpsLocationReceiver extends BroadcastReceiver {


    private static String TAG = GpsLocationReceiver.class.getSimpleName();
    private SQLiteHandler db;
    private HashMap<String, String> currentUser;
    private SessionManager sharedPref;


    private String oldActionValue = "";


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {



            db = new SQLiteHandler(context);
            sharedPref = new SessionManager(context);

            int user_id = db.getUserId();
            // -1 from getUserId means no signed-in user, so nothing is stored.
            if(user_id == -1) {
                Log.d(TAG, "GPS Location Not Start is not signin.");
                return;
            }
            String action = "";
            boolean is_enable = getLocationEnabled(context);
            if(is_enable){
                action = "Y";
            }else {
                action = "N";
            }

            MobileActionDataset dsMobileAction = new MobileActionDataset(context);
            // The last reported value is kept in preferences, so repeated PROVIDERS_CHANGED
            // broadcasts for the same state record only one action. The empty default means the
            // first broadcast after install always records.
            if(!getPrefLocationEnabled(context).equals(action)){
                setPrefLocationEnebled(context, action);
                String currentVersion = sharedPref.getValue("current_app_version", "");
                dsMobileAction.newMobileAction(user_id, "LCS", action, currentVersion);

                if(is_enable){
                    Toast.makeText(context, "Location Setting is Enabled.", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "Location Setting is Disabled.", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }



    private void setPrefLocationEnebled(Context context, String action) {
        SharedPreferences settings = context.getSharedPreferences("LocationSetting", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LCS", action);
        editor.commit();
    }

    private String getPrefLocationEnabled(Context context){
        SharedPreferences settings = context.getSharedPreferences("LocationSetting", 0);
        String restoredText = settings.getString("LCS", "");
        return restoredText;
    }

    /**
     * True if either the GPS or the network provider is on. An exception from a provider check
     * counts as that provider being off.
     */
    private boolean getLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            return false;
        }else{
            return true;
        }
    }

}
