package com.renvozo.openad.common.basemvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvozo.openad.common.basemvp.presenter.BasePresenter;

/**
 * A FrameLayout with its presenter: P (a BasePresenter) is made from the type argument and attached
 * when the view is built, detached when it leaves the window; the subclass talks to it as C through
 * {@code presenter}.
 */
public abstract class AbsMvpFrameLayout<P extends BasePresenter, C> extends FrameLayout implements MvpView {

    protected P mvpPresenter;
    protected C presenter;

    public AbsMvpFrameLayout(Context context) {
        this(context, null);
    }

    public AbsMvpFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unchecked")
    public AbsMvpFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mvpPresenter = (P) MvpPresenters.create(getClass());
        presenter = (C) mvpPresenter;
        mvpPresenter.attachView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mvpPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    @Override
    public boolean isAttached() {
        return isAttachedToWindow();
    }

    @Override
    public void release() {
    }
}
