// Small stand-in for the SmartLocation library, which is not served here. Written from its callers
// (service/NewLocationService.java, activity/StoreActivity.java).
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    MEDIUM, HIGH
}
