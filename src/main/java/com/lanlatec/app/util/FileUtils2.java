/*
 * Static file helpers that work with external storage. copyAssetToFile streams an asset of the
 * running application to a path, createDir makes a directory with any missing parents, and
 * getAvailableSpaceKb reports free space on the external storage root. The copy and the space
 * query first compare the external storage state with a decoded constant; when it differs they do
 * nothing or return -1. Failures are logged through Logger and not rethrown, so callers only
 * notice them through the absent file or the -1.
 */
package com.lanlatec.app.util;

import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @Description 文件操作类
 */

public class FileUtils2 {

  private static final String LOG_TAG = "";

  public static void copyAssetToFile(
      @NonNull String assetFileName,
      @NonNull String exportFileName,
      int bufferSizeInKB,
      final boolean overrideExist) {
    InputStream in = null;
    FileOutputStream out = null;
    try {
      if (!Environment.getExternalStorageState()
          .equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
        return;
      }
      File folder = new File(exportFileName);
      // With overrideExist false, an existing target is kept and the asset is never opened.
      if (!overrideExist && folder.exists()) {
        return;
      }
      in = BaseApplication.getApplication().getAssets().open(assetFileName);
      out = new FileOutputStream(folder);
      // The chunk size is bufferSizeInKB times 1024 bytes, so 8 gives an 8192-byte buffer. Each
      // write copies only the bytes actually read.
      byte[] buffer = new byte[1024 * bufferSizeInKB];
      int read = 0;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      out.flush();
    } catch (Exception e) {
      Logger.errorWithThrowable(LOG_TAG, "", e);
    } finally {
      try {
        // The output is closed before the input. Both are still null when the method returned
        // before opening them.
        if (null != out) {
          out.close();
        }
        if (null != in) {
          in.close();
        }
      } catch (Exception e) {
        Logger.errorWithThrowable(LOG_TAG, "", e);
      }
    }
  }

  public static void createDir(String dirPath) {
    try {
      File dir = new File(dirPath);
      if (!dir.exists()) {
        // mkdirs also creates missing parent directories, and its result is not checked.
        dir.mkdirs();
      }
    } catch (Exception e) {
      Logger.errorWithThrowable(LOG_TAG, "", e);
    }
  }

  /*判断sd卡可用空间*/
  public static long getAvailableSpaceKb() {
    long availableSpaceKb = -1;
    try {
      String text = Environment.getExternalStorageState();
      if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(text)) {
        File pathFile = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize = statFs.getBlockSize();
        // blockSize is a long, so the product is computed in long arithmetic and does not overflow
        // int. For example, 1,000,000 free blocks of 4096 bytes give 4,000,000 KB.
        availableSpaceKb = statFs.getAvailableBlocks() * blockSize / 1024;
      }
    } catch (Exception e) {
      Logger.errorWithThrowable(LOG_TAG, "", e);
    }
    // A result of -1 means the storage state did not match or the query threw.
    return availableSpaceKb;

  }
}
