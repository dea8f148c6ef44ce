/*
 * Lets an activity draw under a transparent status bar and offsets content by the bar's height.
 * initTranslucentStatusBar sets the window flags and hides the support action bar.
 * setStatusBarPadding then pushes a top view below the bar using getStatusBarHeight.
 */
package com.renvozo.openad.common.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class StatusBarUtil {

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度 单位Px
     */
    public static int getStatusBarHeight() {
        int statusHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the framework's status_bar_height dimension in pixels; if no such
        // resource is found, 20 dp converted by DeviceUtils.dip2px is used instead.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        } else {
            statusHeight = DeviceUtils.dip2px(20);
        }

        return statusHeight;
    }

    public static void initTranslucentStatusBar(AppCompatActivity activity) {
        initTranslucentStatusBar(activity, true);
    }

    public static void initTranslucentStatusBar(AppCompatActivity activity, boolean isLightStatusBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, a light status bar asks for dark icons; both variants keep
                // LAYOUT_FULLSCREEN so content extends under the bar.
                if (isLightStatusBar) {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }

    public static void setStatusBarPadding(View topView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces all padding: left, right and bottom become 0, and top becomes the status
            // bar height.
            topView.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0);
        }
    }

}
