/*
 * A rounded overlay that shows the remaining seconds next to a close icon. It inflates its layout
 * into itself and gives itself a corner background. The owner pushes each countdown update through
 * updateCountDown and learns about taps on the close icon through OnCloseListener.
 */
package com.renvozo.openad.ads.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.common.util.ViewUtil;
import com.renvozo.openad.data.R;

public class CountDownCloseView extends FrameLayout {

    private TextView countDownText;
    private ImageView closeImage;

    private OnCloseListener closeListener;

    public CountDownCloseView(Context context) {
        this(context, null);
    }

    public CountDownCloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
    }

    private void initViews() {
        inflate(getContext(), R.layout.mtb_count_down_close_view, this);

        countDownText = findViewById(R.id.text_count_down);
        closeImage = findViewById(R.id.image_close);

        // Passes 13 dp, converted to pixels, and the countdown color resource to
        // ViewUtil.addCorner.
        ViewUtil.addCorner(this, DeviceUtils.dip2px(13.0F),
                getContext().getResources().getColor(R.color.mtb_count_down_close_color),
                0, 0);
    }

    private void bindListeners() {
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the close icon does nothing.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void updateCountDown(int leftMs) {
        // Each update makes the view visible again, so a view that the owner hid reappears on the
        // next update.
        this.setVisibility(VISIBLE);
        // Integer division truncates to whole seconds: 4999 ms shows 4 and 999 ms shows 0.
        countDownText.setText(getResources().getString(R.string.openad_reward_skip, leftMs / 1000));
    }

    public void setOnCloseRewardListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
