/*
 * Builds a view's presenter by reflection. It climbs from the concrete view class towards Object
 * and instantiates the first generic superclass argument that is a BasePresenter class.
 */
package com.renvozo.openad.common.basemvp.view;

import com.renvozo.openad.common.basemvp.presenter.BasePresenter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Makes the presenter named by the first type argument of an AbsMvp* subclass. */
final class MvpPresenters {

    private MvpPresenters() {
    }

    static BasePresenter create(Class<?> viewClass) {
        for (Class<?> c = viewClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // A type variable here, as in an intermediate generic class, is not a Class, so
                // the search goes one level higher.
                Type first = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (first instanceof Class && BasePresenter.class.isAssignableFrom((Class<?>) first)) {
                    try {
                        // Needs a reachable no-argument constructor, and any failure to create the
                        // presenter is rethrown unchecked.
                        return (BasePresenter) ((Class<?>) first).getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot create presenter " + first, e);
                    }
                }
            }
        }
        throw new IllegalStateException("No presenter type on " + viewClass);
    }
}
