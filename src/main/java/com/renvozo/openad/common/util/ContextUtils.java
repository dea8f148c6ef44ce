/*
 * Answers whether a context or view belongs to an Activity that can still show UI, unwrapping
 * ContextWrapper layers to find that Activity.
 */
package com.renvozo.openad.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ContextUtils {

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Context context) {
        Activity activity = findActivity(context);
        // A context with no Activity behind it, such as the application context, counts as valid
        // whenever it is non-null.
        return activity == null ? context != null : isActivityValid(activity);
    }

    /** The Activity the context is or wraps, or null. */
    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would loop forever, so the search stops there; a null
            // base ends the loop the same way.
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return view == null ? null : findActivity(view.getContext());
    }

    /** True when the activity can still show UI: present, not finishing, not destroyed. */
    public static boolean isSecureContextForUI(Activity activity) {
        return isActivityValid(activity);
    }
}
