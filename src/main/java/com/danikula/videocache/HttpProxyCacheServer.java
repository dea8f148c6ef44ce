/*
 * Runs a loopback HTTP proxy that plays videos while caching them to disk. The constructor binds a
 * server socket and starts a daemon thread that accepts connections and hands each one to a pool
 * of eight workers. Each worker parses the request line and Range header and calls serve, which
 * answers from a complete cache file, continues the partial .download file with fill, or streams
 * from the origin with passThrough. A per-URL lock lets one thread at a time write a video's file,
 * and preload runs fill on one background thread with a byte limit. Finished files are renamed to
 * their final name, listeners are told the progress, and trimCache evicts the oldest files beyond
 * the size cap.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.lib3.OkHttpClientHolder;
import com.danikula.videocache.lib3.UrlUtils;
import com.renvozo.chaos.utils.LogUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The video cache proxy server (HttpProxyCacheServer): a local HTTP server on the loopback that
 * serves a video from its cache file and fills that file from the origin while serving. A fully
 * cached video is handed out as a file URL.
 */
public class HttpProxyCacheServer {

    /**
     * Loopback address: the socket binds only here, so only processes on the device can reach the
     * proxy.
     */
    private static final String PROXY_HOST = "127.0.0.1";
    /**
     * Suffix of the file being filled; the finished file has the bare MD5 name, and trimCache
     * never deletes names ending in this suffix.
     */
    private static final String PARTIAL_SUFFIX = ".download";

