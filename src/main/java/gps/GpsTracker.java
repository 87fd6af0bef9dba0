/*
 * Tracks GPS fixes: it keeps the latest and previous Location, the current speed and an
 * accumulated distance, and publishes events on statusEvents. The constructor registers a
 * satellite status callback suited to the API level, plus a location listener. It does so only
 * when fine-location permission is held and the GPS provider is enabled; otherwise no updates
 * arrive and the fields keep their defaults. statusEvents carries GpsStatus event codes from the
 * status callbacks and the value 100 after each new fix.
 */
package gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.mirerio.stagfuel.application.MainApplication;

import app.obd.protocol.DeviceController;
import app.handler.ActionHandler;
import app.bluetooth2.PermissionUtils;
import app.fuel.FeatureFlag;
import app.fuel.ParamSession;

import io.reactivex.subjects.PublishSubject;

public final class GpsTracker {

    public final Context context;
    public final DeviceController config;
    public final ParamSession preferences;
    public LocationManager locationManager;
    public Location lastLocation;
    public Location previousLocation;

    public final PublishSubject<Integer> statusEvents = PublishSubject.create();

    public GpsStatus legacyStatus;
    public GnssStatus gnssStatus;
    public float speed = 0;
    public double distance = 0;

    public GpsTracker(MainApplication context, ParamSession preferences, DeviceController config) {
        this.context = context;
        this.preferences = preferences;
        this.config = config;
        if (PermissionUtils.hasFineLocationPermission(context)) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (PermissionUtils.hasFineLocationPermission(context) && this.locationManager != null && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    GnssStatusCallback callback = new GnssStatusCallback(this);
                    if (PermissionUtils.hasFineLocationPermission(context) && this.locationManager != null) {
                        this.locationManager.registerGnssStatusCallback(callback);
                    }
                }
            } else {
                if (PermissionUtils.hasFineLocationPermission(context) && this.locationManager != null) {
                    this.locationManager.addGpsStatusListener(new GpsStatusListener(this));
                }
            }

            this.lastLocation = null;
            GpsLocationListener listener = new GpsLocationListener();
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
            // produces.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
        }
        // This subscription is made whether or not location access was set up.
        config.statusSubject.subscribe(new ActionHandler(6, this));
    }

    /**
     * @noinspection deprecation
     */
    @SuppressLint("MissingPermission")
    public final void notifySatellites() {
        // On API 24 and later the satellite list comes from gnssStatus, which GnssStatusCallback
        // stores; earlier versions ask the LocationManager for a fresh GpsStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (PermissionUtils.hasFineLocationPermission(context)) {
                    for (int i = 0; i < this.gnssStatus.getSatelliteCount(); ++i) {
                        this.gnssStatus.usedInFix(i);
                    }
                }
            }

        } else {
            if (PermissionUtils.hasFineLocationPermission(context)) {
                for (GpsSatellite satellite : this.locationManager.getGpsStatus(null).getSatellites()) {
                    satellite.usedInFix();
                }
            }
        }
    }

    /**
     * Looks up the LocationManager again instead of using the stored one, so the result reflects
     * permission and provider state at call time. It returns true only when both hold.
     */
    public final boolean isGpsEnabled() {
        if (PermissionUtils.hasFineLocationPermission(context)) {
            LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the fixes requested in the constructor; only onLocationChanged acts on them.
     */
    public final class GpsLocationListener implements LocationListener {
        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onLocationChanged(Location location) {
            if (location != null) {
                // Example: the first fix A finds lastLocation null, so lastLocation and
                // previousLocation both become A. A second fix B adds the metres from A to B to
                // distance when the flags allow, then previousLocation becomes A and lastLocation
                // becomes B.
                if (GpsTracker.this.lastLocation != null) {
                    // Distance, in metres, grows only after a previous fix, once
                    // config.deviceInitialized is set and the LOG_QUEUE flag is enabled.
                    if (GpsTracker.this.config.deviceInitialized) {
                        if (((FeatureFlag) GpsTracker.this.preferences.LOG_QUEUE.current).isEnabled()) {
                            GpsTracker.this.distance += GpsTracker.this.lastLocation.distanceTo(location);
                        }

                    }
                    GpsTracker.this.previousLocation = GpsTracker.this.lastLocation;
                }

                GpsTracker.this.lastLocation = location;
                if (GpsTracker.this.previousLocation == null) {
                    GpsTracker.this.previousLocation = location;
                }

                // speed is the fix's own reported speed in metres per second, not derived from
                // distance; 100 is then emitted on statusEvents.
                GpsTracker.this.speed = location.getSpeed();
                GpsTracker.this.statusEvents.onNext(100);
            }
        }
    }
}
