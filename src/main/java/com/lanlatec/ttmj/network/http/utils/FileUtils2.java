/*
 * File-system helpers built on java.io.File and Android's TextUtils: creating directories and
 * files, finding a parent directory, checking existence and size, and deleting. createFile relies
 * on resolveParentDir, which creates the parent directory through exists2 and ensureDirectory.
 * When the input has no usable parent, resolveParentDir falls back to a path under external
 * storage. Null or empty paths count as absent and yield null, false or -1, and I/O errors are
 * logged rather than thrown.
 */
package com.lanlatec.ttmj.network.http.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.lanlatec.ttmj.StringDecoder;

import java.io.File;
import java.io.IOException;

public class FileUtils2 {
    private static final String tag = "";

    /**
     * 确保目录存在
     */
    public static File ensureDirectory(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);

        if (!file.exists()) {
            // The result of mkdirs is ignored, so the File is returned even when creation failed,
            // and callers must check exists() themselves.
            file.mkdirs();
        }

        return file;
    }


    public static File createFile(final String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                return file;
            } else {
                if (file.isDirectory()) {
                    file.mkdirs();
                    return file;
                }
            }
            // resolveParentDir has usually created the parent already, so the first branch is the
            // common one. On IOException, both branches log the error and fall through to return
            // null.
            String parentPath = resolveParentDir(filepath);
            File parentDirectory = new File(parentPath);
            if (parentDirectory.exists()) {
                try {
                    file.createNewFile();
                    return file;
                } catch (IOException e) {
                    LogHelper.logger.error(tag, e);
                }
            } else if (parentDirectory.mkdirs()) {
                try {
                    file.createNewFile();
                    return file;
                } catch (IOException e) {
                    LogHelper.logger.error(tag, e);
                }
            }
        }
        return null;
    }

    /**
     * 获取指定路径的文件是否存在
     */
    public static boolean exists2(String path) {
        boolean ret = true;
        // A null or empty path counts as not existing.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            ret = file.exists();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 获取指定路径的父目录，如果该路径的父目录不存在，则创建此目录
     */
    public static String resolveParentDir(final String path) {
        // Fallback returned when the path is empty, has no parent, or the parent cannot be
        // confirmed to exist.
        String defaultPath = Environment.getExternalStorageDirectory().getPath() + StringDecoder.decode(new byte[]{}, new byte[]{});
        if (TextUtils.isEmpty(path)) {
            return defaultPath;
        }
        String folderPath = new File(path).getParent();
        if (TextUtils.isEmpty(folderPath)) {
            return defaultPath;
        }
        folderPath = folderPath + StringDecoder.decode(new byte[]{}, new byte[]{});
        // 确保该路径存在
        if (!exists2(folderPath)) {
            // 不存在则创建
            ensureDirectory(folderPath);
        }
        File folder = new File(folderPath);
        try {
            // Any exception from these checks is swallowed, and the fallback is returned instead.
            if (folder.exists() && !folder.getPath().equals("")
                    && !folder.getPath().equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return folderPath;
            }
        } catch (Exception e) {
        }
        return defaultPath;
    }

    /**
     * 安全删除
     */
    public static void delete(String path) {
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file.exists()) {
                // The result of delete() is ignored, so the log line is written whether or not the
                // removal succeeded.
                file.delete();
                LogHelper.logger.debug(tag, StringDecoder.decode(new byte[]{}, new byte[]{}) + path);
            }
        }
    }

    /**
     * 获取指定路径的文件大小。如果文件不存在或者指定路径不为文件路径，则返回-1
     */
    public static long getFileSize(String path) {
        // -1 also covers directories: a path to an existing folder returns -1, while a 0-byte file
        // returns 0.
        long ret = -1;
        if (exists2(path)) {
            File file = new File(path);
            if (file.isFile()) {
                ret = file.length();
                LogHelper.logger.debug(tag, StringDecoder.decode(new byte[]{}, new byte[]{}) + path + StringDecoder.decode(new byte[]{}, new byte[]{}) + ret);
                return ret;
            }
        }
        LogHelper.logger.debug(tag, StringDecoder.decode(new byte[]{}, new byte[]{}) + path + StringDecoder.decode(new byte[]{}, new byte[]{}));
        return ret;
    }
}
