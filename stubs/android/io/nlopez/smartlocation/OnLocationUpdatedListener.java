// Small stand-in for the SmartLocation library, which is not served here. Written from its callers
// (service/NewLocationService.java, activity/StoreActivity.java).
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
