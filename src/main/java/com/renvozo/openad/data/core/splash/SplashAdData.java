/*
 * Contract of a splash ad: takes an interaction listener for show, click, skip and time-over
 * events, plus a listener for app download progress.
 */
package com.renvozo.openad.data.core.splash;

import android.view.View;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.data.core.listener.AppDownloadListener;

public interface SplashAdData extends IAdnData {

    void setSplashInteractionListener(SplashInteractionListener listener);

    void setDownloadListener(AppDownloadListener listener);

    interface SplashInteractionListener {
        void onShow(View view);

        void onClick(View view);

        void onSkip();

        void onAdTimeOver();
    }
}
