/*
 * Provides file helpers for the cache: deleting a file by first renaming it, and moving a file by
 * rename with a channel copy as fallback.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import com.renvozo.openad.common.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils2 {

  private static final long MAX_TRANSFER_SIZE = 30 * 1024 * 1024; // 30M chunks

  /**
   * Renames the file to its own path plus a millisecond timestamp and returns whether that renamed
   * path was deleted; null or missing files give false.
   */
  public static boolean deleteFile(File file) {
    if (file != null && file.exists()) {
      File faker = new File(file.getAbsolutePath() + System.currentTimeMillis());
      file.renameTo(faker);
      return faker.delete();
    }
    return false;
  }

  /**
   * Tries renameTo first and falls back to copyFile; a copy failure is logged and gives false, and
   * after a copy the source file is left in place.
   */
  public static boolean moveFile(File src, File des) {
    if (src == null || des == null ||
        !src.exists() || src.isDirectory() || des.isDirectory()) {
      return false;
    }
    boolean isSuccess = src.renameTo(des);
    if (isSuccess) {
      return true;
    }
    try {
      return copyFile(src, des);
    } catch (IOException e) {
      if (LogUtils.isEnabled) {
        LogUtils.e("[videocache] copyToFile failed ", e);
      }
    }
    return false;
  }

  /**
   * Transfers in pieces of at most 31457280 bytes until the whole size is copied or a transfer
   * moves zero bytes, then compares the two file lengths, so a short copy throws IOException.
   */
  private static boolean copyFile(File src, File dest) throws IOException {
    FileInputStream fis = new FileInputStream(src);
    FileChannel input = fis.getChannel();
    FileOutputStream fos = new FileOutputStream(dest);
    FileChannel output = fos.getChannel();

    long size = input.size();
    long pos = 0;
    long count = 0;

    while (pos < size) {
      count = size - pos > MAX_TRANSFER_SIZE ? MAX_TRANSFER_SIZE : size - pos;
      long bytesCopied = output.transferFrom(input, pos, count);

      if (bytesCopied == 0) { // Nothing was copied -> So we break
        break;
      }

      pos += bytesCopied;
    }

    fos.flush();
    fos.close();
    fis.close();

    long srcLength = src.length();
    long dstLength = dest.length();

    if (srcLength != dstLength) {
      throw new IOException("Failed to copy full contents from '" +
          src + "' to '" + dest + "' Expected length: " + srcLength + " Actual: " + dstLength);
    }
    return true;
  }
}
