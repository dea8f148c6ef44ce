/*
 * An image toggle for the video sound that starts with the mute icon and a closed-volume flag. A
 * tap passes the current flag to setVolumeOpenStatus, which stores its inverse, tells the listener
 * and swaps the icon. For example, with volumeOpen false, a tap stores true, so the listener
 * receives true and the voice icon is shown.
 */
package com.renvozo.openad.ads.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvozo.openad.data.R;

public class VoiceControlView extends AppCompatImageView {
    /**
     * Starts false, matching the mute icon set in the constructor. The listener is not told about
     * this starting state.
     */
    private boolean volumeOpen;
    private OnRewardVideoVolumeClickListener volumeClickListener;

    public VoiceControlView(Context context) {
        this(context, null);
    }

    public VoiceControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        showMuteIcon();
        setupClickListener();
    }

    private void showMuteIcon() {
        setImageResource(R.mipmap.mtb_icon_reward_video_mute_voice);
    }

    private void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current flag makes the call invert it, so each tap toggles the
                // sound.
                setVolumeOpenStatus(volumeOpen);
            }
        });
    }

    public void setOnRewardVideoVolumeClickListener(OnRewardVideoVolumeClickListener listener) {
        this.volumeClickListener = listener;
    }

    /**
     * 按当前状态切换音量：传入 true 则静音，传入 false 则打开
     */
    public void setVolumeOpenStatus(boolean status) {
        volumeOpen = !status;
        if (volumeClickListener != null) {
            volumeClickListener.onVolumeChanged(volumeOpen);
        }
        // The icon follows the stored flag after the listener has been told about it.
        int resId = volumeOpen ? R.mipmap.mtb_icon_reward_video_voice : R.mipmap.mtb_icon_reward_video_mute_voice;
        setImageResource(resId);
    }

    interface OnRewardVideoVolumeClickListener {
        void onVolumeChanged(boolean volumeOpen);
    }
}
