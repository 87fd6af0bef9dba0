/*
 * On API 24 and later, passes GNSS status events to the owning GpsTracker by emitting the matching
 * legacy GpsStatus event code on its statusEvents subject.
 */
package gps;

import android.annotation.TargetApi;
import android.location.GnssStatus;
import android.location.GpsStatus;

@TargetApi(24)
public final class GnssStatusCallback extends GnssStatus.Callback {

    public final GpsTracker tracker;

    public GnssStatusCallback(GpsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    @TargetApi(24)
    public final void onStarted() {
        this.tracker.statusEvents.onNext(GpsStatus.GPS_EVENT_STARTED);
    }

    @Override
    @TargetApi(24)
    public final void onStopped() {
        // Clearing the stored status on stop leaves gnssStatus null until the next satellite
        // update arrives.
        this.tracker.gnssStatus = null;
        this.tracker.statusEvents.onNext(GpsStatus.GPS_EVENT_STOPPED);
    }

    @Override
    @TargetApi(24)
    public final void onFirstFix(int timeToFirstFix) {
        this.tracker.statusEvents.onNext(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    @Override
    @TargetApi(24)
    public final void onSatelliteStatusChanged(GnssStatus status) {
        // The status is stored before notifySatellites runs, because on this API level that method
        // reads the satellite list from gnssStatus.
        this.tracker.gnssStatus = status;
        this.tracker.statusEvents.onNext(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        this.tracker.notifySatellites();
    }
}
