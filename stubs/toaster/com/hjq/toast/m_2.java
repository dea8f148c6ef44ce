/*
 * Stand-in for Toaster (com.hjq.toast.Toaster, not served), under the shortened name the app calls
 * it by: a() = cancel(), A(text) = show(text), k(context) = init(application), w(style) =
 * setStyle(style), r(gravity) = setGravity(gravity). Only those members. No window is shown here:
 * the text shown last is kept until it is cancelled.
 */
package com.hjq.toast;

import android.content.Context;

import com.hjq.toast.style.a_2;

public final class m_2 {

    private static CharSequence sShowing;
    private static Context sApplication;
    private static a_2 sStyle;
    private static int sGravity;

    private m_2() {
    }

    /** init(application). */
    public static void k(Context context) {
        sApplication = context.getApplicationContext();
    }

    /** setStyle(style). */
    public static void w(a_2 style) {
        sStyle = style;
    }

    /** setGravity(gravity). */
    public static void r(int gravity) {
        sGravity = gravity;
    }

    /** cancel(): takes away the toast shown. */
    public static void a() {
        sShowing = null;
    }

    /** show(text). */
    public static void A(CharSequence text) {
        sShowing = text;
    }
}
