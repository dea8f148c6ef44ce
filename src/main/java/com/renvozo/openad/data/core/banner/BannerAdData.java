/*
 * Contract for a loaded banner ad: the caller renders it into a content view, attaches download
 * and interaction listeners, hears show, click and close events, and destroys it.
 */
package com.renvozo.openad.data.core.banner;

import android.view.View;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.data.core.listener.AppDownloadListener;

public interface BannerAdData extends IAdnData {

    void render(View contentView);

    void setAppDownloadListener(AppDownloadListener listener);

    void setBannerInteractionListener(BannerInteractionListener listener);

    @Override
    void destroy();

    interface BannerInteractionListener{

        void onAdShow(View contentView);

        void onAdClick(View contentView);

        void onClose();
    }
}
