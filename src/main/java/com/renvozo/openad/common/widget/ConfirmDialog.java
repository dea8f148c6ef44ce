/*
 * Shows a centered, title-less dialog with a content text and two text buttons, built through
 * ConfirmDialogBuilder. The constructor styles the window, sets cancelability and inflates the
 * layout in that order, then fills the three views from the stored strings. A click on either
 * button reports which side was pressed to the ButtonClickListener, if one is set, and dismisses
 * the dialog.
 */
package com.renvozo.openad.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.openad.data.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String content;
    private String leftText;
    private String rightText;
    /**
     * Only handed to setCancelable; setCanceledOnTouchOutside is not called here.
     */
    private boolean cancelable = false;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private ButtonClickListener listener;

    public ConfirmDialog(Context context, String content, String leftText, String rightText, boolean cancelable) {
        super(context);
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.cancelable = cancelable;

        // The window is styled before setContentView because requestFeature must come before
        // content is added, or Android throws.
        applyWindowStyle();
        setCancelable(this.cancelable);
        initViews();
    }

    private void applyWindowStyle(){
        Window window = getWindow();
        // With no window, all styling is skipped, including removing the title.
        if(window == null){
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        setContentView(R.layout.mtb_reward_common_dialog);
        contentView = (TextView)findViewById(R.id.content);
        leftButton = (TextView) findViewById(R.id.left_btn);
        rightButton = (TextView) findViewById(R.id.right_btn);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Null strings display as empty text.
        contentView.setText(content);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
    }


    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonClickListener {
        void onButtonClick(boolean leftBtnClick);
    }

    @Override
    public void onClick(View v) {
        // The listener hears only the two buttons, with true meaning the left one. The dialog is
        // dismissed after any click, even with no listener set.
        if (v.getId() == R.id.right_btn || v.getId() == R.id.left_btn) {
            if(listener != null) {
                listener.onButtonClick(v.getId() == R.id.left_btn);
            }
        }
        dismiss();
    }

    public static class ConfirmDialogBuilder {
        private ButtonClickListener listener;
        private String title;
        private String leftText;
        private String rightText;
        private boolean cancelable = false;

        public ConfirmDialogBuilder setListener(ButtonClickListener listener){
            this.listener = listener;
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title =  title;
            return this;
        }

        public ConfirmDialogBuilder setLeftText(String leftText) {
            this.leftText =  leftText;
            return this;
        }

        public ConfirmDialogBuilder setRightText(String rightText) {
            this.rightText =  rightText;
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }
        public ConfirmDialog create(Context context) {
            // The builder's title is passed as the content argument, so it becomes the body text.
            // Unset fields stay null and cancelable stays false.
            ConfirmDialog dialog = new ConfirmDialog(context, title, leftText, rightText, cancelable);

            // A null listener is allowed; clicks then only dismiss.
            dialog.setButtonClickListener(listener);
            return dialog;
        }
    }

}
