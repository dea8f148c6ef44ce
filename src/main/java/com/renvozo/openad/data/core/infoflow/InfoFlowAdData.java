/*
 * Contract of a feed ad from an ad network. It exposes its view or renders into a given root view,
 * and takes listeners for interaction, render results and app download progress.
 */
package com.renvozo.openad.data.core.infoflow;

import android.view.View;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.data.core.listener.AppDownloadListener;

public interface InfoFlowAdData extends IAdnData {

    View getInfoFlowView();

    void render(View rootView);

    void setInfoFlowInteractionListener(InfoFlowInteractionListener listener);

    void setDownloadListener(AppDownloadListener listener);

    /**
     * renderFail carries a reason text and a code alongside the view.
     */
    interface InfoFlowInteractionListener {
        void onShow(View view);

        void onClick(View view);

        void onClose(View view);

        void renderSucc(View view);

        void renderFail(View view, String msg, int code);
    }
}
