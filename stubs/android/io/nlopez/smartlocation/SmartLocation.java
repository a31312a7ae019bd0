// Small stand-in for the SmartLocation library, which is not served here. Written from the calls
// in service/NewLocationService.java and activity/StoreActivity.java; it works on Android's
// LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {

    /**
     * One location control per context, so that a later with(context).location().stop() stops the
     * updates an earlier chain on the same context started. A control leaves the map when its
     * updates stop.
     */
    private static final Map<Context, LocationControl> MAPPING = new WeakHashMap<Context, LocationControl>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        synchronized (MAPPING) {
            LocationControl locationControl = MAPPING.get(context);
            if (locationControl == null) {
                locationControl = new LocationControl(context);
                MAPPING.put(context, locationControl);
            }
            return locationControl;
        }
    }

    /**
     * Asks the GPS and network providers the device has for updates at the configured interval.
     */
    public static class LocationControl {
        private final Context context;
        private LocationParams params = LocationParams.BEST_EFFORT;
        private boolean oneFix = false;
        private LocationListener locationListener;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /**
         * Stops after the first location.
         */
        public LocationControl oneFix() {
            this.oneFix = true;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            final boolean stopAfterFirstFix = oneFix;
            oneFix = false;
            removeUpdates();

            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (stopAfterFirstFix && locationListener == this) {
                        stop();
                    }
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, params.getInterval(), 0,
                            locationListener, Looper.getMainLooper());
                }
            }
        }

        public void stop() {
            removeUpdates();
            synchronized (MAPPING) {
                if (MAPPING.get(context) == this) {
                    MAPPING.remove(context);
                }
            }
        }

        private void removeUpdates() {
            if (locationListener != null) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
        }
    }
}
