/*
 * Creates a directory and any missing parents, and throws IOException when the path is a regular
 * file or cannot be created.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import java.io.File;
import java.io.IOException;

/**
 * Makes sure a cache directory exists.
 */
public class DirectoryUtil {

    public static void ensureDirectory(File directory) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException("File " + directory + " is not directory!");
            }
        } else if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException(String.format("Directory %s can't be created", directory.getAbsolutePath()));
        }
    }
}
