/*
 * Stand-in for com.zhpan.bannerview.BannerViewPager (not served): pages through a d_2 adapter
 * (BaseBannerAdapter) in a ViewPager2 and moves an IndicatorView along. Members as the app calls
 * them: setAdapter, registerLifecycleObserver, setIndicatorView, setIndicatorMargin, and the
 * shortened e0 = setIndicatorSliderGap, f0 = setIndicatorSliderRadius, d0 = setIndicatorSliderColor,
 * m = create(list), F0 = startLoop, H0 = stopLoop.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;
import com.zhpan.indicator.IndicatorView;
import java.util.List;

/**
 * Pages through a d_2 adapter in a ViewPager2 and keeps an IndicatorView on the selected page;
 * once m has set the data, it moves forward one page every 3000 ms while looping is on and wraps
 * from the last page back to 0.
 */
public class BannerViewPager<T> extends RelativeLayout {

    private static final long INTERVAL = 3000L;

    private final ViewPager2 pager;
    private d_2<T> adapter;
    private IndicatorView indicator;
    private boolean looping;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getItemCount() > 1) {
                // With 3 pages the steps go 0, 1, 2, 0, and the wrap to 0 scrolls smoothly back
                // across every page in between.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getItemCount());
            }
            if (looping) postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.setCurrentPosition(position);
            }
        });
    }

    public BannerViewPager<T> setAdapter(d_2<T> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        return this;
    }

    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(LifecycleOwner owner) {
                F0();
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                H0();
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                H0();
            }
        });
        return this;
    }

    public BannerViewPager<T> setIndicatorView(IndicatorView indicatorView) {
        this.indicator = indicatorView;
        return this;
    }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        if (indicator != null && indicator.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) indicator.getLayoutParams()).setMargins(left, top, right, bottom);
            indicator.requestLayout();
        }
        return this;
    }

    public BannerViewPager<T> e0(int gap) {
        if (indicator != null) indicator.setSliderGap(gap);
        return this;
    }

    public BannerViewPager<T> f0(int radius) {
        if (indicator != null) indicator.setSliderWidth(radius * 2f);
        return this;
    }

    public BannerViewPager<T> d0(int normalColor, int checkedColor) {
        if (indicator != null) indicator.setSliderColor(normalColor, checkedColor);
        return this;
    }

    public void m(List<? extends T> data) {
        if (adapter == null) throw new NullPointerException("You must set adapter for BannerViewPager");
        adapter.setData(data);
        if (indicator != null) {
            indicator.setPageSize(adapter.getItemCount());
            indicator.setCurrentPosition(pager.getCurrentItem());
        }
        F0();
    }

    public void F0() {
        if (looping) return;
        looping = true;
        postDelayed(next, INTERVAL);
    }

    public void H0() {
        looping = false;
        removeCallbacks(next);
    }
}
