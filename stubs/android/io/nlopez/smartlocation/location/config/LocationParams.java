// Small stand-in for the SmartLocation library, which is not served here. Written from its callers
// (service/NewLocationService.java, activity/StoreActivity.java).
package io.nlopez.smartlocation.location.config;

/**
 * How often and how precisely locations are wanted. The stand-in asks both the GPS and the
 * network provider whatever the accuracy.
 */
public class LocationParams {

    public static final LocationParams BEST_EFFORT = new Builder().setAccuracy(LocationAccuracy.MEDIUM).setInterval(2500).build();

    private final LocationAccuracy accuracy;
    private final long interval;

    private LocationParams(LocationAccuracy accuracy, long interval) {
        this.accuracy = accuracy;
        this.interval = interval;
    }

    /**
     * Milliseconds between updates.
     */
    public long getInterval() {
        return interval;
    }

    public static class Builder {
        private LocationAccuracy accuracy = LocationAccuracy.MEDIUM;
        private long interval = 2500;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(accuracy, interval);
        }
    }
}
