/*
 * Filesystem helpers built on isFileExists as a null-safe existence test: size sums, recursive
 * deletion, directory creation, renaming, reading a Reader into a String, and external storage
 * paths and state. deleteFile recurses depth first and is reused by clearDir, while deleteContents
 * recurses too but throws at the first failure. Debug logging is gated by a flag copied from
 * LogUtils when the class loads.
 */
package com.renvozo.openad.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

public class FileUtils {

    public static final Charset US_ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String TAG = "FileUtils";
    /**
     * Read once at class load, so later changes to LogUtils.isEnabled are not seen here.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    private FileUtils() {
    }

    /**
     * @return 文件夹大小
     */
    public static long calculateDirSize(File dir) {
        // Sums only the direct children; a subdirectory contributes File.length of the directory
        // entry itself, not its contents.
        long size = 0;
        if (!isFileExists(dir) || !dir.canRead()) {
            return size;
        }

        final File[] childFiles = dir.listFiles();
        if (CollectionUtils.isEmpty(childFiles)) {
            return size;
        }

        for (final File childFile : childFiles) {
            size += calculateSize(childFile);
        }

        return size;
    }

    /**
     * @return 文件大小
     */
    public static long calculateSize(File file) {
        if (isFileExists(file)) {
            return file.length();
        }

        return 0;
    }

    /**
     * 清理文件夹所有文件，但不会删除文件夹本身
     *
     * @param dir
     *            文件夹目录
     * @return true表示成功，否则表示失败
     */
    public static boolean clearDir(File dir) {
        if (!isFileExists(dir) || !dir.canWrite()) {
            return false;
        }

        final File[] childFiles = dir.listFiles();
        if (CollectionUtils.isEmpty(childFiles)) {
            return false;
        }

        // The result is true only if every child was deleted, and an empty directory gives false.
        boolean ok = true;
        for (final File childFile : childFiles) {
            // Calling deleteFile before checking ok means every child is still attempted after a
            // failure; with ok first, && would short-circuit and skip the rest.
            ok = deleteFile(childFile) && ok;
        }
        return ok;
    }

