/*
 * Adds play, pause and resume, plus a render step taking a view and its clickable views.
 */
package com.renvozo.openad.ads.inner.listener;

import android.view.View;

import java.util.List;

public interface DrawAdDataNotifyListener extends AdDataNotifyListener {
    void play();

    void pause();

    void resume();

    void render(View expressView, List<View> clickViews);
}
