/*
 * Shows a centered dialog with an optional title, a message, an OK button and an optional cancel
 * button, assembled by TipDialogBuilder. create applies the title first, which also restyles the
 * message and resizes the content box, then the message, then both buttons, then cancelability.
 * Each button dismisses the dialog before calling its own listener. Dismiss does nothing unless
 * ContextUtils.isActivityValid passes and the dialog is showing.
 */
package com.renvozo.openad.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.renvozo.openad.common.util.ContextUtils;
import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.data.R;

/**
 * 无输入，只显示文案的dialog
 */
public class TipDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;
    private View buttonDivider;
    private View contentLayout;

    public TipDialog(@NonNull Context context) {
        super(context);
        // Styling must come before setContentView, since requestFeature fails once content is set.
        applyWindowStyle();

        setContentView(R.layout.mtb_dialog_common_tip);
        initViews();
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        // With no window, title removal, centering and transparency are all skipped.
        if(window == null){
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_content);
        titleView = (TextView) findViewById(R.id.text_title);
        messageView = (TextView) findViewById(R.id.text_message);
        okButton = (TextView) findViewById(R.id.text_ok);
        cancelButton = (TextView) findViewById(R.id.text_cancel);
        buttonDivider = findViewById(R.id.view_button_line);
    }

    /**
     * The message is always made visible, even when it is null or empty, in which case it shows no
     * text.
     */
    private void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    private void setOkButton(CharSequence text, View.OnClickListener listener) {
        okButton.setText(text);
        // Unlike setCancelButton there is no emptiness check: the text is set as given and
        // visibility is not touched.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss runs first, so the listener sees a closing dialog; with a null listener
                // the button only dismisses.
                TipDialog.this.dismiss();
                if(listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    private void setCancelButton(CharSequence text, View.OnClickListener listener) {
        // Null or empty text hides both the cancel button and its divider and attaches no click
        // listener. Otherwise both are shown and the listener is wired as for OK.
        if(TextUtils.isEmpty(text)) {
            cancelButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TipDialog.this.dismiss();
                    if(listener != null) {
                        listener.onClick(view);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        Context context = getContext();
        // Both checks must pass, otherwise the call is a no-op, including on repeat calls.
        if(ContextUtils.isActivityValid(context) && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // With no title, the message gets 15sp text, color mtb_color_1D212C and a content box
        // whose width comes from DeviceUtils.dip2px(270). With a title it gets 14sp,
        // mtb_color_333333 and dip2px(280). The height wraps content in both cases.
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
            messageView.setTextSize(15);
            messageView.setTextColor(getContext().getResources().getColor(R.color.mtb_color_1D212C));
            // Fresh FrameLayout params replace the layout's own, so only the width and the
            // wrap-content height remain.
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dip2px(270), ViewGroup.LayoutParams.WRAP_CONTENT));
        }else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            messageView.setTextSize(14);
            messageView.setTextColor(getContext().getResources().getColor(R.color.mtb_color_333333));
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    public static class TipDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence okText;
        private CharSequence cancelText;
        private View.OnClickListener okListener;
        private View.OnClickListener cancelListener;
        /**
         * Defaults to true, unlike the other dialogs here, and is applied to both the back key and
         * outside touches.
         */
        private boolean cancelable = true;

        public TipDialogBuilder(Context context) {
            this.context = context;
        }

        public TipDialogBuilder setTitleRes(@StringRes int titleRes) {
            // getText keeps any styling in the string resource, which getString would drop.
            this.title = context.getText(titleRes);
            return this;
        }

        public TipDialogBuilder setMessageRes(@StringRes int messageRes) {
            this.message = context.getText(messageRes);
            return this;
        }

        public TipDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public TipDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public TipDialogBuilder setOkButtonRes(@StringRes int textRes, View.OnClickListener listener) {
            // Text and listener are replaced together, and a later setOkButton overrides both.
            this.okText = context.getText(textRes);
            this.okListener = listener;
            return this;
        }

        public TipDialogBuilder setCancelButtonRes(@StringRes int textRes, View.OnClickListener listener) {
            this.cancelText = context.getText(textRes);
            this.cancelListener = listener;
            return this;
        }

        public TipDialogBuilder setOkButton(CharSequence text, View.OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        public TipDialogBuilder setCancelButton(CharSequence text, View.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public TipDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TipDialog create() {
            TipDialog dialog = new TipDialog(context);
            // setTitle is called even with no title so that the no-title styling is applied; a
            // null title counts as empty.
            dialog.setTitle(title);
            dialog.setMessage(message);
            // If they were never set, the OK text and listener are passed as null.
            dialog.setOkButton(okText, okListener);
            dialog.setCancelButton(cancelText, cancelListener);

            // The same flag governs the back key and touches outside.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            return dialog;
        }
    }
}
