/*
 * Stand-in for Toaster (com.hjq.toast.Toaster, not served), under the shortened name the app calls
 * it by: a() = cancel(), A(text) = show(text). Only those members. No window is shown here: the
 * text shown last is kept until it is cancelled.
 */
package com.hjq.toast;

public final class m_2 {

    private static CharSequence sShowing;

    private m_2() {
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
