/*
 * Keeps a remote resource on disk as byte-range slices written into a file with a .download
 * suffix, and renames it to the target name once the slices cover the whole length. The
 * constructor rebuilds the slices from a saved slice file or, when none were saved, fetches
 * content info from the HTTP source. getSlice hands out slices, appendChunk writes a slice's bytes
 * at an absolute offset, and mergeSlice joins adjacent slices. complete2, also run by close,
 * either saves unfinished ranges for a later resume or finalizes through performComplete2, which
 * reopens the file read-only. lock guards slices, and most public methods also synchronize on the
 * instance.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;
import com.renvozo.openad.ads.reward.module.videocache.library.CacheMetadata;
import com.renvozo.openad.ads.reward.module.videocache.library.CacheRequest;
import com.renvozo.openad.ads.reward.module.videocache.library.CacheStorage;
import com.renvozo.openad.ads.reward.module.videocache.library.DataSource2;
import com.renvozo.openad.ads.reward.module.videocache.library.HttpUrlSource;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheException2;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheSetupException;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.ThreadPools;
import com.renvozo.openad.common.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @des 注释：使用分片文件下载后，确保文件的完整性后再重命名
 */
public class SliceFileCache implements CacheStorage {
    /**
     * Largest gap past a slice's end that getSlice still bridges by reusing that slice instead of
     * opening a new one.
     */
    private static final int MAX_SLICE_SIZE = 512 * 1024;
    /**
     * Suffix of the sidecar file that holds the saved slice ranges, the total size and the video
     * info for a resume.
     */
    private static final String SLICE_SUFFIX = ".slice";
    /**
     * Suffix of the file while it is incomplete; isCompleted is true exactly when file no longer
     * ends with it.
     */
    private static final String DOWNLOAD_SUFFIX = ".download";

    private final boolean useBuffer;
    /**
     * Points at the .download file until performComplete2 renames it, and at the final file after
     * that.
     */
    public @NonNull
    File file;
    /**
     * A BufferedCacheFile or a CacheRandomAccessFile depending on useBuffer, opened read-only once
     * the cache is complete.
     */
    private ClosableRandomAccessFile dataFile;
    private CacheListener dispatcher;
    private CacheMetadata progress;
    private final FileCallback listener;
    /**
     * Guards slices. Where both this and the instance monitor are held, the instance monitor is
     * taken first.
     */
    private final Object lock = new Object();
    /**
     * findSliceIndex binary-searches this list, so it must stay ordered by start; getSlice inserts
     * a new slice right after the one at or before its start.
     */
    private ArrayList<FileSlice> slices;
    private String sliceFilePath;
    private DataSource2 source;
    /**
     * Total length in bytes: the source length for a download, or the existing file's length when
     * it is already complete.
     */
    private int fileSize;
    private long readCost, appendCost, lastAccessTime;
    /**
     * Set once by stopDispatch; volatile so that other threads see the change.
     */
    private volatile boolean stopped = false;
    /**
     * Default video info given to the source; replaced by the info saved in the slice file when
     * there is one.
     */
    private FileBean fileBean = new FileBean("", "H264", 0, -1);

    /**
     * Constructor.
     *
     * @param file The target file.
     * @throws ProxyCacheException2 If error occurs.
     */
    public SliceFileCache(File file, FileCallback listener, DataSource2 source, boolean useBuffer) throws ProxyCacheException2 {
        this.useBuffer = useBuffer;
        try {
            // A null listener is rejected before the disk is touched. NullPointerException is not
            // an IOException, so it escapes the catch below unwrapped.
            if (listener == null) {
                throw new NullPointerException();
            }
            DirectoryUtil.ensureDirectory(file.getParentFile());
            // Reports progress -1, -1 to the stats listener before the slices are known.
            notifyProgress(source);
            this.listener = listener;
            // True when the final file already exists; it is passed to initSlices as isCompleted.
            boolean noSurvivor = file.exists();
            this.source = source;
            //初始化分片列表
            initSlices(file, noSurvivor);

            // A non-positive size means no length could be learned, so the cache cannot be used.
            if (fileSize <= 0) {
                throw new ProxyCacheException2("Error using file " + file + " invalid fileSize");
            }
            // initSlices adds one whole slice for an existing file, so this is true only on that
            // path.
            boolean completed = noSurvivor && slices.size() > 0;
            notifyLoadState(completed);

            // An unfinished cache reads and writes the .download sibling, while a finished one is
            // opened read-only.
            this.file = completed ? file : new File(file.getParentFile(), file.getName() + DOWNLOAD_SUFFIX);
            this.dataFile = useBuffer ? new BufferedCacheFile(this.file, completed ? "r" : "rw") : new CacheRandomAccessFile(this.file, completed ? "r" : "rw");
        } catch (IOException e) {
            // Reports the exception's class name to the stats listener before wrapping it.
            if (source instanceof HttpUrlSource) {
                PlayStatsCallback listener2 = ((HttpUrlSource) source).getStatsListener();
                if (listener2 != null) {
                    listener2.onWarning(0, e.getClass().getName());
                }
            }
            throw new ProxyCacheException2("Error using file " + file + " as disc cache", e);
        }
    }

