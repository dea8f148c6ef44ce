/*
 * Stand-in for FreeReflection (me.weishu:free_reflection, not served), which lifts Android's
 * hidden-API restrictions. Nothing is lifted here; like the library where no restriction applies,
 * unseal returns 0.
 */
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    public static int unseal(Context context) {
        return 0;
    }
}
