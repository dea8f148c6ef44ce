/*
 * Shows a centered loading dialog with an optional message. Its constructor is protected, so
 * outside this package and subclasses it comes from ProgressDialogBuilder. The builder collects a
 * message and a cancel flag, and create builds the dialog and applies both. Dismiss does nothing
 * unless the context passes ContextUtils.isActivityValid and the dialog is showing.
 */
package com.renvozo.openad.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.renvozo.openad.common.util.ContextUtils;
import com.renvozo.openad.data.R;

/**
 * 等待数据的loading dialog
 */
public class ProgressDialog extends Dialog {

    private TextView messageView;

    protected ProgressDialog(Context context){
        super(context, R.style.mtb_background_tran_dialog);
        // Window styling comes before setContentView because requestFeature must come before
        // content is added.
        applyWindowStyle();

        setContentView(R.layout.mtb_dialog_progress_common);
        initViews();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.text_progress);
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if(window == null){
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void setMessage(String message) {
        // A null or empty message leaves the text view as the layout defines it.
        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    protected void setDismissible(boolean dismissible) {
        // The back key and outside touches both follow the same flag.
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public static class ProgressDialogBuilder {
        protected final Context context;
        protected String message;
        protected boolean cancelable = false; //默认不可以取消

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setMessageRes(@StringRes int messageRes) {
            // The string is resolved at once through the builder's context; a later setMessage
            // replaces it.
            message = context.getString(messageRes);
            return this;
        }

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog create() {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setDismissible(cancelable);

            return dialog;
        }
    }

    @Override
    public void dismiss() {
        Context context = getContext();
        // If either check fails the call is a no-op, and that includes a second dismiss.
        if(ContextUtils.isActivityValid(context) && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
