/*
 * Lets the host app decide which device data the ad SDK may use: each can* method answers a
 * permission question. Each getter supplies the matching value, so the app can provide it instead
 * of the SDK reading it. DefaultMtCustomController implements it.
 */
package com.renvozo.openad.data.bean;

import java.util.List;

public interface MtCustomController {

    boolean canUseNetworkState();

    boolean canUsePhoneState();

    boolean canUseStoragePermission();

    boolean canReadLocation();

    MtLocation getLocation();

    boolean canUseOaid();

    String getImei();

    String getImsi();

    String getAndroidId();

    String getOaid();

    boolean canUseMacAddress();

    String getMacAddress();

    boolean canReadInstalledPackages();

    List<String> getInstalledPackages();

    String getIccId();
}