    private final File cacheRoot;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final int port;
    /**
     * At most eight client requests are served at once; further connections wait in the pool's
     * queue.
     */
    private final ExecutorService clients = Executors.newFixedThreadPool(8);
    /**
     * One thread, so preloads run one after another in submission order.
     */
    private final ExecutorService preloads = Executors.newSingleThreadExecutor();
    /**
     * Raised when a preload is queued and lowered when its task ends, so getStatus counts both
     * queued and running preloads.
     */
    private final AtomicInteger pendingPreloads = new AtomicInteger();
    /**
     * Listener sets per URL; CopyOnWriteArraySet lets the notify loops iterate a snapshot while
     * other threads add or remove listeners.
     */
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    /**
     * One lock per URL, held by whichever thread is writing that URL's .download file; entries are
     * never removed in this class.
     */
    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Context context, File cacheRoot, long maxCacheSize) throws IOException {
        ContextHolder.setContext(context.getApplicationContext());
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
        cacheRoot.mkdirs();
        // Port 0 lets the system choose a free port, which the next line reads back; up to 8
        // connections may wait to be accepted.
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        port = serverSocket.getLocalPort();
        // Daemon thread, so the accept loop does not keep the process alive; it ends when the
        // socket is closed.
        Thread waitThread = new Thread(this::waitForRequests, "VideoCacheProxy");
        waitThread.setDaemon(true);
        waitThread.start();
    }

    /** Builder of the server: cache folder and largest cache size in bytes. */
    public static class Builder {
        private final Context context;
        private File cacheRoot;
        /**
         * Default cap is 512 MiB, that is 536,870,912 bytes.
         */
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            // Default folder is video-cache under the app's cache directory.
            this.cacheRoot = new File(this.context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            try {
                return new HttpProxyCacheServer(context, cacheRoot, maxCacheSize);
            } catch (IOException e) {
                // A bind failure surfaces as an unchecked exception, so build() needs no throws
                // clause.
                throw new IllegalStateException("Error starting local proxy server", e);
            }
        }
    }

    /** The URL to play: the cache file when the video is fully cached, else the proxy URL. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, UrlUtils.encodeUrl(url));
    }

    /** Whether the video is fully cached. */
    public boolean isCached(String url) {
        // Only the renamed complete file counts; a partial .download file gives false.
        return !TextUtils.isEmpty(url) && cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        if (listener == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A URL's set is created on first registration; adding the same listener twice keeps a
        // single entry.
        Set<CacheListener> set = listeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(url, set);
        }
        set.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        if (url == null) {
            return;
        }
        Set<CacheListener> set = listeners.get(url);
        if (set != null) {
            set.remove(listener);
        }
    }

    /**
     * Removes the listener from every URL's set; sets left empty stay in the map.
     */
    public void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    /** Releases the video: drops its listeners and, when deleteFiles, its cached bytes. */
    public void release(String url, boolean deleteFiles) {
        // Listeners are dropped first, so a fill still running for this URL sends no more
        // progress.
        listeners.remove(url);
        if (deleteFiles) {
            ReentrantLock lock = lockFor(url);
            // Files are deleted only when no fill holds the URL's lock; if one is running, both
            // files stay.
            if (lock.tryLock()) {
                try {
                    cacheFile(url).delete();
                    partialFile(url).delete();
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    public ProxyStatus getStatus() {
        return new ProxyStatus(pendingPreloads.get());
    }

    /** Loads the start of a video (up to the task's byte count) into the cache in the background. */
    public void preload(final PreloadTask task) {
        // Complete or empty URLs are not queued; the cached check is made at submission, not when
        // the task runs.
        if (task == null || TextUtils.isEmpty(task.url) || isCached(task.url)) {
            return;
        }
        pendingPreloads.incrementAndGet();
        preloads.execute(() -> {
            try {
                // A retries value of 0 or below still gives one try.
                int tries = Math.max(1, task.retries);
                for (int i = 0; i < tries; i++) {
                    try {
                        ReentrantLock lock = lockFor(task.url);
                        // If a client request is already filling this URL, the preload ends
                        // without error and without a retry.
                        if (!lock.tryLock()) {
                            return;
                        }
                        try {
                            // Range 0 and no output stream: only the cache file is written,
                            // stopping once it holds maxBytes bytes (-1 means to the end).
                            fill(task.url, 0, null, task.maxBytes);
                        } finally {
                            lock.unlock();
                        }
                        return;
                    } catch (IOException e) {
                        if (LogUtils2.isEnabled()) {
                            LogUtils2.log("preload failed " + e);
                        }
                    }
                }
                // Reached only when every try threw.
                notifyError(task.url);
            } finally {
                // Runs on every exit, including the early returns above.
                pendingPreloads.decrementAndGet();
            }
        });
    }

    /** Stops the server. */
    public void shutdown() {
        try {
            // Closing the socket makes the blocked accept throw, which ends waitForRequests.
            serverSocket.close();
        } catch (IOException ignored) {
        }
        // shutdownNow interrupts running workers and drops queued ones.
        clients.shutdownNow();
        preloads.shutdownNow();
    }

    private void waitForRequests() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                // After shutdown, execute throws RejectedExecutionException, which is caught below
                // and ends the loop.
                clients.execute(() -> processSocket(socket));
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                return;
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            // Only the request line and the Range header are used; the method and other headers
            // are ignored, and one request is served per connection.
            String head = readHead(socket.getInputStream());
            String[] lines = head.split("\r?\n");
            String[] parts = lines[0].split(" ");
            // Rejects a bare "/" path, which carries no URL.
            if (parts.length < 2 || parts[1].length() < 2) {
                return;
            }
            String url = UrlUtils.decodeUrl(parts[1].substring(1));
            long offset = -1;
            for (String line : lines) {
                String lower = line.toLowerCase(Locale.US);
                // Example: "Range: bytes=1000-1999" gives offset 1000; the end is ignored and the
                // reply runs to the end of the file. A suffix range "bytes=-500" has its dash at
                // index 6, fails the check and leaves offset at -1, so a full 200 reply is sent.
                if (lower.startsWith("range:")) {
                    String value = lower.substring(6).trim();
                    if (value.startsWith("bytes=") && value.indexOf('-') > 6) {
                        offset = Long.parseLong(value.substring(6, value.indexOf('-')).trim());
                    }
                }
            }
            // An offset of -1 means no usable Range header, which makes writeHeaders send 200
            // instead of 206.
            serve(url, offset, socket.getOutputStream());
        } catch (IOException | RuntimeException e) {
            if (LogUtils2.isEnabled()) {
                LogUtils2.log("proxy request failed " + e);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads one byte at a time so nothing past the blank line is consumed, and turns each byte
     * straight into a char. Stops at CRLF CRLF, LF LF or the end of the stream.
     */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            int n = sb.length();
            if (n >= 4 && sb.substring(n - 4).equals("\r\n\r\n") || n >= 2 && sb.substring(n - 2).equals("\n\n")) {
                break;
            }
        }
        return sb.toString();
    }

    private void serve(String url, long range, OutputStream out) throws IOException {
        // range keeps -1 for the status choice, while offset clamps it to 0 for byte positions.
        long offset = Math.max(0, range);
        File cached = cacheFile(url);
        if (cached.exists()) {
            long total = cached.length();
            // Served from disk without a Content-Type, since none is stored.
            writeHeaders(out, range, offset, total, "");
            copyFile(cached, offset, out);
            return;
        }
        ReentrantLock lock = lockFor(url);
        // A request that starts past the bytes already downloaded, or one that arrives while
        // another thread fills this URL, is streamed from the origin without caching. Example: the
        // partial file holds 4000 bytes; a request from 10000 goes to passThrough, while one from
        // 3000 gets 3000–3999 from disk and the rest as it downloads.
        if (offset > partialFile(url).length() || !lock.tryLock()) {
            passThrough(url, range, offset, out);
            return;
        }
        try {
            try {
                fill(url, range, out, -1);
            } catch (SourceException e) {
                notifyError(url);
                out.write(("HTTP/1.1 502 Bad Gateway\n\n").getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Continues the cache file from its current length with the origin's bytes. When out is set,
     * the client gets the bytes from range on (the cached part first); limit stops a preload.
     */
    private void fill(String url, long range, OutputStream out, long limit) throws IOException {
        long offset = Math.max(0, range);
        File partial = partialFile(url);
        // A missing partial file has length 0, so the download starts from the beginning.
        long cached = partial.length();
        // A preload whose file already holds limit bytes makes no request.
        if (limit > 0 && cached >= limit) {
            return;
        }
        Request.Builder request = new Request.Builder().url(url).get();
        if (cached > 0) {
            // Resumes where the file ends: with 4000 cached bytes the request asks for
            // bytes=4000-.
            request.header("Range", "bytes=" + cached + "-");
        }
        Response response;
        try {
            response = OkHttpClientHolder.getClient().newCall(request.build()).execute();
        } catch (IOException e) {
            throw new SourceException(e.toString());
        }
        try {
            int code = response.code();
            if (code != 200 && code != 206) {
                throw new SourceException("HTTP " + code);
            }
            ResponseBody body = response.body();
            long length = body == null ? -1 : body.contentLength();
            if (code == 200 && cached > 0) {
                // the origin sent the whole file: start the cache file again
                cached = 0;
            }
            // With a 206 the body is the rest of the file: 4000 cached bytes plus a 6000-byte body
            // give a total of 10000; an unknown body length gives -1.
            long total = length < 0 ? -1 : cached + length;
            String mime = response.header("Content-Type", "");
            try (RandomAccessFile file = new RandomAccessFile(partial, "rw")) {
                // Cuts the file to cached, which empties it when the origin restarted with a 200.
                file.setLength(cached);
                if (out != null) {
                    // Headers and the already cached bytes from offset go out before any new
                    // bytes; copyFile sends nothing if offset is at or past the end of the file.
                    writeHeaders(out, range, offset, total, mime);
                    copyFile(partial, offset, out);
                }
                file.seek(cached);
                InputStream in = body == null ? null : body.byteStream();
                byte[] buffer = new byte[8192];
                int read;
                long written = cached;
                int lastPercent = -1;
                while (in != null && (read = in.read(buffer)) != -1) {
                    file.write(buffer, 0, read);
                    written += read;
                    if (out != null) {
                        // Drops the part of each chunk that lies before offset. Example with
                        // offset 10000 and an empty file: the first 8192-byte chunk covers 0–8191
                        // and is skipped whole; the second covers 8192–16383, skips 1808 bytes and
                        // sends 6384. When copyFile already sent the cached bytes, the difference
                        // is negative and every chunk is sent whole.
                        int skip = (int) Math.max(0, Math.min(read, offset - (written - read)));
                        out.write(buffer, skip, read - skip);
                    }
                    // Listeners hear each change of whole percent; with an unknown total the
                    // percent stays -1, equal to its start value, so progress is only reported at
                    // completion.
                    int percent = total > 0 ? (int) (written * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(url, partial, written, total);
                    }
                    // A preload stops at its limit without renaming, leaving the .download file
                    // for a later fill to resume.
                    if (limit > 0 && written >= limit) {
                        return;
                    }
                }
                if (out != null) {
                    out.flush();
                }
                // Completes when the byte count matches the total or, with an unknown length, when
                // the stream ends; a stream that ends short leaves the partial file for a later
                // resume.
                if (total < 0 || written == total) {
                    // Closed before renaming; the later try-with-resources close then has no
                    // further effect.
                    file.close();
                    File complete = cacheFile(url);
                    if (partial.renameTo(complete)) {
                        notifyProgress(url, complete, written, written);
                        // Only a successful rename leads to the completion report and the cache
                        // trim.
                        trimCache();
                    }
                }
            }
        } finally {
            // Closes the response on every path, including the SourceException thrown for a bad
            // status.
            response.close();
        }
    }

    /** Serves bytes beyond the cached part straight from the origin, without caching them. */
    private void passThrough(String url, long range, long offset, OutputStream out) throws IOException {
        Request.Builder request = new Request.Builder().url(url).get();
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = OkHttpClientHolder.getClient().newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                notifyError(url);
                out.write(("HTTP/1.1 502 Bad Gateway\n\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            long length = body.contentLength();
            // With a 206 the body starts at offset, so total is offset plus the body length; with
            // a 200 the body is the whole file.
            long total = length < 0 ? -1 : (response.code() == 206 ? offset + length : length);
            writeHeaders(out, range, offset, total, response.header("Content-Type", ""));
            InputStream in = body.byteStream();
            // A 200 means the origin ignored the Range, so the first offset bytes are skipped to
            // match the headers already written.
            if (response.code() == 200 && offset > 0) {
                in.skip(offset);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * Example: range 100 and total 1000 give 206 with Content-Length 900 and Content-Range bytes
     * 100-999/1000; range -1 gives 200 with the whole length; an unknown total leaves both length
     * headers out. Omitted headers are passed on as empty strings.
     */
    private static void writeHeaders(OutputStream out, long range, long offset, long total, String mime) throws IOException {
        boolean partial = range >= 0;
        String status = partial ? "HTTP/1.1 206 PARTIAL CONTENT" : "HTTP/1.1 200 OK";
        String length = total >= 0 ? "Content-Length: " + (total - offset) : "";
        String contentRange = partial && total >= 0
                ? String.format(Locale.US, "Content-Range: bytes %d-%d/%d", offset, total - 1, total) : "";
        String type = TextUtils.isEmpty(mime) ? "" : "Content-Type: " + mime;
        out.write(ResponseHeaders.Companion.buildResponseHeaders(status, length, contentRange, type)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void copyFile(File file, long offset, OutputStream out) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // An offset at or past the end of the file sends nothing.
            if (offset >= in.length()) {
                return;
            }
            in.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Listeners run on the thread doing the fill, so a slow listener slows both the download and
     * the client.
     */
    private void notifyProgress(String url, File file, long cached, long total) {
        Set<CacheListener> set = listeners.get(url);
        if (set != null) {
            CacheInfo info = new CacheInfo(file, url, cached, total);
            for (CacheListener listener : set) {
                listener.onCacheAvailable(info);
            }
        }
    }

    private void notifyError(String url) {
        Set<CacheListener> set = listeners.get(url);
        if (set != null) {
            for (CacheListener listener : set) {
                listener.onCacheError();
            }
        }
    }

    /** Deletes the least recently used cache files while the cache is larger than allowed. */
    private void trimCache() {
        // null when the folder is missing or cannot be listed.
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Oldest modified first; getProxyUrl touches files it hands out, so played videos move
        // toward the back.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            long length = f.length();
            // .download files count toward the size but are never deleted, so the loop can end
            // with the size still over the cap.
            if (!f.getName().endsWith(PARTIAL_SUFFIX) && f.delete()) {
                size -= length;
            }
        }
    }

    /**
     * Double-checked creation under the map's monitor gives every thread the same lock for a URL.
     */
    private ReentrantLock lockFor(String url) {
        ReentrantLock lock = locks.get(url);
        if (lock == null) {
            synchronized (locks) {
                lock = locks.get(url);
                if (lock == null) {
                    lock = new ReentrantLock();
                    locks.put(url, lock);
                }
            }
        }
        return lock;
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, md5(url));
    }

    private File partialFile(String url) {
        return new File(cacheRoot, md5(url) + PARTIAL_SUFFIX);
    }

    /**
     * The file name is the 32 lowercase hex characters of the MD5 of the URL's UTF-8 bytes, so
     * each URL maps to one fixed name.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The origin could not be read. */
    private static class SourceException extends IOException {
        /**
         * Separates origin failures from client write errors, so serve answers 502 only for the
         * former.
         */
        SourceException(String message) {
            super(message);
        }
    }
}
