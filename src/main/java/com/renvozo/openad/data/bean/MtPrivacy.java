/*
 * Holds a set of on/off privacy flags plus an optional callback, built through the nested Builder
 * and then only read. The caller chains Builder setters, each of which stores one value and
 * returns the same builder, then calls build, which copies every staged value into a fresh
 * MtPrivacy. Any flag never set stays false, and the callback stays null unless withDeviceCallback
 * was called.
 */
package com.renvozo.openad.data.bean;

public class MtPrivacy {

    private MtPrivacyCallback mtPrivacyCallback;
    private boolean isCanUseReadPhoneState;
    private boolean isCanReadAppList;
    private boolean isCanUseLocation;
    private boolean isCanUseExternalStorage;
    private boolean isCanUseWifiState;


    public MtPrivacyCallback getMtPrivacyCallback() {
        return mtPrivacyCallback;
    }


    public boolean isCanReadAppList() {
        return isCanReadAppList;
    }

    public boolean isCanUseExternalStorage() {
        return isCanUseExternalStorage;
    }

    public boolean isCanUseLocation() {
        return isCanUseLocation;
    }

    public boolean isCanUseReadPhoneState() {
        return isCanUseReadPhoneState;
    }

    public boolean isCanUseWifiState() {
        return isCanUseWifiState;
    }

    /**
     * Supplied by the host so the holder can ask for a device identifier string when it needs one;
     * build stores whatever was passed to withDeviceCallback, null included.
     */
    public interface MtPrivacyCallback {

        String getDevOaid();

    }

    /**
     * Setter calls may come in any order and may repeat, and the last value wins. The builder
     * keeps its state after build, so calling build again gives a separate instance with the same
     * values, and later setter calls do not change instances already built.
     */
    public static final class Builder {
        private MtPrivacyCallback mtPrivacyCallback;
        private boolean isCanUseReadPhoneState;
        private boolean isCanReadAppList;
        private boolean isCanUseLocation;
        private boolean isCanUseExternalStorage;
        private boolean isCanUseWifiState;

        public Builder() {
        }


        /**
         * Stores the reference as given and is the only way the callback gets set.
         */
        public Builder withDeviceCallback(MtPrivacyCallback val) {
            mtPrivacyCallback = val;
            return this;
        }

        public Builder withIsCanReadAppList(boolean val) {
            isCanReadAppList = val;
            return this;
        }

        public Builder withIsCanUseExternalStorage(boolean val) {
            isCanUseExternalStorage = val;
            return this;
        }

        public Builder withIsCanUseLocation(boolean val) {
            isCanUseLocation = val;
            return this;
        }

        public Builder withIsCanUseReadPhoneState(boolean val) {
            isCanUseReadPhoneState = val;
            return this;
        }

        public Builder withIsCanUseWifiState(boolean val) {
            isCanUseWifiState = val;
            return this;
        }

        public MtPrivacy build() {
            MtPrivacy mtPrivacy = new MtPrivacy();
            mtPrivacy.isCanUseReadPhoneState = isCanUseReadPhoneState;
            mtPrivacy.isCanReadAppList = isCanReadAppList;
            mtPrivacy.isCanUseLocation = isCanUseLocation;
            mtPrivacy.isCanUseExternalStorage = isCanUseExternalStorage;
            mtPrivacy.isCanUseWifiState = isCanUseWifiState;
            mtPrivacy.mtPrivacyCallback = mtPrivacyCallback;
            return mtPrivacy;
        }
    }
}
