package com.renvozo.library.util.bitmap;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helper of the library, with the member the app calls: saveBitmap(bitmap, path, format) writes the
 * bitmap to the file at path (folders made when missing); true when it was written.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
