/*
 * Wraps a toast's context so that the window manager reached through getApplicationContext is a
 * proxy. Every call goes to the real manager, but an exception thrown by addView is swallowed
 * instead of propagating. The proxy reads badTokenListener at call time, so setting it any time
 * before the toast is shown is enough. Other methods rethrow their original exception.
 */
package com.renvozo.openad.common.util.toastcompat;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The context a toast's view gets on API 25: the window manager it hands out catches the
 * BadTokenException of a toast shown after its window token expired and reports it to the
 * BadTokenListener instead of crashing.
 */
final class SafeToastContext extends ContextWrapper {

    private final Toast toast;
    /**
     * Optional; when it is null, a bad token on addView is still swallowed but reported to no one.
     */
    private BadTokenListener badTokenListener;

    SafeToastContext(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // Each call builds a fresh wrapper around the real application context; only its window
        // service differs.
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
    }

    void setBadTokenListener(BadTokenListener badTokenListener) {
        this.badTokenListener = badTokenListener;
    }

    private final class ApplicationContextWrapper extends ContextWrapper {

        ApplicationContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                return safeWindowManager((WindowManager) getBaseContext().getSystemService(name));
            }
            // Every other service comes straight from the application context.
            return super.getSystemService(name);
        }
    }

    /** The window manager with addView guarded: a BadTokenException goes to the listener. */
    private Object safeWindowManager(final WindowManager base) {
        return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // Reflection wraps any exception from the real manager in
                            // InvocationTargetException, which is why the cause is inspected and
                            // then rethrown.
                            return method.invoke(base, args);
                        } catch (InvocationTargetException e) {
                            if ("addView".equals(method.getName())) {
                                if (e.getCause() instanceof WindowManager.BadTokenException && badTokenListener != null) {
                                    badTokenListener.onBadTokenCaught(toast);
                                }
                                // Any addView failure, not only a bad token, ends here with null,
                                // the value a void method returns through a proxy.
                                return null;
                            }
                            throw e.getCause();
                        }
                    }
                });
    }
}
