/*
 * Downloads one byte range of a source into the shared cache on a background thread, while callers
 * poll read() to learn how many bytes they may consume. setup() must run first, because it
 * supplies the source, the listener that stores chunks and merges slices, and the storage limits.
 * read() moves readPos forward and starts the reader thread when needed. The reader opens
 * connections at end, appends chunks through the listener and moves end forward, and it pauses
 * when it is 500 KB ahead of readPos or has reached limit. Attach and detach calls count requests,
 * and when none remain the reader stops, either at once on a user abort or after a one-second idle
 * delay. Three counted errors make read() throw.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheRequest;
import com.renvozo.openad.ads.reward.module.videocache.library.DataSource2;
import com.renvozo.openad.ads.reward.module.videocache.library.HttpUrlSource;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheException2;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheInterruptedException;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheSetupException;
import com.renvozo.openad.ads.reward.module.videocache.library.TaskQueue;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.PlayerLog;
import com.renvozo.openad.common.util.LogUtils;

import java.io.EOFException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FileSlice {

  // 最大读取范围  500KB
  private static final int MAX_READ_AHEAD = 1024 * 500;

  public static final int END_OF_SOURCE = -1;        // ---> 所有的数据已经读取
  public static final int LENGTH_MISMATCH = -2;        // ---> 读取的文件长度和总共的长度不符
  public static final int NOT_ENOUGH_DATA = -3;        // ---> 数据不够（暂时不够，也有可能是出错）

  /**
   * Only read() moves this, and only forward; the gap from here to end decides isBufferFull.
   */
  private final AtomicInteger readPos = new AtomicInteger(0); // ---> 当前读取位置

  private static final int INITIAL_COUNT = 0;

  private SliceFileCache sliceListener; // ---> 用户下载缓存过程中各种回调

  private DataSource2 source; // ---> 数据源 （HttpUrlSource）
  /**
   * Taken from the source's header injector in setup(); it supplies the connection buffer size and
   * the storage size limit.
   */
  private CacheRequest sliceStorage; // ---> 本地缓存控制

  /**
   * Non-null while a reader thread runs; each reader exit clears it and calls notifyAll on this
   * object, which is what startSourceReader waits for.
   */
  private volatile Thread sourceThread; // ---> 下载线程的句柄

  /**
   * Set in onDownloadError when the last error was a ProxyCacheInterruptedException; read() then
   * throws that type instead of the base exception.
   */
  private boolean needClearCache = false;
  /**
   * requestCount counts every attached request; foregroundRequestCount counts only non-preload
   * ones, and while it is positive read() skips its early return so downloading keeps going ahead.
   */
  private AtomicInteger requestCount = new AtomicInteger(INITIAL_COUNT);  // ---> 请求次数
  private AtomicInteger foregroundRequestCount = new AtomicInteger(0);
  /**
   * -1 means not idle; once set to a timestamp, checkShutdown(false) ends the reader after 1000
   * ms.
   */
  private volatile long idleSince = -1; // ---> 已经空闲了多久
  private static final int SHUTDOWN_DELAY_MS = 1000;

  private final ReentrantLock lock = new ReentrantLock(); // 可重入的互斥锁

  private final Condition waitCondition = lock.newCondition();

  private final AtomicBoolean stopped = new AtomicBoolean(false);

  private static final int MAX_ERROR_COUNT = 3;
  /**
   * Reset to 0 on every read that returns data or zero bytes; shouldStop and read() treat
   * MAX_ERROR_COUNT as final.
   */
  private final AtomicInteger errorCount = new AtomicInteger();

  private int retryCount = 0;

  /**
   * start is the first byte of the slice, end is the exclusive frontier of stored bytes, and limit
   * is the exclusive upper bound given by setLimit.
   */
  private final AtomicInteger start = new AtomicInteger();

  private final AtomicInteger end = new AtomicInteger();

  private final AtomicInteger limit = new AtomicInteger();

  /**
   * limit stays 0 until setLimit is called, so until then any non-negative end makes the slice
   * count as complete and its buffer as full.
   */
  FileSlice(int startPos, int endPos) {
    this.start.set(startPos);
    this.end.set(endPos);
  }

  /**
   * Gate used before starting a reader: too many errors, the storage size limit reached at end, a
   * full buffer, or no attached requests all mean nothing should be downloaded now.
   */
  private boolean shouldStop() {
    if (errorCount.get() >= MAX_ERROR_COUNT) {
      return true;
    }

    if (sliceStorage.isSizeLimitReached(end.get())) {
      return true;
    }

    if (isBufferFull()) {
      return true;
    }
    if (requestCount.get() <= 0) {
      return true;
    }
    return false;
  }

  // called by: read()
  private void startSourceReader() {
    if (shouldStop()) return;
    synchronized (this) {
      if (stopped.get()) {
        LogUtils.w("[videocache] startSourceReader fail ! Stopped !!");
      }

      // Waiting for the old thread to exit first keeps at most one reader per slice. The stop
      // conditions are checked again because they may have changed while waiting.
      if (stopped.get() && sourceThread != null) {
        Thread oldThread = sourceThread;
        try {
          long start = System.currentTimeMillis();
          // wait() releases this monitor; the reader's exit block sets sourceThread to null and
          // calls notifyAll, which ends the loop.
          while (sourceThread == oldThread && oldThread.isAlive()) {
            wait(); // 防止多个线程
          }
          if (LogUtils.isEnabled) {
            LogUtils.w("[videocache]  wait for Read Source Thread stop " + (System.currentTimeMillis() - start));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Clears the handle only if no other thread replaced it during the wait.
        if (sourceThread == oldThread) sourceThread = null;
        if (shouldStop()) {
          return;
        }
      }

      if (sourceThread == null) {
        // stopped must be cleared before the thread starts, since both the reader loop and
        // downloadOneSlice2 return at once while it is set.
        stopped.set(false);

        if (LogUtils.isEnabled) {
          LogUtils.d(this + " [videocache]  start source thread ,end=" + end.get() + ",currentReadPos=" + readPos.get() + ",limit=" + limit.get());
        }
        sourceThread = new Thread(sourceReader, "SourceReader-" + readPos.get());
        sourceThread.start();
      }
    }
  }


  private boolean isBufferFull() {
    return (end.get() - readPos.get()) >= MAX_READ_AHEAD || end.get() >= limit.get();
  }

  /*
       * DataReader
       */
  private Runnable sourceReader = () -> {
    // A source without range support is treated as having no network: onDownloadError counts one
    // error, the slice stops, and waiters are woken before returning.
    HttpUrlSource source = (HttpUrlSource) FileSlice.this.source;
    if (!source.isRangeSupported()) {
      LogUtils.w("readSourceRunnalble ! no network !");

      if (source.getStatsListener() != null) source.getStatsListener().onNetworkUnavailable();

      onDownloadError(null, false);
      stopSlice();
      synchronized (FileSlice.this) {
        sourceThread = null;
        FileSlice.this.notifyAll();
      }
      return;
    }

    // Takes one active slot in the TaskQueue; isCredit records whether this run still holds it, so
    // it is given back exactly once, either when the buffer first fills or at exit.
    TaskQueue.getInstance().changeActiveCount(1);
    boolean isCredit = true;
    retryCount = 0;  // 重试次数置为 0

    while (true) {
      if (stopped.get()) break; // 停止下载

      // Each pass opens a fresh connection at end and reads until it is stopped, reaches the
      // limit, fails to append, or hits end of stream.
      downloadOneSlice2(); // 重点在这个函数里面

      boolean isComplete = checkComplete();
      boolean isShutDown = false;
      boolean isExceedSizeLimit = false;

      // An incomplete slice that is still wanted blocks in waitForWrite while its buffer is full,
      // then loops to reconnect from the new end.
      if (!isComplete) {
        isShutDown = checkShutdown(true);
        if (!isShutDown) {
          isExceedSizeLimit = sliceStorage.isSizeLimitReached(end.get());
          if (!isExceedSizeLimit) {
            if (isCredit && isBufferFull()) {
              TaskQueue.getInstance().changeActiveCount(-1);
              isCredit = false;
            }
            waitForWrite();
            continue;
          }
        }
      }
      boolean shouldStop = isComplete || isShutDown || isExceedSizeLimit;
      if (shouldStop) {
        if (LogUtils.isEnabled) {
          LogUtils.w(Thread.currentThread().getName() + " break !!! checkComplete:" + isComplete + ",checkShutdown:" + isShutDown + ",isExceedSizeLimit:" + isExceedSizeLimit);
        }
        break;
      }
    }
    idleSince = -1;
    if (isCredit)
      TaskQueue.getInstance().changeActiveCount(-1);
    // 判断是否下载完成？
    if (end.get() >= limit.get()) {
      try {
        sliceListener.tryComplete();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Clearing the handle under this monitor and notifying releases a startSourceReader that waits
    // for this thread to end.
    synchronized (FileSlice.this) {
      sourceThread = null;
      FileSlice.this.notifyAll();
    }
  };

  // called by: sourceReader
  private int downloadOneSlice2() {
    if (stopped.get()) return 0;
    String threadNamePrefix = "thread[" + Thread.currentThread().getName();
    HttpUrlSource sourceClient = new HttpUrlSource((HttpUrlSource) source);
    int downloadSize = 0;
    try {
      sliceListener.notifyCacheReady();
      int maxReadSize = sliceStorage.getBufferSize();
      int currentReadPos = end.get();

      if (LogUtils.isEnabled) {
        LogUtils.d(threadNamePrefix + " downloadOneSlice: urlSource.open(" + currentReadPos + "," + maxReadSize + ")");
      }

      sourceClient.open2(currentReadPos, maxReadSize);
      byte[] data = new byte[8192];
      // 每次读取的长度只会减小，不会恢复
      int realReadSize = data.length;
      while (true) {
        if (stopped.get()) break;

        currentReadPos = end.get();
        // Example: limit 100000 and end 95904 leave 4096, so the read asks for 4096 bytes, and
        // storing them makes checkComplete true.
        int downloadLength = limit.get() - currentReadPos;
        if (downloadLength < realReadSize) {
          realReadSize = downloadLength;
        }

        if (realReadSize <= 0) {
          if (LogUtils.isEnabled) {
            LogUtils.w(threadNamePrefix + " downloadOneSlice exit ! readCount error : " + realReadSize);
          }
          break;
        }

        // data 此处持续先走read函数，将得到的数据存到创建好的文件夹中
        int readCount = sourceClient.read(currentReadPos, data, realReadSize);
        if (readCount == -1) {
          // 文件读完
          break;
        }

        // A zero-byte read clears the error count but stores nothing and loops again.
        if (readCount == 0) {
          errorCount.set(0);
        } else {
          // end moves forward only after the listener accepts the chunk, so read() never counts
          // bytes that were not stored.
          if (sliceListener.appendChunk(FileSlice.this, currentReadPos, data, readCount)) {
            end.addAndGet(readCount);
            errorCount.set(0);
            downloadSize += readCount;
            boolean isComplete = checkComplete();
            boolean isShutDown = checkShutdown(false);
            // Reaching the limit, or idling past the delay with no requests, stops the slice here.
            if (isComplete || isShutDown) {
              LogUtils.d(threadNamePrefix + " [videocache]  downloadOneSlice stop() => checkComplete:" + isComplete);
              stopSlice();
              break;
            }
          } else {
            if (LogUtils.isEnabled) {
              LogUtils.w(threadNamePrefix + "[videocache]  downloadOneSlice: fail, Cache Can't Append anything!!!");
            }
            break;
          }
        }
      } // end of while true
      if (LogUtils.isEnabled) {
        LogUtils.d(threadNamePrefix + " downloadOneSlice() loop exit ! downloadSize = " + downloadSize + ", isStopped=" + stopped.get());
      }

      // A pass that was not stopped yet stored nothing reports EOF to the source and stops, so the
      // outer loop exits instead of reconnecting.
      if (!stopped.get() && downloadSize == 0) {
        LogUtils.w("[videocache] Will throw EOF Exception !! downloadSize is 0 , stopped =" + stopped.get());
        sourceClient.reportError(new EOFException(), end.get(), 1);
        stopSlice();
      }
    }
    catch (Throwable throwable) {
      PlayerLog.error(threadNamePrefix + " downloadOneSlice Exception", throwable);
      // Stops only when onDownloadError says so; a ProxyCacheSetupException returns false, and the
      // outer loop then retries with a new connection.
      if(onDownloadError(throwable, sourceClient.isRangeSupported())){
        stopSlice();
      }
    } finally {
      try {
        sourceClient.close();
      } catch (RuntimeException errorOnClose) {
        errorOnClose.printStackTrace();
      } finally {
        if (PlayerLog.isEnabled()) {
          PlayerLog.info(threadNamePrefix + " downloadOneSlice() done ! Total downloadSize is " + downloadSize);
        }
      }
    }
    return downloadSize;
  }

  private void stopSlice() {
    PlayerLog.debug("  FileSlice stop ");
    stopped.set(true);
  }

  /**
   * Blocks the reader while the buffer is full, waking every 500 ms so a stop or idle timeout is
   * seen even without a signal; notifyWriters from read() or shutdown wakes it early.
   */
  private void waitForWrite() {
    if (stopped.get()) return;
    lock.lock();
    try {
      while (!stopped.get() && isBufferFull() && !checkShutdown(false)) {
        waitCondition.await(500, TimeUnit.MILLISECONDS);
      }
    } catch (InterruptedException e) {
      if (LogUtils.isEnabled) {
        LogUtils.e("waitingForWrite", e);
      }
    } finally {
      lock.unlock();
    }
  }

  private void notifyWriters() {
    lock.lock();
    try {
      waitCondition.signalAll();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Clamps end down to limit and asks the listener to merge. It is called both inside the chunk
   * loop and after each pass, so mergeSlice can run twice for one completed slice.
   */
  private synchronized boolean checkComplete() {
    if (end.get() >= limit.get()) {
      end.set(limit.get());
      sliceListener.mergeSlice(this);
      return true;
    }
    return false;
  }

  // return true 需要结束读取线程
  private boolean onDownloadError(Throwable throwable, boolean isNetWorking) {
    if (PlayerLog.isEnabled()) {
      PlayerLog.debug("onDownloadError retryCount " + retryCount + " errorCount " + errorCount + ", start = " + start + " , end " + end + " , canNetWorking " + isNetWorking);
    }
    //是否停止下载
    if (throwable != null) {
      if (PlayerLog.isEnabled()) {
        PlayerLog.warn("onDownloadError: " + readPos + " " + throwable.getMessage());
      }
      if(throwable instanceof ProxyCacheSetupException){
        return false;
      }
      // 是否清理缓存
      needClearCache = throwable instanceof ProxyCacheInterruptedException;
    }

    if (!isNetWorking) {
      if (retryCount >= 0) {
        errorCount.getAndIncrement();
        retryCount = 0;
        return true;
      } else if (start.get() != 0 || end.get() != 0) {
        //中途下载，提前结束
        retryCount++;
        return true;
      }
    }
    errorCount.getAndIncrement();
    return true;
  }

  private void waitForData(int currentReadCursor, int maxReadSize) {
    lock.lock();
    try {
      while (!stopped.get() && !isCompleted() && end.get() < (currentReadCursor + maxReadSize)) {
        waitCondition.await();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    } finally {
      lock.unlock();
    }
  }

  // return false 继续下载，  return true 退出下载线程
  private boolean checkShutdown(boolean force) {
    if (stopped.get()) {
      return true;
    }

    if (requestCount.get() > 0) {
      return false;
    }

    if (force) {
      return true;
    }

    // 延时结束下载线程
    return idleSince > 0 && (System.currentTimeMillis() - idleSince) > SHUTDOWN_DELAY_MS;
  }

  /**
   * return 0 需要等待可用数据 <p>
   * return END_OF_SOURCE 分片已读完，且分片上限与数据源长度不同 <p>
   * return LENGTH_MISMATCH 分片已读完，且分片上限等于数据源长度
   */
  public synchronized int read(int currentReadCursor, int maxReadSize) throws ProxyCacheException2 {
    // Moving readPos forward frees buffer room, so a waiting reader is signalled.
    if (currentReadCursor > readPos.get()) {
      readPos.set(currentReadCursor);
      notifyWriters();
    }

    // With no foreground request, data already present is returned without touching the reader
    // thread; foreground requests always reach startSourceReader unless the size-limit case below
    // applies.
    if (foregroundRequestCount.get() <= 0 && currentReadCursor + maxReadSize <= end.get()) {
      // return count=maxReadSize ，maxReadSize:需要读取的长度
      return maxReadSize;
    }

    // No more will be downloaded once storage hits its size limit, so a partial count is returned:
    // cursor 1000, max 8192 and end 5000 return 4000.
    if (sliceStorage.isSizeLimitReached(end.get()) && currentReadCursor + maxReadSize > end.get() && currentReadCursor < end.get()) {
      // return 实际可读取的长度
      return end.get() - currentReadCursor;
    }

    startSourceReader(); // 启动

    if (currentReadCursor + maxReadSize <= end.get()) {
      // return count=maxReadSize，maxReadSize:需要读取的长度
      return maxReadSize;
    }

    int count;
    if (isCompleted()) {
      if (currentReadCursor >= end.get()) {
        return limit.get() != source.length() ? END_OF_SOURCE : LENGTH_MISMATCH;
      } else {
        count = end.get() - currentReadCursor;
        return count;
      }
    }

    // A stopped slice still serves whatever bytes it already holds.
    if (stopped.get() && currentReadCursor < end.get()) {
      count = end.get() - currentReadCursor;
      return count;
    }

    // Once the error count reaches the maximum, dispatch is stopped on the listener before the
    // exception is thrown.
    if (errorCount.get() >= MAX_ERROR_COUNT) {
      sliceListener.stopDispatch();
      if (needClearCache) {
        throw new ProxyCacheInterruptedException("Error reading source " + errorCount + " times and isNeedClearCache=true");
      } else {
        throw new ProxyCacheException2("Error reading source " + errorCount + " times");
      }
    }

    // 0 表示数据不够，需要等待
    return 0;
  }

  /**
   * The source must be an HttpUrlSource, since it is cast here and in the reader thread.
   */
  public void setup(DataSource2 dataSource, SliceFileCache listener) {
    this.source = dataSource;
    this.sliceListener = listener;
    this.sliceStorage = ((HttpUrlSource) dataSource).getHeaderInjector();
  }

  /**
   * Preloads count toward requestCount only; clearing idleSince cancels a pending idle shutdown.
   */
  public void onRequestAttach(boolean isPreLoad) {
    requestCount.incrementAndGet();
    if (!isPreLoad) {
      foregroundRequestCount.incrementAndGet();
    }
    idleSince = -1;
  }

  /**
   * When the last request leaves, a user abort stops the slice at once; otherwise idleSince starts
   * the 1000 ms grace that checkShutdown measures.
   */
  public void onRequestDetach(boolean isUserAbort, boolean isPreLoad) {
    LogUtils.d("[videocache] onRequestDetach !! shutdownNow=" + isUserAbort + ",isPreLoad=" + isPreLoad + ",requestsCount=" + requestCount.get());
    if (!isPreLoad) {
      foregroundRequestCount.decrementAndGet();
    }
    if (requestCount.decrementAndGet() <= 0) {
      if (isUserAbort) {
        LogUtils.d("[videocache] onRequestDetach !! shutdown !!");
        shutdown();
      } else if (!stopped.get()) {
        idleSince = System.currentTimeMillis();
      }
    }
  }

  public boolean isStopped() {
    return stopped.get();
  }

  public boolean isCompleted() {
    return end.get() >= limit.get();
  }

  public int getStart() {
    return start.get();
  }

  public int getEnd() {
    return end.get();
  }

  @Override
  public String toString() {
    return "{" +
        "start:" + start +
        ",end:" + end +
        ",limit:" + limit +
        ",isStopped:" + stopped +
        '}';
  }

  /**
   * Returns the live counter, so changes made through it change this slice's limit.
   */
  public AtomicInteger getLimit() {
    return limit;
  }

  void setLimit(int limit) {
    this.limit.set(limit);
  }

  void setStart(int start) {
    this.start.set(start);
  }

  /**
   * Sets stopped and wakes waitForWrite; the reader thread and its current pass exit at their next
   * stopped check.
   */
  public void shutdown() {
    if (!stopped.get()) {
      PlayerLog.warn("FileSlice shutdown !!");
      idleSince = -1;
      stopped.set(true);
      notifyWriters();
    }
  }
}
