package com.renvozo.openad.common.basemvp.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.openad.common.basemvp.presenter.BasePresenter;

/**
 * A Fragment with its presenter: P (a BasePresenter) is made from the type argument and attached
 * in onCreate, detached in onDestroy; the subclass talks to it as C through {@code presenter}.
 */
public abstract class AbsMvpFragment<P extends BasePresenter, C> extends Fragment implements MvpView {

    protected P mvpPresenter;
    protected C presenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = (P) MvpPresenters.create(getClass());
        presenter = (C) mvpPresenter;
        mvpPresenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void release() {
    }
}
