package contract;

import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.common.basemvp.view.MvpView;
import com.renvozo.openad.common.download.bean.ParamBean;
import com.renvozo.openad.data.bean.material.MTApp;

/**
 * The banner of the reward screen (RewardVideoBannerView) and its presenter (BannerAdPresenter).
 */
public interface BannerContract {

    interface BannerViewContract extends MvpView {
        boolean isClosePage();

        /** Shows the app download and starts it (action type 2). */
        void showDownloadWidget();

        /** Draws the banner again. */
        void refreshView();
    }

    interface BannerPresenterContract {
        void onClick();

        void onVisibilityChanged(boolean visible);

        void onUnbind();

        void bindModel(RewardAdModel model);

        ParamBean buildParam(MTApp mtApp);
    }
}
