/*
 * Contract a presenter's view gives: release resources, report attachment, and supply a Context.
 */
package com.renvozo.openad.common.basemvp.view;

import android.content.Context;

import com.renvozo.openad.common.basemvp.presenter.MvpModel;

/**
 * 基类MvpView
 */
public interface MvpView<T extends MvpModel> {
    void release();

    boolean isAttached();

    Context getContext();
}
