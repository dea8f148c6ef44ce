/*
 * Stand-in for CheckVersionLib's ForceUpdateListener (not served): told when the user must update.
 */
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {

    void onForceUpdate();
}
