/*
 * One shared builder combines SdkContext values, cached device facts and an MtAdSlot into protobuf
 * requests and activation parameters. Device facts live in one DeviceInfo message: device() builds
 * it lazily, and refreshDeviceInfo replaces it whole. App facts are read again on every build.
 * Strings read from the device and context pass through nn first, because protobuf-java setters
 * throw on null.
 */
package com.renvozo.openad.data.http;

import android.content.Context;

import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.common.util.NetUtils;
import com.renvozo.openad.data.SdkBuildConfig;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.ActivationRequestParams;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkRequestOuterClass.AppInfo;
import com.renvozo.openad.data.bean.pb.SdkRequestOuterClass.DeviceInfo;
import com.renvozo.openad.data.bean.pb.SdkRequestOuterClass.QEnv;
import com.renvozo.openad.data.bean.pb.SdkRequestOuterClass.SdkBidRequest;
import com.renvozo.openad.data.bean.pb.SdkRequestOuterClass.SdkSettingRequest;
import com.renvozo.openad.data.internal.LocationCollector;

import java.util.UUID;

/**
 * Builds what the wrapper sends to its server: the bid and settings requests, the activation
 * parameters and the event envelope (QEnv) of the report urls. Device facts are read once and
 * again on refreshDeviceInfo (init, network change).
 */
public class RequestBuilder2 {

    /**
     * Eager single instance; the private constructor makes getInstance the only way to reach it.
     */
    private static final RequestBuilder2 INSTANCE = new RequestBuilder2();

    /**
     * Volatile, so a message built under the lock in refreshDeviceInfo is visible to device(),
     * which reads it without locking. Messages are immutable and are only ever swapped whole.
     */
    private volatile DeviceInfo deviceInfo;

    public static RequestBuilder2 getInstance() {
        return INSTANCE;
    }

    private RequestBuilder2() {
    }

    /**
     * Maps null to an empty string and returns any other value unchanged, for example nn("zh")
     * gives "zh".
     */
    private static String nn(String value) {
        return value == null ? "" : value;
    }

    /**
     * Synchronized, so refreshes from init, the network receiver or a first device() call build
     * one at a time. The last one assigned wins.
     */
    public synchronized void refreshDeviceInfo() {
        Context context = SdkContext.getInstance().getContext();
        DeviceInfo.Builder builder = DeviceInfo.newBuilder()
                .setOsType("android")
                .setOsVersion(nn(DeviceUtils.getOsVersionName()))
                .setDeviceModel(nn(DeviceUtils.getDeviceModel()))
                .setDeviceBrand(nn(DeviceUtils.getDeviceBrand()))
                .setLanguage(nn(DeviceUtils.getLanguage()))
                .setTimezone(nn(DeviceUtils.getDefaultTimeZone()));
        // Without a context, only the static facts are set. Android id, network, carrier, screen
        // size and user agent keep protobuf defaults until a later refresh finds a context.
        if (context != null) {
            builder.setAndroidId(nn(DeviceUtils.getAndroidId(context)))
                    .setNetwork(nn(NetUtils.getNetworkType(context, "")))
                    .setCarrier(String.valueOf(DeviceUtils.getCarrierInfo(context)))
                    .setScreenWidth(DeviceUtils.getScreenWidth(context))
                    .setScreenHeight(DeviceUtils.getScreenHeight(context))
                    .setUserAgent(nn(DeviceUtils.getUserAgent(context)));
        }
        deviceInfo = builder.build();
    }

    private DeviceInfo device() {
        // Nothing ever sets the field back to null, so after this check the return value is always
        // non-null.
        if (deviceInfo == null) {
            refreshDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * Reads the ids, key and channel from SdkContext on each call, so changes there show up in the
     * next request without a refresh.
     */
    private AppInfo app() {
        SdkContext sdkContext = SdkContext.getInstance();
        Context context = sdkContext.getContext();
        return AppInfo.newBuilder()
                .setAuthId(nn(sdkContext.getAuthId()))
                .setAppKey(nn(sdkContext.getAppKey()))
                .setPackageName(context == null ? "" : nn(context.getPackageName()))
                .setChannel(nn(sdkContext.getChannel()))
                .setSdkVersion(SdkBuildConfig.VERSION_NAME)
                .build();
    }

    /**
     * The slot must be non-null, since its position id is read at once. Each call gets a new
     * random request id. Ad size, keywords and location are set only when present; otherwise they
     * keep protobuf defaults.
     */
    public SdkBidRequest buildBidRequest(MtAdSlot slot) {
        SdkBidRequest.Builder builder = SdkBidRequest.newBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setApp(app())
                .setDevice(device())
                .setAdPositionId(nn(slot.getAdPositionId()))
                .setOrientation(slot.getOrientation());
        if (slot.getAdSize() != null) {
            builder.setAdWidth(slot.getAdSize().getWidth()).setAdHeight(slot.getAdSize().getHeight());
        }
        if (slot.getKeywords() != null) {
            builder.addAllKeywords(slot.getKeywords());
        }
        LocationCollector location = LocationCollector.getInstance();
        // Coordinates are added only once the collector reports them ready, so requests made
        // before that carry none.
        if (location.isLocationReady()) {
            builder.setLatitude(location.getLatitude()).setLongitude(location.getLongitude());
        }
        return builder.build();
    }

    /**
     * A null settings version is sent as an empty string.
     */
    public SdkSettingRequest buildSettingRequest(String settingVersion, boolean updateApplist) {
        return SdkSettingRequest.newBuilder()
                .setApp(app())
                .setDevice(device())
                .setSVersion(nn(settingVersion))
                .setUpdateApplist(updateApplist)
                .build();
    }

    /**
     * Takes the device fields from the cached message. App key, version, channel and gid are
     * passed as given, without nn, so they may be null.
     */
    public ActivationRequestParams buildActivationParams(String mediaId, String appId, String version) {
        DeviceInfo device = device();
        ActivationRequestParams params = new ActivationRequestParams();
        params.setApp_key(appId);
        params.setApp_version(version);
        params.setChannel(SdkContext.getInstance().getChannel());
        params.setGid(mediaId);
        params.setAndroid_id(device.getAndroidId());
        params.setCarrier(device.getCarrier());
        params.setSdk_version(SdkBuildConfig.VERSION_NAME);
        params.setOs_version(device.getOsVersion());
        params.setDevice_model(device.getDeviceModel());
        params.setDevice_brand(device.getDeviceBrand());
        params.setNetwork(device.getNetwork());
        params.setLanguage(device.getLanguage());
        params.setTimezone(device.getTimezone());
        // Joined as width*height, for example 1080 and 2340 give "1080*2340". If no context was
        // available at refresh, both are 0 and the result is "0*0".
        params.setResolution(device.getScreenWidth() + "*" + device.getScreenHeight());
        return params;
    }

    /**
     * Wraps one event with the current app and device facts. The int timestamp and the event value
     * are copied as given; null strings are sent empty.
     */
    public QEnv buildQEnv(int timestamp, String requestId, long eventValue, String adNetworkId, String resultCode) {
        return QEnv.newBuilder()
                .setTimestamp(timestamp)
                .setRequestId(nn(requestId))
                .setEventValue(eventValue)
                .setAdNetworkId(nn(adNetworkId))
                .setResultCode(nn(resultCode))
                .setApp(app())
                .setDevice(device())
                .build();
    }
}
