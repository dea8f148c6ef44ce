/*
 * Base presenter that holds an MvpView and a dynamic proxy over it. Presenter code can call the
 * view through the proxy without null checks. attachView stores the view and builds the proxy,
 * which forwards each call only while isViewAttached is true; otherwise it returns null.
 * detachView clears the view but keeps the proxy, so calls through it then do nothing.
 */
package com.renvozo.openad.common.basemvp.presenter;

import android.content.Context;

import androidx.annotation.CallSuper;

import com.renvozo.openad.common.basemvp.view.MvpView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 基类 Presenter
 */
public abstract class BasePresenter<V extends MvpView> {
    private V view;
    public V viewProxy;

    @CallSuper
    public void attachView(V view) {
        this.view = view;
        viewProxy = (V) Proxy.newProxyInstance(view.getClass().getClassLoader(),
                this.view.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                        if (!isViewAttached()) {
                            return null;
                        } else {
                            // The view field is read on each call, so the same proxy stops
                            // forwarding once detachView runs.
                            return method.invoke(BasePresenter.this.view, args);
                        }
                    }
                });
    }

    @CallSuper
    public void detachView() {
        this.view = null;
    }

    public Context getContext2() {
        if (view == null) {
            return null;
        }
        return view.getContext();
    }

    public boolean isViewAttached() {
        // Both are needed: a non-null reference and the view's own report that it is attached.
        return view != null && view.isAttached();
    }
}
