/*
 * Callback for patch ads: it combines the load and failure listeners and adds an onAdLoad success
 * method.
 */
package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.core.patch.PatchAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

public interface PatchAdListener extends AdLoadListener,AdFailedListener {
    void onAdLoad(PatchAdData ad);
}
