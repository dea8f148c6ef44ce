/*
 * Stand-in for JPush core's CacheFileUtils (not served): files in the app's cache folder. Only the
 * members the app calls.
 */
package cn.jpush.android.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CacheFileUtils {

    public static File getFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static File getCacheFile(Context context, String name) {
        return getFile(context, name);
    }

    public static boolean writeString(String path, String content) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
