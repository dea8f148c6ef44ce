/*
 * Sizes a TextureView for a video of known dimensions so the picture keeps its aspect ratio, using
 * one of four layout modes fixed per instance at construction. setVideoSize and setRotation store
 * new values and request layout only when they change. onMeasure then works from the parent's
 * measured size and the view's rotation in three steps. FILL_PARENT first reshapes the video
 * height to the parent's aspect ratio, the measure specs are then fitted to the video ratio, and
 * finally ORIGINAL or FILL_SCROP replace that result with the raw video size or a size that covers
 * the parent.
 */
package com.renvozo.openad.ads.reward.module.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * TextureView的自定义版本
 * 主要用于处理特殊的View比例适配
 */
public class MTTextureView extends TextureView {

    protected static final String TAG = "MTTextureView";

    /**
     * Static, so it is shared by every instance. Each constructor overwrites it, so it holds the
     * most recently created view's mode; measuring uses each view's own mode.
     */
    @TextureLayoutMode
    public static int layoutMode = TextureLayoutMode.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER;

    /**
     * The mode this view measures with; set only by the constructors.
     */
    @TextureLayoutMode
    private int mLayoutMode = TextureLayoutMode.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER;

    /**
     * Source-only marker limiting layout-mode ints to the constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextureLayoutMode {
        /**
         * 自适应
         */
        public int VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER = 0;
        /**
         * 按照父容器比例计算视频高度
         */
        public int VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT = 1;
        /**
         * 按比例填充父容器，超出部分裁剪
         */
        public int VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP = 2;
        /**
         * 使用视频原始尺寸
         */
        public int VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL = 3;

    }


    /**
     * 视频显示的宽高
     */
    public int videoWidth = 0;
    /**
     * A zero width or height means the size is unknown; onMeasure then falls back to
     * getDefaultSize on the specs alone.
     */
    public int videoHeight = 0;

    public MTTextureView(Context context,@TextureLayoutMode int mode) {
        super(context);
        videoWidth = 0;
        videoHeight = 0;
        layoutMode = mode;
        mLayoutMode = mode;
    }

    public MTTextureView(Context context, AttributeSet attrs,@TextureLayoutMode int mode) {
        super(context, attrs);
        videoWidth = 0;
        videoHeight = 0;
        layoutMode = mode;
        mLayoutMode = mode;
    }

    /**
     * 设置视频宽高
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Layout is requested only on a real change, so repeated reports of the same size cause no
        // remeasure.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "[surface] onMeasure  [" + this.hashCode() + "] ");
        // Rotation is truncated to whole degrees; the swaps below apply only when the result is 90
        // or 270.
        int videoRotation = (int) getRotation();
        int realVideoWidth = videoWidth;
        int realVideoHeight = videoHeight;

        // Uses the parent's last measured size. If the parent reports 0 (for example on an early
        // pass), every parent-based adjustment is skipped.
        int textureViewHeight = ((View) getParent()).getMeasuredHeight();
        int textureViewWidth = ((View) getParent()).getMeasuredWidth();

        // 如果需要按照比例FILL_PARENT 计算出按照视频比例对应的Video高度
        if (textureViewWidth != 0 && textureViewHeight != 0) {
            if (realVideoWidth != 0 && realVideoHeight != 0) {
                if (mLayoutMode == TextureLayoutMode.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT) {
                    if (videoRotation == 90 || videoRotation == 270) {
                        //旋转 交换textureViewHeight textureViewWidth
                        int temp;
                        temp = textureViewWidth;
                        textureViewWidth = textureViewHeight;
                        textureViewHeight = temp;
                    }
                    // Example: parent 1080x1920, video 1280x720. The height becomes 1920*1280/1080
                    // = 2275, so the video size takes the parent's shape, and the exact-spec fit
                    // below then yields 1080x1919.
                    realVideoHeight = (textureViewHeight * realVideoWidth) / textureViewWidth;

                }
            }
        }


        // 如果video的角度是90，则交换width，Height的值
        // 如果角度是270，则交换width，Height的值
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // The specs are swapped so the fit works in the video's unrotated frame. The result is set
        // without swapping back, and the view's rotation turns it at draw time.
        if (videoRotation == 90 || videoRotation == 270) {
            height = widthMeasureSpec;
            width = heightMeasureSpec;
        }

        // 获取默认的Video宽高
        int originDefaultVideoHeight = getDefaultSize(realVideoHeight, height);
        int originDefaultVideoWidth = getDefaultSize(realVideoWidth, width);

        int defaultVideoWidth = originDefaultVideoWidth;
        int defaultVideoHeight = originDefaultVideoHeight;


        if (realVideoWidth > 0 && realVideoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(width);
            int widthSpecSize = MeasureSpec.getSize(width);
            int heightSpecMode = MeasureSpec.getMode(height);
            int heightSpecSize = MeasureSpec.getSize(height);



            Log.i(TAG, "[surface] widthMeasureSpec  [" + MeasureSpec.toString(width) + "]");
            Log.i(TAG, "[surface] heightMeasureSpec [" + MeasureSpec.toString(height) + "]");



            // Comparing cross-products compares the aspect ratios without division. Example: exact
            // specs 1080x1920 with video 1280x720: 1280*1920 > 1080*720, so the height shrinks to
            // 1080*720/1280 = 607, giving 1080x607 inside the box.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                defaultVideoWidth = widthSpecSize;
                defaultVideoHeight = heightSpecSize;
                // for compatibility, we adjust size based on aspect ratio
                if (realVideoWidth * defaultVideoHeight < defaultVideoWidth * realVideoHeight) {
                    //video的宽高比 小于 父与子View的宽高比  video过长，需要减去parent的高度
                    defaultVideoWidth = defaultVideoHeight * realVideoWidth / realVideoHeight;
                } else if (realVideoWidth * defaultVideoHeight > defaultVideoWidth * realVideoHeight) {
                    //video的宽高比 大于 父与子View的宽高比  video过宽，需要减去parent的宽度
                    defaultVideoHeight = defaultVideoWidth * realVideoHeight / realVideoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                defaultVideoWidth = widthSpecSize;
                // Example: width exactly 1080, height at most 500, video 1280x720. The height of
                // 607 exceeds 500, so the height becomes 500 and the width 500*1280/720 = 888.
                defaultVideoHeight = (defaultVideoWidth * realVideoHeight) / realVideoWidth;
                //如果高度不够，减去高度
                if (heightSpecMode == MeasureSpec.AT_MOST && defaultVideoHeight > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    defaultVideoHeight = heightSpecSize;
                    defaultVideoWidth = (defaultVideoHeight * realVideoWidth) / realVideoHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                defaultVideoHeight = heightSpecSize;
                // Mirrors the width-exact case: the width follows the ratio and is capped by an
                // AT_MOST width, and the height is then recomputed from the cap.
                int tempVideoWidth = (heightSpecSize * realVideoWidth) / realVideoHeight;
                //如果宽度不够，减去宽度
                defaultVideoWidth = tempVideoWidth;
                if (widthSpecMode == MeasureSpec.AT_MOST && tempVideoWidth > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    defaultVideoWidth = widthSpecSize;
                    defaultVideoHeight = (defaultVideoWidth * realVideoHeight) / realVideoWidth;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                defaultVideoWidth = realVideoWidth;
                // Starts from the raw video size and shrinks to each AT_MOST bound in turn, height
                // first, keeping the ratio each time.
                defaultVideoHeight = realVideoHeight;
                //如果高度不够，减去高度
                if (heightSpecMode == MeasureSpec.AT_MOST && defaultVideoHeight > heightSpecSize) {
                    // too tall, decrease both width and height
                    defaultVideoHeight = heightSpecSize;
                    defaultVideoWidth = (defaultVideoHeight * realVideoWidth) / realVideoHeight;
                }
                //如果宽度不够，减去宽度
                if (widthSpecMode == MeasureSpec.AT_MOST && defaultVideoWidth > widthSpecSize) {
                    // too wide, decrease both width and height
                    defaultVideoWidth = widthSpecSize;
                    defaultVideoHeight = (defaultVideoWidth * realVideoHeight) / realVideoWidth;
                }
            }
        }

        Log.i(TAG, "[surface] parentWidth  [" + textureViewWidth +
                "],parentHeight  [" + textureViewHeight +
                "],videoWidth  [" + realVideoWidth +
                "],videoHeight  [" + realVideoHeight +
                "],");

        int resultVideoWdith = defaultVideoWidth;
        int resultVideoHeight = defaultVideoHeight;
        // The final overrides need both parent and video sizes; ADAPTER and FILL_PARENT keep the
        // fitted size.
        if (textureViewWidth != 0 && textureViewHeight != 0 && realVideoWidth != 0 && realVideoHeight != 0) {
            if (mLayoutMode == TextureLayoutMode.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL) {
                //使用视频原始尺寸
                resultVideoWdith = realVideoWidth;
                resultVideoHeight = realVideoHeight;
            } else if (mLayoutMode == TextureLayoutMode.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP) {
                //按比例填充父容器，超出部分裁剪
                if (videoRotation == 90 || videoRotation == 270) {
                    //旋转 交换textureViewHeight textureViewWidth
                    int temp;
                    temp = textureViewWidth;
                    textureViewWidth = textureViewHeight;
                    textureViewHeight = temp;
                }

                // Example: parent 1080x1920, video 1280x720 fitted to 1080x607. The ratio 0.5625
                // is below 1.778, so the width becomes 1080*(1920/607) = 3416 and the height 1920.
                // The fitted size is scaled until it covers the parent and overflows it
                // horizontally.
                double ratio = (double) realVideoHeight / realVideoWidth;
                double parentRatio = (double) textureViewHeight / textureViewWidth;

                if (ratio > parentRatio) {
                    //按比例填充
                    resultVideoHeight = (int) (defaultVideoHeight * ((double) textureViewWidth / (double) defaultVideoWidth));
                    resultVideoWdith = textureViewWidth;

                } else if (ratio < parentRatio) {
                    resultVideoWdith = (int) (defaultVideoWidth * ((double) textureViewHeight / (double) defaultVideoHeight));
                    resultVideoHeight = textureViewHeight;
                } else {
                    resultVideoWdith = defaultVideoWidth;
                    resultVideoHeight = defaultVideoHeight;
                }

            }
        }
        setMeasuredDimension(resultVideoWdith, resultVideoHeight);
    }


    @Override
    public void setRotation(float rotation) {
        // onMeasure depends on rotation, so a change triggers a remeasure; setting the same value
        // does nothing.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}
