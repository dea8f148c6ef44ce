/*
 * Adds a render step for path ads, handing over the view to show.
 */
package com.renvozo.openad.ads.inner.listener;

import android.view.View;

public interface PathAdDataNotifyListener extends AdDataNotifyListener {
    void render(View expressView);
}
