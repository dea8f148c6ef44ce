/*
 * A two-button choice dialog. The constructor prepares the window, applies the cancel flag and
 * inflates the layout, then fills in the message and the two button labels it was given. Builder
 * gathers the texts, listener and cancel flag and then creates the dialog. A click on either
 * button tells the listener which side was pressed and then closes the dialog.
 */
package com.renvozo.openad.ads.reward.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.openad.data.R;

/**
 * 普通的二选一 dialog
 */
public class CommonRewardDialog extends Dialog implements View.OnClickListener {

    /**
     * Copied from the constructor argument and passed to setCancelable. Its default of false means
     * back and outside taps do not close the dialog unless the caller enables it.
     */
    private boolean cancelable = false;

    private String content;
    private String leftText;
    private String rightText;

    private TextView contentText;
    private TextView leftButton;
    private TextView rightButton;

    private OnDialogButtonClickListener clickListener;

    public CommonRewardDialog(Context context, String content, String leftBtnText, String rightBtnText, boolean cancelable) {
        super(context);
        this.content = content;
        this.leftText = leftBtnText;
        this.rightText = rightBtnText;
        this.cancelable = cancelable;
        // Must run before initViews: Android rejects requestFeature once content has been set, so
        // calling setContentView first would make the no-title request fail.
        initWindow();
        setCancelable(cancelable);
        initViews();
    }

    private void initWindow() {
        // Without a window, both the centering and the no-title request are skipped.
        if (getWindow() == null)
            return;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background removes the default dialog frame, so only what the layout
        // draws is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
    }

    private void initViews() {
        setContentView(R.layout.mtb_reward_common_dialog);
        contentText = findViewById(R.id.content);
        leftButton = findViewById(R.id.left_btn);
        rightButton = findViewById(R.id.right_btn);

        // The dialog itself handles clicks for both buttons, so onClick has to tell them apart by
        // view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        contentText.setText(content);

        leftButton.setText(leftText);
        rightButton.setText(rightText);
    }


    public void setClickListener(OnDialogButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener receives true for the left button and false for the right one.
        if (id == R.id.right_btn || id == R.id.left_btn) {
            if (clickListener != null) {
                clickListener.onButtonClick(id == R.id.left_btn);
            }
        }
        // The dialog closes on every click, even when no listener is set.
        dismiss();
    }

    public interface OnDialogButtonClickListener {
        void onButtonClick(boolean left);
    }

    public static class Builder {
        private String content;
        private String leftText;
        private String rightText;
        private OnDialogButtonClickListener listener;
        private boolean cancelable = false;

        public Builder setListener(OnDialogButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The texts and the listener may still be null here; they are passed on unchanged.
         */
        public CommonRewardDialog build(Context context) {
            CommonRewardDialog dialog = new CommonRewardDialog(context, content, leftText, rightText, cancelable);
            dialog.setClickListener(listener);
            return dialog;
        }
    }
}
