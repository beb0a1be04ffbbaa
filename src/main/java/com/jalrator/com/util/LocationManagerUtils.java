/*
 * One shared instance registers a single listener with every enabled location provider, plus a
 * GNSS status callback. Each fix goes to report, which hands the coordinates to the callback at
 * once, then looks up an address on a background thread and posts it to the main thread.
 * setAddressCallback starts or restarts locating. onDestroyAddress stops it and drops the
 * instance, so the next getInstance builds a fresh one. In one-shot mode the listener unregisters
 * itself after its first fix.
 */
package com.jalrator.com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * The device's position through Android's LocationManager, and its address through the Geocoder.
 * Locates once, or on every change when continuous; the callback runs on the main thread. The
 * caller asks for the location permissions first.
 */
public class LocationManagerUtils {

    public interface AddressCallback {
        void onGetAddress(Address address);

        void onGetLocation(double lng, double lat);

        void onSatellites(String satellites);
    }

    /**
     * Shared by both getInstance overloads and set to null by onDestroyAddress.
     */
    private static LocationManagerUtils instance;
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read by the listener on each fix; getInstance can change it on the existing instance.
     */
    private boolean continuous;
    private AddressCallback callback;

    /**
     * The same listener is registered for each provider, so removing it once stops them all.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
            if (!continuous) {
                // This ends one-shot mode at the first fix from whichever provider answers first.
                // The last known position from setAddressCallback goes to report directly, so it
                // does not end it.
                manager.removeUpdates(this);
            }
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

    /**
     * Reports the number of satellites in the latest GNSS status, as text.
     */
    private final GnssStatus.Callback gnss = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (callback != null) {
                callback.onSatellites(String.valueOf(status.getSatelliteCount()));
            }
        }
    };

    private LocationManagerUtils(Context context, boolean continuous) {
        // Holding the application context keeps the long-lived instance from keeping an activity
        // alive.
        Context app = context.getApplicationContext();
        this.manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(app);
        this.continuous = continuous;
    }

    public static LocationManagerUtils getInstance(Context context) {
        // An existing instance keeps its mode; with no instance yet, this makes a one-shot one.
        return getInstance(context, instance != null && instance.continuous);
    }

    public static synchronized LocationManagerUtils getInstance(Context context, boolean continuous) {
        if (instance == null) {
            instance = new LocationManagerUtils(context, continuous);
        }
        // An existing instance takes the new mode, but the context passed in is not used again.
        instance.continuous = continuous;
        return instance;
    }

    /** Starts locating and reports to the callback: the last known position at once, then fixes. */
    @SuppressLint("MissingPermission")
    public void setAddressCallback(AddressCallback callback) {
        this.callback = callback;
        // Clears the registrations of any earlier call so that the listener and GNSS callback are
        // not added twice.
        stop();
        try {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                // Keeps the newest cached fix by time: a gps fix at 1000 and a network fix at 1500
                // leave the network one.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                // Updates arrive at least 2000 ms apart with no minimum distance, delivered on the
                // main looper.
                manager.requestLocationUpdates(provider, 2000, 0, listener, Looper.getMainLooper());
            }
            manager.registerGnssStatusCallback(gnss, main);
            if (last != null) {
                // The cached position is reported on the caller's thread, after all registrations
                // are made.
                report(last);
            }
        } catch (SecurityException e) {
            // Without permission the remaining steps are skipped, and any providers registered
            // before the failure stay registered.
            e.printStackTrace();
        }
    }

    /** Stops locating and forgets the callback. */
    public void onDestroyAddress() {
        stop();
        callback = null;
        synchronized (LocationManagerUtils.class) {
            instance = null;
        }
    }

    private void stop() {
        manager.removeUpdates(listener);
        manager.unregisterGnssStatusCallback(gnss);
    }

    private void report(Location location) {
        // A local copy, so the background lookup reports to the callback that was current for this
        // fix, even if the field is later replaced or cleared.
        final AddressCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onGetLocation(location.getLongitude(), location.getLatitude());
        // With no geocoder service on the device, only the coordinates are reported.
        if (!Geocoder.isPresent()) {
            return;
        }
        // getFromLocation blocks on I/O, so it runs off the main thread, one new thread per fix.
        new Thread(() -> {
            try {
                // Asks for at most one address; note that latitude comes first here, while
                // onGetLocation takes longitude first.
                List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    // Posted to the main handler so that onGetAddress runs on the main thread.
                    main.post(() -> cb.onGetAddress(found.get(0)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
