/*
 * Stand-in for JPush core's IconLoader (cn.jpush.android.image, not served): JPush's icon fetcher
 * is absent, so no icon is loaded (code -1) and the notification keeps the app's own icon. Only the
 * member the app calls.
 */
package cn.jpush.android.image;

import android.content.Context;

public class IconLoader {

    public static IconLoadResult loadIcon(Context context, String iconUrl) {
        return new IconLoadResult(-1, 0, null, null);
    }
}