    private void notifyProgress(DataSource2 source) {
        if (source instanceof HttpUrlSource) {
            PlayStatsCallback listener = ((HttpUrlSource) source).getStatsListener();
            if (listener != null) {
                listener.onDownloadProgress(-1, -1);
            }
        }
    }

    //初始化分片列表，已完成的文件只有一个完整分片
    private void initSlices(File file, boolean isCompleted) throws ProxyCacheException2 {
        HttpUrlSource source = ((HttpUrlSource) this.source);
        source.setVideoInfo(this.fileBean);
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] initSlicesList file:" + file.getName() + ",isCompleted:" + isCompleted);
        }
        //是否已经完成
        if (!isCompleted) {
            File sliceFile = new File(file.getParentFile(), file.getName() + SLICE_SUFFIX);
            File downloadFile = new File(file.getParentFile(), file.getName() + DOWNLOAD_SUFFIX);
            // Bytes already on disk from an earlier run; 0 when the .download file does not exist.
            int downloadFileLength = (int) downloadFile.length();
            sliceFilePath = sliceFile.getAbsolutePath();
            if (LogUtils.isEnabled) {
                LogUtils.d("[videocache] initSlicesList downloadFileLength:" + downloadFileLength + ",sliceFile[" + sliceFile.getName() + "]:" + sliceFile.exists() + ",downloadFile[" + downloadFile.getName() + "]:" + downloadFile.exists());
            }
            //本地缓存的文件信息
            CacheInfo cacheInfo = null;
            // Saved slice ranges are loaded only when some data exists; otherwise the download
            // starts from scratch.
            if (downloadFileLength > 0) {
                cacheInfo = new CacheInfo();
                cacheInfo.setFileBean(fileBean);
                cacheInfo.setSlices(new ArrayList<FileSlice>());
                //读取缓存的分片信息
                SlicesUtil.loadSlices(sliceFile, cacheInfo);
                slices = cacheInfo.getSlices();
                if (LogUtils.isEnabled) {
                    LogUtils.d("[videocache] SlicesUtil.loadSlices : " + (slices != null && !slices.isEmpty()
                            ? Arrays.toString(this.slices.toArray()) : this.slices));
                }
                FileBean cachedFileBean = cacheInfo.getFileBean();
                if (cachedFileBean != null) {
                    fileBean = cachedFileBean;
                }
            }
            // slices is still null here when there was no partial data to load.
            if (slices == null) {
                slices = new ArrayList<FileSlice>();
            }
            //如果当前Slices有值，且带宽信息为-1（未初始化），默认为0
            if (this.slices.size() > 0) {
                if (fileBean != null && fileBean.getBitrate() == -1) {
                    fileBean.setBitrate(0);
                }
            }
            //如果没有缓存，则现在获取文件的基本信息
            if (this.slices.size() == 0) {
                // With no usable slices, the source length is reset and the content info is
                // fetched again.
                source.resetSourceLength();
                CacheRequest request = ((HttpUrlSource) source).getHeaderInjector();
                // Retries without limit or delay on ProxyCacheSetupException; any other exception
                // propagates out of the constructor.
                while (true) {
                    try {
                        ((HttpUrlSource) source).fetchContentInfo(request.getBufferSize(), true);
                        break;
                    } catch (ProxyCacheSetupException exception) {
                        //一直重试，直到成功
                        if (LogUtils.isEnabled) {
                            LogUtils.e("[videocache] initSlicesList DispatchRetryException -> continue!", exception);
                        }
                    }
                }
            }
            // Read after a possible fetch, so it reflects the source's current length.
            fileSize = this.source.length();
            //如果当前文件长度+已下载文件长度 与缓存记录的长度不一致，则清空所有分片
            if (cacheInfo != null) {
                // The record is saved by complete2 as fileSize plus the .download length. Example:
                // a saved 2000000 with a source length of 1000000 and 1000000 bytes on disk keeps
                // the slices, and any other sum discards them.
                if (fileSize + downloadFileLength != cacheInfo.getFileSize()) {
                    slices.clear();
                }
            }
            //没有分片时删除分片文件
            if (this.slices.size() == 0) {
                if (sliceFile.exists()) {
                    FileUtils2.deleteFile(sliceFile);
                }
            }

        } else {
            // A finished file is one slice running from 0 to its length.
            slices = new ArrayList<>();
            fileSize = (int) file.length();
            slices.add(new FileSlice(0, fileSize));
        }
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] initSlicesList isCompleted=" + isCompleted + ",fileSize=" + fileSize);
        }
        // Sets each slice's limit to the next slice's start, or to fileSize for the last one.
        // Example: starts 0 and 4096 with fileSize 10000 give limits 4096 and 10000.
        for (int i = 0; i < slices.size(); i++) {
            slices.get(i).setLimit(i == slices.size() - 1 ? fileSize : slices.get(i + 1).getStart());
        }
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] initSlicesList:" + Arrays.toString(slices.toArray()));
        }
    }

    private void notifyLoadState(boolean completed) {
        if (source instanceof HttpUrlSource) {
            PlayStatsCallback listener = ((HttpUrlSource) source).getStatsListener();
            if (listener != null) {
                // Reports state 0 when the cache is not complete and holds no slices, and state 2
                // in every other case, along with fileSize.
                int state = !completed && this.slices.size() <= 0 ? 0 : 2;
                listener.onDownloadProgress(fileSize, state);
            }
        }
    }

    /**
     * Deletes both sidecar files derived from the target name; the result reflects only the
     * .download deletion.
     */
    public static boolean deleteCacheFiles(File file) {
        File sliceFile = new File(file.getParentFile(), file.getName() + SLICE_SUFFIX);
        File downloadFile = new File(file.getParentFile(), file.getName() + DOWNLOAD_SUFFIX);
        FileUtils2.deleteFile(sliceFile);
        return FileUtils2.deleteFile(downloadFile);
    }

    /**
     * With several slices, each must end where the next starts and the last must end exactly at
     * fileSize; a lone slice passes when its end reaches or exceeds fileSize. Example: [0,500) and
     * [500,1000) with fileSize 1000 pass, while [0,500) and [600,1000) fail at the gap.
     */
    private boolean isSliceChainComplete(ArrayList<FileSlice> slices) {
        if (fileSize <= 0) {
            return false;
        }
        if (slices == null || slices.isEmpty()) {
            return false;
        }
        FileSlice previous = slices.get(0);
        if (slices.size() > 1) {
            for (int i = 1; i < slices.size(); i++) {
                FileSlice current = slices.get(i);
                if (previous.getEnd() != current.getStart()) {
                    return false;
                }
                if (i == slices.size() - 1) {
                    if (current.getEnd() != fileSize) { //最后一个分片的长度应该对应到文件的总长度
                        return false;
                    }
                }
                previous = current;
            }
        } else {
            return previous.getEnd() >= fileSize;
        }
        return true;
    }

    /**
     * Binary search for the last slice whose start is at or below index; it returns -1 for an
     * empty list or an index before the first start. Example: with starts 0, 1000 and 5000, index
     * 3000 stops at mid 1 because 1000 <= 3000 < 5000.
     */
    private int findSliceIndex(int index) {
        synchronized (lock) {
            if (slices == null || slices.isEmpty()) {
                return -1;
            }
            int lo = 0, hi = slices.size() - 1;
            while (lo <= hi) {
                int mid = (lo + hi) / 2;
                FileSlice slice = slices.get(mid);
                FileSlice nextSlice = mid + 1 < slices.size() ? slices.get(mid + 1) : null;
                if (slice.getStart() <= index && (nextSlice == null || nextSlice.getStart() > index)) {
                    return mid;
                }
                if (index < slice.getStart()) {
                    hi = mid - 1;
                } else {
                    lo = mid + 1;
                }
            }
            return -1;
        }
    }

    private boolean isDownloadFile(File file) {
        return file.getName().endsWith(DOWNLOAD_SUFFIX);
    }

    /**
     * Converts a byte offset to a truncated whole percent of fileSize: 256000 of 1024000 gives 25.
     */
    private int toPercent(int offset) {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) (offset / (float) fileSize * 100);
    }

    private void performComplete2() throws ProxyCacheException2 {
        // Both callers check isCompleted first, so file still carries the .download suffix that is
        // stripped here.
        String completeFileName = file.getName().substring(0, file.getName().length() - DOWNLOAD_SUFFIX.length());
        File completeFile = new File(file.getParentFile(), completeFileName);
        boolean renamed = FileUtils2.moveFile(file, completeFile);
        // If the move fails, file still points at the .download file and the cache stays
        // incomplete.
        if (!renamed) {
            throw new ProxyCacheException2("Error renaming file " + file + " to " + completeFile + " for completion!");
        }
        file = completeFile;
        // The slice record is no longer needed once the file is whole.
        if (!TextUtils.isEmpty(sliceFilePath)) {
            FileUtils2.deleteFile(new File(sliceFilePath));
        }
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] performComplete() new file name : " + file.getName());
        }
        // The old handle was opened on the pre-rename path, possibly writable, so it is closed
        // before the reopen; a close failure is only printed.
        if (dataFile != null && !dataFile.isClosed()) {
            try {
                dataFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            this.dataFile = useBuffer ? new BufferedCacheFile(file, "r") : new CacheRandomAccessFile(file, "r");
        } catch (IOException e1) {
            // When logging is on, looks up the usable space of the parent directory on a pool
            // thread and logs it.
            if (LogUtils.isEnabled) {
                final File checkedFile = file;
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        long space = checkedFile.getParentFile().exists() ? checkedFile.getParentFile().getUsableSpace() : -1;
                        LogUtils.w("[videocache] performComplete() getUsableSpace: " + space + " bytes");
                    }
                });
            }
            throw new ProxyCacheException2("Error opening " + file + " as disc cache", e1);
        }
        // dispatcher is set only by attachDispatcher, which also creates progress, so progress is
        // non-null here.
        if (dispatcher != null) { //完成
            progress.setCompleted(true);
            dispatcher.onAvailable(progress);
        }
    }

    private void stopSlices() {
        synchronized (lock) {
            // Shuts down every slice while holding lock, so no list change interleaves.
            for (int i = 0; i < slices.size(); i++) {
                FileSlice fileSlice = slices.get(i);
                fileSlice.shutdown();
            }
        }
    }

    @Override
    public synchronized int length2() throws ProxyCacheException2 {
        long length;
        try {
            // Reports the length of dataFile, truncated to int.
            length = dataFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException2("Error reading length of file " + file, e);
        }
        return (int) length;
    }

    @Override
    public synchronized int read2(byte[] buffer, long offset, int length) throws ProxyCacheException2 {
        try {
            if (dataFile.isClosed()) {
                // Returns -3 for a closed file instead of throwing.
                return -3;
            }
            lastAccessTime = System.currentTimeMillis();
            dataFile.seek(offset);
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException2(String.format("Error reading %d bytes with offset %d from file[%d bytes] to buffer[%d bytes]", length, offset, length2(), buffer.length), e);
        } finally {
            long diff = System.currentTimeMillis() - lastAccessTime;
            if (readCost > 0) {
                readCost = (readCost + diff) >> 1;
            }
            // After the finally block, readCost holds the elapsed time of this read.
            readCost = diff;
        }
    }

    @Override
    public synchronized boolean appendChunk(FileSlice fileSlice, int offset, byte[] newData, int length) throws ProxyCacheException2 {
        try {
            // Writing into a finished, read-only file is an error rather than a no-op.
            if (isCompleted()) {
                throw new ProxyCacheException2("Error append cache: cache file " + file + " is completed!");
            }
            // A null or stopped slice, like a closed file below, is refused with false rather than
            // an exception.
            if (fileSlice == null || fileSlice.isStopped()) {
                if (LogUtils.isEnabled) {
                    LogUtils.w("[videocache] FileCache append failed ! It's stopped ! fileSlice = " + fileSlice);
                }
                return false;
            }
            if (dataFile.isClosed()) {
                if (LogUtils.isEnabled) {
                    LogUtils.w("[videocache] FileCache append failed ! DataFile.isClosed() !");
                }
                return false;
            }
            lastAccessTime = System.currentTimeMillis();
            // Writes at the absolute offset, so slices can fill the file out of order.
            dataFile.seek(offset);
            dataFile.write(newData, 0, length);
            if (dispatcher != null) {
                // Progress is kept in percent. Example: 1000 bytes at offset 256000 of a
                // 1024000-byte file mark 25 to 25. Listeners are told only when markRange reports
                // a change.
                boolean changed = progress.markRange(toPercent(offset), toPercent(offset + length));
                if (changed) {
                    dispatcher.onAvailable(progress);
                }
            }
            return true;
        } catch (IOException e) {
            throw new ProxyCacheException2(String.format("Error writing %d bytes to %s from buffer with size %d", length, dataFile, newData.length), e);
        } finally {
            long diff = System.currentTimeMillis() - lastAccessTime;
            if (appendCost > 0) {
                appendCost = (appendCost + diff) >> 1;
            }
            appendCost = diff;
        }
    }

    @Override
    public boolean append(byte[] data, int length) {
        // Returns true without writing; bytes reach the file through appendChunk.
        return true;
    }

    /**
     * Finds the slice at or before start and reuses it when start lies within MAX_SLICE_SIZE past
     * its end. Otherwise it inserts an empty slice right after it, bounded by the next slice's
     * start or by fileSize, and caps the found slice's limit at start. Example: a slice ending at
     * 100000 with start 700000 exceeds 100000 + 524288 = 624288, so a new slice is made. The
     * returned slice is set up with the source and this cache.
     */
    public synchronized FileSlice getSlice(int start) {
        if (slices == null) {
            return null;
        }
        synchronized (lock) {
            if (slices == null) {
                return null;
            }
            int reuseIndex = findSliceIndex(start);
            FileSlice reuseSlice = reuseIndex != -1 ? slices.get(reuseIndex) : null;
            // With reuseIndex -1 this picks the first slice, so a start before every slice is
            // bounded by that slice.
            FileSlice nextSlice = reuseIndex + 1 < slices.size() ? slices.get(reuseIndex + 1) : null;
            if (reuseSlice == null || reuseSlice.getEnd() + MAX_SLICE_SIZE < start) { //没有找到相应的Slice
                FileSlice slice = new FileSlice(start, start);
                slice.setLimit(nextSlice == null ? fileSize : nextSlice.getStart()); //设置最大范围
                if (reuseSlice != null) {
                    reuseSlice.setLimit(start); //设置最大范围
                }
                if (slices == null) {
                    slices = new ArrayList<>();
                    slices.add(slice);
                } else {
                    slices.add(reuseIndex + 1, slice);
                }
                reuseSlice = slice;
            }
            reuseSlice.setup(source, this);
            return reuseSlice;
        }
    }

    @Override
    public synchronized void close() throws ProxyCacheException2 {
        // Slices are shut down before complete2 saves or finalizes their ranges. The listener then
        // receives file, which is the final name if complete2 renamed it.
        try {
            LogUtils.w("[videocache] Will Shutdown all slices works !");
            stopSlices();
            //结束时，需要保存未完成的分片数据
            complete2();
            dataFile.close();
            listener.onCacheReleased(file);
        } catch (IOException e) {
            throw new ProxyCacheException2("Error closing file " + file, e);
        }
    }

    @Override
    public synchronized void complete2() throws ProxyCacheException2 {
        boolean completed = isCompleted();
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] complete() completed=" + completed);
        }
        if (completed) { //已完成则直接返回
            return;
        }
        int len;
        ArrayList<FileSlice> slicesCopy = new ArrayList<>();
        String sliceFilePath = this.sliceFilePath;
        int fileSize = this.fileSize;
        // len is the current .download size; it is saved as fileSize + len, the sum that
        // initSlices checks on the next run.
        len = (int) file.length(); //已下载大小
        FileBean fileBeanCopy = fileBean;
        // Copies each start and end under lock so that the chain check and the save work on one
        // snapshot.
        synchronized (lock) { //保存当前的分片
            if (slices == null || slices.isEmpty()) {
                return;
            }
            for (int i = 0; i < slices.size(); i++) {
                FileSlice slice = slices.get(i);
                if (slice == null) {
                    continue;
                }
                FileSlice copy = new FileSlice(slice.getStart(), slice.getEnd());
                slicesCopy.add(copy);
            }
        }
        if (!isSliceChainComplete(slicesCopy)) {
            // 未完成时保存当前分片信息到分片文件
            if (file.length() <= 0) {
                return;
            }
            SlicesUtil.saveSlices(slicesCopy, sliceFilePath, fileSize + len, fileBeanCopy);
        } else {
            performComplete2();
        }
    }

    /**
     * Folds the given slice into each following slice that begins exactly where the run ends,
     * keeping the later object and moving its start back. Example: [0,100), [100,200) and
     * [200,300) merged from the first leave one slice [0,300).
     */
    public void mergeSlice(FileSlice _newSlice) {
        synchronized (lock) {
            int index = slices.indexOf(_newSlice);
            FileSlice newSlice = _newSlice;
            index = index + 1;
            while (index < slices.size()) {
                FileSlice next = slices.get(index);
                if (next.getStart() != newSlice.getEnd()) {
                    break;
                }
                next.setStart(newSlice.getStart());
                // Removing the earlier entry shifts the list left, so index already points at the
                // next candidate.
                slices.remove(index - 1);
                newSlice = next;
            }
        }
    }

    @Override
    public synchronized boolean isCompleted() {
        // Completion comes only from the file name: it is true once the .download suffix is gone.
        return !isDownloadFile(file);
    }

    public void attachDispatcher(CacheListener dispatcher, String mime) {
        // Resets progress for this dispatcher and replays the ranges already on disk.
        this.dispatcher = dispatcher;
        if (progress == null) {
            progress = new CacheMetadata();
        }
        progress.clear();
        progress.setFile(file);
        progress.setMime(mime);
        progress.setCompleted(isCompleted());
        collectProgress(progress);
    }

    public void collectProgress(CacheMetadata metadata) {
        if (fileSize <= 0) {
            return;
        }
        synchronized (lock) {
            boolean changed = false;
            for (int i = 0; i < slices.size(); i++) {
                FileSlice slice = slices.get(i);
                // Empty slices are not marked, but changed is set for every slice, so the
                // dispatcher is notified whenever the list is non-empty.
                if (slice.getStart() < slice.getEnd()) {
                    metadata.markRange(toPercent(slice.getStart()), toPercent(slice.getEnd()));
                }
                changed = true;
            }
            if (changed && dispatcher != null) {
                dispatcher.onAvailable(metadata);
            }
        }
    }

    void notifyCacheReady() {
        if (source instanceof HttpUrlSource) {
            PlayStatsCallback listener = ((HttpUrlSource) source).getStatsListener();
            if (listener != null) {
                // Reports fileSize with state 1 to the stats listener.
                listener.onDownloadProgress(fileSize, 1);
            }
        }
    }

    /**
     * Finalizes as soon as the live slice list forms a full chain. performComplete2 runs after
     * lock is released but still under the instance monitor.
     */
    public synchronized void tryComplete() throws ProxyCacheException2 {
        if (isCompleted()) {
            return;
        }
        synchronized (lock) {
            if (slices == null || slices.isEmpty()) {
                return;
            }
            if (!isSliceChainComplete(slices)) {
                return;
            }
        }
        performComplete2();
    }

    public File getFile() {
        return file;
    }

    public void stopDispatch() {
        // Only the first call has an effect: it calls onStart on the dispatcher, if one is
        // attached.
        if (!stopped) {
            stopped = true;
            if (dispatcher != null) {
                dispatcher.onStart();
            }
        }
    }
}
