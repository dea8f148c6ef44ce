/*
 * Contract for a loaded draw ad: the caller renders it with a video view plus the views that
 * should take interaction, can get the ad view, hears render success or failure, show and click,
 * and destroys it. ExtraInfo carries display text and an optional click handler.
 */
package com.renvozo.openad.data.core.draw;

import android.view.View;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;

import java.util.List;

public interface DrawAdData extends IAdnData {

    void render(View videoView, List<View> interactionViews);

    void setDrawAdInteractionListener(DrawAdInteractionListener listener);

    View getDrawAdView();

    @Override
    void destroy();

    ExtraInfo getExtraInfo();

    interface DrawAdInteractionListener {

        void onRenderSuccess(View contentView);

        void onRenderFail(View contentView, String msg, int code);

        void onAdShow(View contentView);

        void onAdClick(View contentView);

    }

    /**
     * A plain mutable holder; every field is null until its setter runs.
     */
    class ExtraInfo {

        private String title;

        private String logo;

        private String brandName;

        private String sourceLogo;

        /**
         * Optional; when unset, handleClick does nothing.
         */
        private ClickHandler clickHandler;

        public interface ClickHandler {

            void onClick(View mediaView);

        }

        public String getBrandName() {
            return brandName;
        }

        public String getLogo() {
            return logo;
        }

        public String getSourceLogo() {
            return sourceLogo;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Delegates to the handler with the media view; a null handler makes this a no-op.
         */
        public void handleClick(View mediaView) {
            if (clickHandler != null) {
                clickHandler.onClick(mediaView);
            }
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setClickHandler(ClickHandler clickHandler) {
            this.clickHandler = clickHandler;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setSourceLogo(String sourceLogo) {
            this.sourceLogo = sourceLogo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Built for logging; it prints the four strings but leaves out the click handler.
         */
        @Override
        public String toString() {
            return "ExtraInfo{"
                    + "标题='" + title + '\''
                    + ", 品牌 Logo='" + logo + '\''
                    + ", 标题名='" + brandName + '\''
                    + ", 来源 Logo='" + sourceLogo + '\''
                    + '}';
        }
    }
}
