/*
 * A full-screen activity with a translucent status bar that hosts the reward video fragment. It
 * takes the fragment's argument bundle from TransferTempDataUtil and adds the fragment only when
 * none is attached yet. It consumes the back key, so the screen is left through the fragment's own
 * close paths.
 */
package com.renvozo.openad.ads.reward.view;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renvozo.openad.common.util.StatusBarUtil;
import com.renvozo.openad.common.util.TransferTempDataUtil;
import com.renvozo.openad.data.R;

public class MeituRewardVideoActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initTranslucentStatusBar(this);
        setContentView(R.layout.mtb_activity_common);

        String tag = "MeituRewardVideoFragment";
        // After the activity is recreated, the fragment manager restores the existing fragment;
        // adding another only when none is found prevents a duplicate.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Casts the stored temporary data to a Bundle, so it must have been stored as one.
            Bundle bundle = (Bundle) TransferTempDataUtil.getInstance().getData();
            RewardVideoFragment fragment = RewardVideoFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_root, fragment, tag).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back presses, so they never reach the default handling that
            // would close the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
