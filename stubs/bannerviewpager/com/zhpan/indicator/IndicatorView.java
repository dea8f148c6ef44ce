/* Stand-in for com.zhpan.indicator.IndicatorView (not served): a row of dots, the current page's dot checked. */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws pageSize circles in one vertically centred row, with the current one in checkedColor; the
 * radius is half the slider width or, when that width is 0, half the view height.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageSize;
    private int current;
    private int normalColor = 0x88FFFFFF;
    private int checkedColor = 0xFFFFFFFF;
    private float gap;
    private float width;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.current = position;
        invalidate();
    }

    public int getCurrentPosition() {
        return current;
    }

    public void setSliderColor(int normal, int checked) {
        this.normalColor = normal;
        this.checkedColor = checked;
        invalidate();
    }

    public void setSliderGap(float gap) {
        this.gap = gap;
        invalidate();
    }

    public void setSliderWidth(float width) {
        this.width = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = (width > 0 ? width : getHeight()) / 2f;
        for (int i = 0; i < pageSize; i++) {
            paint.setColor(i == current ? checkedColor : normalColor);
            canvas.drawCircle(radius + i * (2 * radius + gap), getHeight() / 2f, radius, paint);
        }
    }
}
