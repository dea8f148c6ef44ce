/*
 * Collects a device location once per process and caches it for readers. initLocation exits early
 * when collection is turned off by setEnableLocation or by the media controller, or when neither
 * location permission is granted. Otherwise it picks an enabled provider and uses that provider's
 * last known location if there is one; if not, it registers a listener whose callbacks refresh the
 * cached fields. The getters read the volatile cache, except that latitude and longitude come from
 * the controller's own location when the controller forbids reading it.
 */
package com.renvozo.openad.data.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.bean.MtCustomController;
import com.renvozo.openad.data.bean.MtLocation;

import java.util.List;

public class LocationCollector {
    public static final String TAG = "a";
    /**
     * Thirty minutes and one kilometre: the minimum time and distance passed to the listener
     * registration.
     */
    private static final long LOCATION_UPDATE_INTERVAL_MS = 1800000L;
    private static final long LOCATION_UPDATE_DISTANCE_M = 1000;

    /**
     * Becomes true with the first cached location and is never reset.
     */
    private volatile boolean locationReady;
    /**
     * Holds 2 for network, 1 for GPS and 0 for passive, matching the branch taken in initLocation;
     * it stays 0 if no provider was chosen.
     */
    private volatile int provider;
    private volatile double latitude;
    private volatile double longitude;
    private volatile float accuracy;

    /**
     * Static and read only when initLocation runs, so changing it later leaves an already
     * registered listener running.
     */
    private static boolean sEnableLocation = true;

    private static final class InstanceHolder {
        private static LocationCollector INSTANCE = new LocationCollector();
    }

    private LocationCollector() {
    }

    public static LocationCollector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Called from initLocation or from the listener. locationReady is written last, so under
     * volatile ordering a reader that sees it true also sees the new coordinates.
     */
    private void updateLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        locationReady = true;
    }

    /**
     * @param setting 设置sdk定位功能是否开启，默认开启
     */
    public static void setEnableLocation(boolean setting) {
        sEnableLocation = setting;
    }

    /**
     * sdk定位功能是否开启
     *
     * @return
     */
    public static boolean isEnableLocation() {
        return sEnableLocation;
    }

    /**
     *
     * 一般调用一次就会一直执行，可能导致某些地方定位关闭后，这里还是会执行
     */
    @SuppressWarnings("MissingPermission")
    public void initLocation(Context context) {
        if (!isEnableLocation()) {
            LogUtils.d(TAG, "initLocation->sEnableLocation==false");
            return;
        }

        // A controller that forbids location reads stops collection; with no controller, as before
        // init has stored params, collection goes ahead.
        MtCustomController controller = MeituAdManager.getMediaController();
        if (null != controller && !controller.canReadLocation()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            // Only enabled providers are listed. Network is preferred over GPS and GPS over
            // passive; with none of them enabled, nothing is collected.
            List<String> providers = manager.getProviders(true);
            String providerName;
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = 2;
                providerName = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = 1;
                providerName = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                provider = 0;
                providerName = LocationManager.PASSIVE_PROVIDER;
            } else {
                return;
            }

            // When a last known location exists, the method ends here and no listener is
            // registered, so the cache keeps that startup value.
            Location lastKnownLocation = manager.getLastKnownLocation(providerName);
            if (lastKnownLocation != null) {
                updateLocation(lastKnownLocation);
            } else {
                //设置每30分钟采集一次
                manager.requestLocationUpdates(providerName, LOCATION_UPDATE_INTERVAL_MS, LOCATION_UPDATE_DISTANCE_M, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        updateLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        LogUtils.d(TAG, "onProviderEnabled: provider=" + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });
            }
        } else {
            LogUtils.d(TAG, "initLocation->checkSelfPermission==false");
        }

    }

    public boolean isLocationReady() {
        return locationReady;
    }

    /**
     * 获取采集经纬度使用的经纬度提供商
     *
     * @return
     */
    public int getProvider() {
        return provider;
    }

    /**
     * 获取纬度
     */
    public double getLatitude() {
        // When the controller forbids location reads, its own location replaces the cached one.
        // For example, a controller location with latitude 31.2 returns 31.2 whatever the cache
        // holds. If the controller returns null, the cached latitude is used, which is 0.0 until a
        // location arrives.
        MtCustomController controller = MeituAdManager.getMediaController();
        MtLocation mtLocation = null;
        if (null != controller && !controller.canReadLocation()) {
            mtLocation = controller.getLocation();
        }
        return mtLocation != null ? mtLocation.getLatitude() : this.latitude;
    }

    /**
     * 获取经度
     */
    public double getLongitude() {
        // Same rule as getLatitude, applied to longitude.
        MtCustomController controller = MeituAdManager.getMediaController();
        MtLocation mtLocation = null;
        if (null != controller && !controller.canReadLocation()) {
            mtLocation = controller.getLocation();
        }
        return mtLocation != null ? mtLocation.getLongitude() : this.longitude;
    }

    /**
     * 获取精确度，单位是米
     */
    public float getAccuracy() {
        // Unlike the coordinates, this is never replaced by the controller's location.
        return accuracy;
    }
}
