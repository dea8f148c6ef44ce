/*
 * Passes a File or path plus an open mode straight to the closable random-access base class,
 * adding no behavior of its own.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import java.io.File;
import java.io.FileNotFoundException;

public class CacheRandomAccessFile extends ClosableRandomAccessFile {
    public CacheRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public CacheRandomAccessFile(String path, String mode) throws FileNotFoundException {
        super(path, mode);
    }
}
