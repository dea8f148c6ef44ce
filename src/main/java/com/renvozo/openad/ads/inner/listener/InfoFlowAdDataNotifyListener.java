/*
 * Adds a render step for info-flow ads, handing over the view to show.
 */
package com.renvozo.openad.ads.inner.listener;

import android.view.View;

public interface InfoFlowAdDataNotifyListener extends AdDataNotifyListener {
    void render(View expressView);
}
