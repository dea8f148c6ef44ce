/*
 * Extends RandomAccessFile with a closed flag that callers and subclasses can query. The flag is
 * set only after the underlying close returns without throwing.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import androidx.annotation.CallSuper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ClosableRandomAccessFile extends RandomAccessFile {

    private boolean closed;

    public ClosableRandomAccessFile(String name, String mode) throws FileNotFoundException {
        super(name, mode);
    }

    public ClosableRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public boolean isClosed() {
        return closed;
    }

    @CallSuper
    @Override
    public void close() throws IOException {
        super.close();
        closed = true;
    }

    @Override
    public long length() throws IOException {
        // Once closed, this reports 0 instead of querying the released file.
        if (isClosed()) {
            return 0;
        }
        return super.length();
    }
}
