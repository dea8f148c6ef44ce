/*
 * Contract of a patch ad: returns its view, renders into a container, and reports render success
 * or failure, show and click to its interaction listener.
 */
package com.renvozo.openad.data.core.patch;

import android.view.View;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;

public interface PatchAdData extends IAdnData {

    View getPatchAdView();

    void render(View container);

    void setPatchAdInteractionListener(PatchAdInteractionListener listener);

    interface PatchAdInteractionListener {
        void onRenderSuccess(View view);

        void onRenderFail(View view, String msg, int code);

        void onAdShow(View view);

        void onAdClick(View view);
    }
}
