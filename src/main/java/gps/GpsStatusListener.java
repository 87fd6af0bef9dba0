/*
 * Below API 24, refreshes the tracker's stored GpsStatus on each event, passing the previous
 * object for reuse. It clears the status on stop, then forwards the event code and calls
 * notifySatellites.
 */
package gps;

import android.location.GpsStatus;

public final class GpsStatusListener implements GpsStatus.Listener {

    public final GpsTracker tracker;

    public GpsStatusListener(GpsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onGpsStatusChanged(int status) {
        this.tracker.legacyStatus = this.tracker.locationManager.getGpsStatus(this.tracker.legacyStatus);
        if (status == GpsStatus.GPS_EVENT_STOPPED) {
            this.tracker.legacyStatus = null;
        }
        this.tracker.statusEvents.onNext(status);
        this.tracker.notifySatellites();
    }
}
