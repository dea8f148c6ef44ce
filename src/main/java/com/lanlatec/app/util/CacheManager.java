/*
 * Clears and measures the app's cache. clearCache deletes the internal cache directory with the
 * depth-first deleteRecursively, and also deletes the external cache directory when the external
 * storage state equals a decoded constant. getCacheSize uses the same storage test to decide
 * whether to add the external cache to the internal one. It sums file lengths with getFolderSize
 * and turns the byte total into a two-decimal string with a unit suffix through formatSize. The
 * class keeps no state and every method is static.
 */
package com.lanlatec.app.util;

import android.content.Context;
import android.os.Environment;

import com.lanlatec.ttmj.StringDecoder;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)，
     * 并清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     *
     * @param context 上下文
     */

    public static void clearCache(Context context) {
        // The boolean result is not used here. A failed deletion stops that walk and leaves the
        // remaining entries in place.
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * 删除某个文件或组
     *
     * @param dir 文件夹
     */
    private static boolean deleteRecursively(File dir) {
        // Children are deleted first because File.delete only removes a directory once it is
        // empty. The walk stops at the first child that cannot be deleted and reports false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // This line is reached for plain files, for emptied directories and for a directory whose
        // listing came back null. A null argument yields false.
        return dir != null && dir.delete();
    }

    /**
     * 遍历文件夹求每文件大小~
     *
     * @param f 文件夹
     * @return 文件大小
     */
    private static long getFolderSize(File f) {
        long size = 0;
        try {
            // A null listing (f not a directory, or unreadable) or a null f throws
            // NullPointerException. The catch then returns the size counted so far, so a missing
            // external cache adds 0.
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size 文件大小
     * @return 格式化后的单位
     */
    private static String formatSize(double size) {
        // Each step divides by 1024. For example, 1536 bytes gives 1.5 KB, which is not below 1,
        // and then about 0.0015 MB, which is, so the KB branch returns "1.50" plus its suffix.
        double kiloByte = size / 1024;
        // Any size under 1024 bytes returns one fixed decoded string instead of a number.
        if (kiloByte < 1) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString keeps the decimal form of the value, so HALF_UP rounds
            // as written. For example, 2.345 becomes 2.35.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * 获取目录文件大小
     *
     * @param context 上下文
     * @return 目录文件大小
     */
    public static String getCacheSize(Context context) {
        long dirSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            long externalCacheSize = getFolderSize(context.getExternalCacheDir());
            dirSize += externalCacheSize;
        }
        // The long total is widened to double for formatSize.
        return formatSize(dirSize);
    }

}
