/*
 * Adds a render step for banner ads, handing over the view to show.
 */
package com.renvozo.openad.ads.inner.listener;

import android.view.View;

public interface BannerAdDataNotifyListener extends AdDataNotifyListener {
    void render(View expressView);
}
