/*
 * Stand-in for JPush core's IconLoadResult (cn.jpush.android.image, not served): the outcome of
 * loading a notification icon. Only the members the app calls.
 */
package cn.jpush.android.image;

import android.graphics.Bitmap;

public class IconLoadResult {

    private final int code;
    private final int type;
    private final Object icon;
    private final Bitmap bitmap;

    public IconLoadResult(int code, int type, Object icon, Bitmap bitmap) {
        this.code = code;
        this.type = type;
        this.icon = icon;
        this.bitmap = bitmap;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public Object getIcon() {
        return icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