    /**
     * 关闭
     */
    public static void closeQuietly(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        // RuntimeExceptions from close are rethrown; only checked exceptions are swallowed.
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignore) {
        }
    }

    /**
     * 删除目录下的所有内容
     */
    public static void deleteContents(File dir) throws IOException {
        // listFiles returns null for a non-directory or an I/O error, which is reported as an
        // IOException. Subdirectories are emptied before they are deleted, and the first failed
        // delete stops the walk, leaving the remaining files in place.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }

    }

    /**
     * 删除文件
     * @param file 文件对象
     * @return true表示删除成功 false表示失败
     */
    public static boolean deleteFile(File file) {
        if (!isFileExists(file)) {
            if (DEBUG) {
                LogUtils.i(TAG, "deleteFile[MAKEUP-4943 " + "!isFileExists(file) file = " + file);
            }
            return false;
        }

        if (DEBUG) {
            LogUtils.i(TAG, "deleteFile[MAKEUP-4943 " + "file = " + file);
        }

        if (file.isFile()) {
            if (DEBUG) {
                LogUtils.i(TAG, "deleteFile[MAKEUP-4943 " + "file.isFile() file = " + file);
            }
            return file.delete();
        }
        if (file.isDirectory()) {
            if (DEBUG) {
                LogUtils.i(TAG, "deleteFile[MAKEUP-4943 " + "file.isDirectory() file = " + file);
            }
            final File[] childFiles = file.listFiles();
            if (CollectionUtils.isEmpty(childFiles)) {
                if (DEBUG) {
                    LogUtils.i(TAG, "deleteFile[MAKEUP-4943 " + "(CollectionUtils.isEmpty(childFiles) file = " + file);
                }

                return file.delete();
            }
            if (DEBUG) {
                LogUtils.i(TAG, "deleteFile[MAKEUP-4943 " + "childFiles = " + childFiles.length);
            }
            for (final File childFile : childFiles) {
                // The children's results are ignored; if any child remains, deleting the still
                // non-empty directory fails and false is returned.
                deleteFile(childFile);
            }

            // 删除空目录
            boolean ok = file.delete();
            if (DEBUG) {
                LogUtils.i(TAG, "deleteFile[MAKEUP-4943 return ok = " + ok + " file = " + file);
            }

            return ok;
        }

        if (DEBUG) {
            LogUtils.i(TAG, "deleteFile[MAKEUP-4943 return false file = " + file);
        }

        // Reached for an existing path that is neither a regular file nor a directory.
        return false;
    }

    /**
     * 删除文件
     * @param filePath 文件路径
     * @return true表示删除成功 false表示失败
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return deleteFile(new File(filePath));
    }

    /**
     * 确保目录存在,如果不存在则创建
     * @param dirPath 目录路径
     */
    public static void ensureDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            if (DEBUG) {
                LogUtils.i(TAG, "ensureDir dirPath is null");
            }
            return;
        }

        File dir = new File(dirPath);
        if (DEBUG) {
            LogUtils.i(TAG, "ensureDir dirPath = " + dirPath + " isDirectory=" + dir.isDirectory());
        }
        // Only existence is checked, so a regular file at dirPath is left in place and no
        // directory is created.
        if (!isFileExists(dir)) {
            //mkdirs() 多层目录创建
            boolean dirsMade = dir.mkdirs();
            if (DEBUG) {
                LogUtils.i(TAG, "ensureDir->mkdirs success:" + dirsMade);
            }
        }
    }

    /**
     *
     * 获取文件命名
     */
    public static String getFileName(String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return "";
        }

        // The name is the uppercase 32-character hex MD5 of the URL, so the same URL always maps
        // to the same file.
        return EncryptUtils.generateMD5(linkUrl);
    }

    /**
     * 获取SD卡主目录
     */
    public static String getSDCardPath() {
        // Does not check whether storage is mounted; sdcardAvailable does that.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 判断文件是否存在,兼容防止因某些原因引起的路径名的空值问题
     */
    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 判断文件是否存在,兼容防止因某些原因引起的路径名的空值问题
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return isFileExists(new File(path));
    }

    public static String readFully(Reader reader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            int count;
            // Copies in 1024-char chunks until end of stream. The reader is closed in finally even
            // on failure, so the caller hands over ownership of it.
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } finally {
            reader.close();
        }
    }

    /**
     *
     * 重命名文件
     */
    public static boolean renameFile(Context context, String srcFilePath, String destFilePath, boolean DeleteSrc) {
        if (DEBUG) {
            LogUtils.i(TAG, "renameFile srcFilePath = " + srcFilePath + " destFilePath = " + destFilePath + " deleteSrc = " + DeleteSrc);
        }

        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(destFilePath)) {
            return false;
        }

        final File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            if (DEBUG) {
                LogUtils.i(TAG, "renameFile" + " srcFilePath = " + srcFilePath + " " + "srcFile.exists = false");
            }

            return false;
        }

        final File destFile = new File(destFilePath);

        if (DEBUG) {
            LogUtils.i(TAG, "[renameFile 0]" + " srcFilePath = " + srcFile.getAbsolutePath() + " " + "isDirectory = " + " " + srcFile
                    .isDirectory() + " " + "exists = " + srcFile.exists());
            LogUtils.i(TAG, "[renameFile 0]" + " destFilePath = " + destFile.getAbsolutePath() + " " + "isDirectory = " + " " + destFile
                    .isDirectory() + " " + "exists = " + destFile.exists());

        }

        // renameTo returns false instead of throwing on failure, for example when moving across
        // mount points.
        final boolean renameTo = srcFile.renameTo(destFile);
        if (DEBUG) {
            LogUtils.i(TAG, " renameFile srcFilePath = " + srcFilePath + " " + "destFilePath = " + destFilePath + " " + "renameTo result = " + renameTo);
        }

        return renameTo;
    }

    /**
     * 判断Sdcard是否可读写
     */
    public static boolean sdcardAvailable() {
        try {
            //noinspection deprecation
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.d(TAG, "sdcardAvailable Environment.getExternalStorageState() error");
            }
            LogUtils.printStackTrace(e);
        }
        return false;
    }
}
