/*
 * Supplies the fallback privacy and device-access answers used when the host app gives no
 * controller of its own. The can* methods return fixed answers: network state and storage are
 * allowed, while phone state, location, OAID, MAC address and installed packages are not. The
 * value getters do not consult those flags. getImei, getImsi, getAndroidId, getMacAddress and
 * getIccId each read from DeviceUtils with the application context held by MeituAdManager. getOaid
 * and getInstalledPackages return null.
 */
package com.renvozo.openad.data.bean;

import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.internal.LocationCollector;

import java.util.List;

/**
 * 默认的controller，当媒体没有配置权限时使用
 */
public class DefaultMtCustomController implements MtCustomController {

    @Override
    public boolean canUseNetworkState() {
        return true;
    }

    @Override
    public boolean canUsePhoneState() {
        return false;
    }

    @Override
    public boolean canUseStoragePermission() {
        return true;
    }

    @Override
    public boolean canReadLocation() {
        return false;
    }

    @Override
    public MtLocation getLocation() {
        // Returns a new wrapper on each call; the wrapper does not snapshot coordinates. Each
        // getLatitude or getLongitude call reads LocationCollector again, so values can change
        // between the two reads.
        return new MtLocation() {
            @Override
            public double getLatitude() {
                return LocationCollector.getInstance().getLatitude();
            }

            @Override
            public double getLongitude() {
                return LocationCollector.getInstance().getLongitude();
            }
        };
    }

    @Override
    public boolean canUseOaid() {
        return false;
    }

    /**
     * Returns whatever DeviceUtils yields, independent of canUsePhoneState returning false; any
     * gating happens in the caller.
     */
    @Override
    public String getImei() {
        return DeviceUtils.getImeiValue(MeituAdManager.getApplicationContext());
    }

    @Override
    public String getImsi() {
        return DeviceUtils.getImsi(MeituAdManager.getApplicationContext());
    }

    @Override
    public String getAndroidId() {
        return DeviceUtils.getAndroidId(MeituAdManager.getApplicationContext());
    }

    @Override
    public String getOaid() {
        return null;
    }

    @Override
    public boolean canUseMacAddress() {
        return false;
    }

    @Override
    public String getMacAddress() {
        return DeviceUtils.getMacValue(MeituAdManager.getApplicationContext());
    }

    @Override
    public boolean canReadInstalledPackages() {
        return false;
    }

    @Override
    public List<String> getInstalledPackages() {
        return null;
    }

    @Override
    public String getIccId() {
        return DeviceUtils.getIccId(MeituAdManager.getApplicationContext());
    }
}
