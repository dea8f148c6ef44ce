package com.renvozo.openad.ads.reward.module.videocache.library.file;

import java.io.File;
import java.io.IOException;

/**
 * Keeps one 1024-byte window of the file in memory; dirty bytes reach the file only when the
 * window moves or the file closes.
 */
public class BufferedCacheFile extends ClosableRandomAccessFile {

    // Size of the in-memory buffer in bytes
    private final int bufferSize = 1024;
    // Used for bitwise AND with the file pointer to calculate bufferStart.
    private long bufferMask = -bufferSize;
    // Number of valid bytes in the buffer
    private int bufferedLength = 0;
    // Stores whether the buffer has been written to since last flush/fill
    private boolean dirty = false;
    // Byte array used as the file cache, which is loaded from RandomAccessFile
    private byte[] buffer = null;
    /**
     * Logical position; it can differ from the underlying file position because buffered writes
     * are not yet on disk.
     */
    private long filePointer;
    // Cache the RandomAccessFile length for performance
    private long fileLength;
    // Index of the last byte written
    private long maxWritten;
    // The copied start location of the file being read/written in buffer
    private long bufferStart;
    // The copied end location of the file being read/written in buffer
    private long bufferEnd;

    private static final int RETRY_LIMIT = 10;

    public BufferedCacheFile(File file, String mode) throws IOException {
        super(file, mode);
        fileLength = super.length();
        maxWritten = fileLength - 1;
        filePointer = super.getFilePointer();
        // Create the buffer
        buffer = new byte[bufferSize];
        // Notate that there is no data being fetched from file
        bufferedLength = 0;
        // No range of the file is buffered yet
        bufferStart = -1;
        bufferEnd = -1;
    }

    private long max(long a, long b) {
        return a > b ? a : b;
    }

    /**
     * Flush the buffered file to the RandomAccessFile that it represents
     */
    private void flush() throws IOException {
        if (!dirty || isClosed()) {
            return;
        }

        //Seek if it is needed
        if (super.getFilePointer() != bufferStart) {
            // fill() and direct reads leave the underlying position elsewhere, so writing without
            // this seek would land at the wrong offset.
            super.seek(bufferStart);
        }

        //Write the buffer to the file
        super.write(buffer, 0, bufferedLength);
        //Notate that there is no data to queue for flush
        dirty = false;
    }

    /**
     * Fills the cache buffer with bytes from the RandomAccessFile starting at bufferStart
     * Returns the amount of bytes read, or -1 if EOF or closed
     */
    private int fill() throws IOException {
        if (isClosed()) {
            return -1;
        }

        super.seek(bufferStart);
        dirty = false;
        // Near the end of the file this returns fewer than 1024 bytes, and -1 when nothing is
        // left.
        return super.read(buffer);
    }

    /**
     * Reads a byte from the file/cache at the specified index, seeking as necessary.
     */
    public byte readByteAt(long index) throws IOException {
        //Seek if it is needed
        if (index < bufferStart || index > bufferEnd) {
            flush();
            seek(index);
            // If seek() did not move the window over index, this throws rather than read bytes
            // from another range.
            if (index < bufferStart || index > bufferEnd) {
                throw new IOException();
            }
        }

        // Set file pointer
        filePointer = index;

        //Return byte from the cache buffer
        return buffer[(int) (index - bufferStart)];
    }

    @Override
    public void close() throws IOException {
        if (isClosed()) {
            return;
        }

        // Must run before super.close(), because flush() does nothing once the file is closed.
        try {
            flush();
        } finally {
            super.close();
        }
    }

    /**
     * Attempts to writes a byte at the current location pointed to by the file pointer.
     * Returns false if the file is closed.
     */
    public boolean writeByte(byte myByte) throws IOException {
        return this.writeByteAt(myByte, filePointer);
    }

