// Stand-in for the location SDK's client (a device service): hands the request on to Android's
// LocationManager and passes each fix on as an AMapLocation, named after the nearest place in the
// search stand-in's POI data.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_FAILED = 13;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> registered = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationManager manager;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /** Registers one LocationManager listener per provider of the option's mode. */
    public void startLocation() {
        stopLocation();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean denied = false;
        for (String provider : providers(option.getLocationMode())) {
            if (manager == null) {
                break;
            }
            LocationListener fixListener = new FixListener();
            try {
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener,
                        Looper.getMainLooper());
                registered.add(fixListener);
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // no such provider: try the next one
            }
        }
        started = !registered.isEmpty();
        if (!started) {
            final AMapLocation failure = denied
                    ? new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_PERMISSION, "缺少定位权限")
                    : new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_FAILED, "定位失败");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(failure);
                }
            });
        }
    }

    public void stopLocation() {
        for (LocationListener fixListener : registered) {
            manager.removeUpdates(fixListener);
        }
        registered.clear();
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static String[] providers(AMapLocationClientOption.AMapLocationMode mode) {
        switch (mode) {
            case Device_Sensors:
                return new String[] {LocationManager.GPS_PROVIDER};
            case Battery_Saving:
                return new String[] {LocationManager.NETWORK_PROVIDER};
            default:
                // In high-accuracy mode the GPS and network listeners report separately, so the
                // app's listener can get two fixes per interval, where the SDK hands over one
                // merged fix per interval.
                return new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }

    /** Receives fixes on the main looper. */
    private class FixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (!registered.contains(this)) {
                return;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            AMapLocation fix = new AMapLocation(location);
            PoiData.Place place = PoiData.nearest(new LatLonPoint(location.getLatitude(), location.getLongitude()));
            fix.setPlace(place.getProvince(), place.getCity(), place.getDistrict(), place.getAddress());
            deliver(fix);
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
    }
}