    /**
     * Attempts to writes a byte at the current location pointed to by index.
     * Returns false if the file is closed.
     */
    public boolean writeByteAt(byte myByte, long index) throws IOException {

        if (isClosed()) {
            return false;
        }

        // Seek if needed
        if (index < bufferStart || index > bufferEnd) {
            this.seek(index);

            // Put data in the buffer
            if (index < 0 || index > maxWritten) {
                //However if the index is beyond the maxWritten and the maxWritten is not 0 then this will throw an exception
                if ((index == 0 && maxWritten == 0) || index == maxWritten + 1) {
                    // With maxWritten 99, index 100 starts a one-byte window at 100, while index
                    // 101 throws.
                    buffer[0] = myByte;
                    maxWritten += 1;
                    bufferedLength = 1;
                } else {
                    throw new IndexOutOfBoundsException();
                }
            } else {
                buffer[(int) (index - bufferStart)] = myByte;
            }
            dirty = true;
        } else {
            buffer[(int) (index - bufferStart)] = myByte;
            dirty = true;
            if (index == maxWritten + 1) {
                maxWritten += 1;
                bufferedLength += 1;
            }
        }

        // Set file pointer
        filePointer = index;

        // Return that it was successful
        return true;
    }

    public long getFilePointer() {
        return filePointer;
    }

    /**
     * Appends the byte to the end of the file.
     * Returns false if the file is closed.
     */
    public boolean appendByte(byte myByte) throws IOException {
        return this.writeByteAt(myByte, maxWritten + 1);
    }

    public long length() {
        // The larger of the written length and the initial file length
        return max(maxWritten + 1, fileLength);
    }

    public int read(byte[] b) throws IOException {
        if (isClosed()) {
            return -1;
        }

        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (isClosed()) {
            return -1;
        }

        int bytesRead;
        long trueEndPos = len + filePointer - 1;
        // Fast path only when the whole request lies inside the window and within written data.
        if (trueEndPos <= bufferEnd && trueEndPos <= maxWritten) {
            // Good path, have bytes in buffer
            System.arraycopy(buffer, (int) (filePointer - bufferStart), b, off, len);
            bytesRead = len;
        } else {
            // Have to make system call, might be using non-buffered file pointer
            if (trueEndPos > maxWritten) {
                len = (int) (length() - filePointer + 1);
            }
            flush();
            // The underlying position may be left from an earlier fill or flush, so it is set to
            // the logical pointer first.
            super.seek(filePointer);
            bytesRead = super.read(b, off, len);
            trueEndPos = filePointer + max(bytesRead, 0) - 1;
        }

        // Seek to end so can resume buffers properly
        this.seek(trueEndPos + 1);
        return bytesRead;
    }

    public void seek(long index) throws IOException {
        if (isClosed()) {
            return;
        }

        // Inside the window only the pointer moves; no file I/O happens.
        if (index < bufferStart || index > bufferEnd) {
            // Dirty bytes must be written before bufferStart changes, or the next fill overwrites
            // them or flush() puts them at the new window's offset.
            this.flush();
            // Align the buffer start to the block that contains index
            if (index < 0 || index > maxWritten) {
                if (index == 0 && maxWritten == 0 || index == maxWritten + 1) {
                    bufferStart = index;
                    bufferedLength = 0;
                }
            } else {
                // -1024 clears the low ten bits, rounding down to a 1024 boundary: 3000 gives
                // 2048, so the window covers 2048 to 3071.
                bufferStart = index & bufferMask;
                bufferedLength = this.fill();
            }
            bufferEnd = bufferStart + bufferSize - 1;
        }
        filePointer = index;
    }

    public void setLength(long newLength) throws IOException {
        maxWritten = newLength - 1;
        fileLength = newLength;
        super.setLength(newLength);
    }

    public void write(byte[] b) throws IOException {
        if (isClosed()) {
            return;
        }

        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (isClosed()) {
            return;
        }

        long lastWriteByteIndex = len + filePointer - 1;
        if (lastWriteByteIndex <= bufferEnd) {
            // If all the writing can be done in the buffer, don't flush first
            System.arraycopy(b, off, buffer, (int) (filePointer - bufferStart), len);
            dirty = true;
            // Grows to cover bytes from bufferStart to the end of this write: bufferStart 2048, pointer
            // 2100 and len 10 give at least 62.
            bufferedLength = (int) max(bufferedLength, lastWriteByteIndex - bufferStart + 1);
        } else {
            // Logically must be called after first if, so that filePointer is still valid after seek
            this.flush();
            super.seek(filePointer);
            super.write(b, off, len);
        }

        if (lastWriteByteIndex > maxWritten) {
            maxWritten = lastWriteByteIndex;
        }

        // Seek to end so can resume buffering properly
        this.seek(lastWriteByteIndex + 1);
    }
}
