/*
 * Runs a loopback HTTP server that streams ad videos to the player out of a per-url slice cache,
 * fetching missing parts while requests are served. getProxyUrl gives the player either the
 * finished file's address or a loopback address that carries the encoded source url. The accept
 * thread hands each connection to a pool, where ProxyRequest parses it and the url's shared Client
 * answers it. The clients, listeners and headers maps are keyed by the url with the scheme prefix
 * stripped, and they are shared between callers and pool threads. getClient and releaseClient
 * count the requests on each Client so its writer shuts down when the last one ends, and preloads
 * take the same path with a limiter in place of a socket.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.VideoCodecConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.JavaHttpConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy.DefaultProxyPlayer;
import com.renvozo.openad.ads.reward.module.videocache.library.file.FileCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.file.FileNameGenerator3;
import com.renvozo.openad.ads.reward.module.videocache.library.file.SliceFileCache;
import com.renvozo.openad.ads.reward.module.videocache.library.storage.SourceInfoCacheFactory;
import com.renvozo.openad.common.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local proxy of the reward video cache. It listens on 127.0.0.1 (a free port), maps a video
 * url to http://127.0.0.1:port/<encoded url>, and answers each request from the url's
 * SliceFileCache through a ProxyResponseWriter, which fetches missing slices from the source.
 * A fully cached url is handed out as its file:// address instead.
 */
public class ProxyController {

    /**
     * Binding to the loopback address means only processes on this device can connect to the
     * proxy.
     */
    private static final String PROXY_HOST = "127.0.0.1";

    private final ProxyCacheParams params;
    private final int maxCacheCount;
    private final ServerSocket serverSocket;
    private final int port;
    private final Thread waitConnectionThread;
    /**
     * At most eight connections are served at once, and any further accepted sockets wait in the
     * pool's queue.
     */
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    /**
     * Holds one Client per source url while at least one request or preload uses it; its request
     * count changes only inside the synchronized getClient and releaseClient.
     */
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    /**
     * Listeners may be registered before or after a Client exists, and Client looks the list up on
     * every event; CopyOnWriteArrayList lets events iterate it while callers add or remove.
     */
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Read only when getClient creates a new Client, so headers set or removed later apply to the
     * next Client for that url, not the running one.
     */
    private final Map<String, HashMap<String, String>> headers = new ConcurrentHashMap<>();

    private ProxyController(ProxyCacheParams params, int maxCacheCount) {
        this.params = params;
        this.maxCacheCount = maxCacheCount;
        try {
            InetAddress inetAddress = InetAddress.getByName(PROXY_HOST);
            // Port 0 lets the system choose a free port; the backlog is 8 pending connections.
            this.serverSocket = new ServerSocket(0, 8, inetAddress);
            this.port = serverSocket.getLocalPort();
            waitConnectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForRequest();
                }
            }, "reward-videocache-proxy");
            // Started here, so the proxy accepts connections as soon as the constructor returns.
            waitConnectionThread.start();
        } catch (IOException e) {
            // The controller is never handed out on this path, so the pool is stopped here.
            socketProcessor.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
    }

    /**
     * A url already marked with the proxy scheme, or one that is not http(s), goes to
     * getProxyUrl as it is.
     */
    public boolean isDirectUrl(String url) {
        return url != null && (url.startsWith(VideoCodecConfig.SCHEME + "://") || !url.startsWith("http"));
    }

    public String getProxyUrl(String url) {
        String sourceUrl = toSourceUrl(url);
        // Null, empty and non-http urls come back unchanged after the prefix strip and are never
        // proxied.
        if (TextUtils.isEmpty(sourceUrl) || !sourceUrl.startsWith("http")) {
            return sourceUrl;
        }
        File cacheFile = params.getCacheFile(sourceUrl);
        if (cacheFile.exists()) {
            // Touching the modification time marks the file as recently used, because trimCache
            // deletes the finished files with the oldest times first.
            cacheFile.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cacheFile).toString();
        }
        return String.format("http://%s:%d/%s", PROXY_HOST, port, ProxyCacheUtils.encode(sourceUrl));
    }

    public boolean isCached(String url) {
        String sourceUrl = toSourceUrl(url);
        // Only the finished file counts; a download that exists only as slices reports false.
        return !TextUtils.isEmpty(sourceUrl) && params.getCacheFile(sourceUrl).exists();
    }

    public void preload(PreloadConfig config) {
        if (config == null || TextUtils.isEmpty(config.getUrl())) {
            return;
        }
        // The work runs later in TaskQueue rather than on the caller's thread; the task is given
        // this controller.
        TaskQueue.getInstance().enqueue(new Preloader.PreloadTask(config, this));
    }

    public void setHeaders(String url, HashMap<String, String> header) {
        String sourceUrl = toSourceUrl(url);
        if (header == null) {
            // A null map removes the url's headers, but a Client that is already running keeps the
            // headers it was created with.
            headers.remove(sourceUrl);
        } else {
            headers.put(sourceUrl, header);
        }
    }

    public void registerCacheListener(CacheListener listener, String url) {
        if (listener == null || TextUtils.isEmpty(url)) {
            return;
        }
        String sourceUrl = toSourceUrl(url);
        List<CacheListener> list = listeners.get(sourceUrl);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(sourceUrl, list);
        }
        // The same listener is added at most once per url.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        Client client = clients.get(sourceUrl);
        // If a download for the url is already running, the Client, which forwards onStart and
        // onAvailable to every listener of the url, is passed to its writer again. getClient does
        // the same for a new Client.
        if (client != null) {
            client.writer.handleRequest(client);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The list stays in the map even when its last listener is removed.
        List<CacheListener> list = listeners.get(toSourceUrl(url));
        if (list != null) {
            list.remove(listener);
        }
    }

    public void attachListener(DefaultProxyPlayer player, String url) {
        registerCacheListener(player, url);
    }

    public void detachListener(DefaultProxyPlayer player, String url) {
        unregisterCacheListener(player, url);
    }

    /**
     * A playback error on a url whose cache is complete or partly written drops that cache, so
     * the next play fetches it again.
     */
    public void updateCacheState(String url, boolean isError) {
        if (isError) {
            // A call without an error leaves the cache untouched.
            removeCache(url, true);
        }
    }

    public void removeCache(String url, boolean deleteFiles) {
        String sourceUrl = toSourceUrl(url);
        // The writer is shut down first, so it stops using the files deleted below. Requests still
        // holding the old Client release it later, and releaseClient's identity check keeps them
        // from removing a newer Client for the same url.
        Client client = clients.remove(sourceUrl);
        if (client != null) {
            client.writer.shutdown();
        }
        if (deleteFiles) {
            File file = params.getCacheFile(sourceUrl);
            // Slice bookkeeping files go through SliceFileCache, then the finished file itself is
            // deleted.
            SliceFileCache.deleteCacheFiles(file);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void clearDispatchCache() {
        // Clears the headers of every url at once; Clients that are already running keep their
        // own.
        headers.clear();
    }

    public void shutdown() {
        for (Client client : clients.values()) {
            client.writer.shutdown();
        }
        clients.clear();
        // Interrupting alone does not unblock accept(), so the socket is also closed below. The
        // pending accept then throws, which ends waitForRequest.
        waitConnectionThread.interrupt();
        try {
            if (!serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            LogUtils.w("[videocache] Error shutting down proxy server " + e);
        }
        // shutdownNow interrupts connections still being served and drops those waiting in the
        // queue.
        socketProcessor.shutdownNow();
    }

    int getPort() {
        return port;
    }

    private String toSourceUrl(String url) {
        String prefix = VideoCodecConfig.SCHEME + "://";
        return url != null && url.startsWith(prefix) ? url.substring(prefix.length()) : url;
    }

    private void waitForRequest() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // accept() blocks until a connection arrives or the server socket closes; a close
                // throws IOException, which leaves the loop.
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            }
        } catch (IOException e) {
            if (LogUtils.isEnabled) LogUtils.d("[videocache] proxy stops accepting: " + e);
        }
    }

    private void processSocket(Socket socket) {
        Client client = null;
        try {
            ProxyRequest request = ProxyRequest.read(socket.getInputStream());
            String url = ProxyCacheUtils.decode(request.uri);
            // The decoded path is the source url and the Client key; a path that does not decode
            // to a known url still creates a Client for it.
            client = getClient(url);
            client.writer.respond(request, new SocketResponseOutput(socket));
        } catch (IOException | RuntimeException e) {
            // Errors are only logged. The finally block still drops the request count and closes
            // the socket; client is null if the failure came before getClient, and releaseClient
            // ignores null.
            LogUtils.w("[videocache] Error processing request " + e);
        } finally {
            releaseClient(client);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    void processPreload(PreloadConfig config) throws IOException {
        String url = toSourceUrl(config.getUrl());
        if (config.getHeaders() != null) {
            // Stored before getClient, so a Client created for this preload downloads with the
            // config's headers.
            headers.put(url, config.getHeaders());
        }
        Client client = getClient(url);
        try {
            // The fixed request parses to an empty uri, range start 0 and partial true. The Client
            // is chosen by url rather than by the uri, and the bytes go to a PreloadLimiter built
            // from the config instead of a socket.
            client.writer.respond(new ProxyRequest("GET / HTTP/1.1\nRange: bytes=0-\n"), new PreloadLimiter(config));
        } finally {
            releaseClient(client);
        }
    }

    /**
     * One writer (source + slice cache) per url, shared by the requests that run at the same
     * time; closed when the last one ends.
     */
    private synchronized Client getClient(String url) throws ProxyCacheException2 {
        Client client = clients.get(url);
        if (client == null) {
            CacheRequest cacheRequest = new CacheRequest(false);
            cacheRequest.setHeaders(headers.get(url));
            HttpUrlSource source = new HttpUrlSource(params.context, url, params.diskUsageStrategy, params.progressListener, cacheRequest);
            SliceFileCache cache = new SliceFileCache(params.getCacheFile(url), params.sourceInfoStorage, source, false);
            client = new Client(url, new ProxyResponseWriter(source, cache));
            clients.put(url, client);
            // A Client created after listeners were registered is handed to its writer at once, as
            // registerCacheListener does for a Client that is already running.
            if (listeners.containsKey(url)) {
                client.writer.handleRequest(client);
            }
        }
        // Each successful getClient must be matched by one releaseClient, as processSocket and
        // processPreload do in their finally blocks.
        client.requests++;
        return client;
    }

    private synchronized void releaseClient(Client client) {
        if (client == null) {
            return;
        }
        client.requests--;
        // For example, two players on one url raise the count to 2; when the first ends the count
        // is 1, and when the second ends it is 0 and the writer shuts down. The identity check
        // skips removal if the map now holds a different Client.
        if (client.requests <= 0 && clients.get(client.url) == client) {
            clients.remove(client.url);
            client.writer.shutdown();
        }
    }

    /**
     * Keeps at most maxCacheCount finished videos: the least recently used ones are deleted.
     */
    private void trimCache(File keep) {
        File[] files = params.cacheDirectory.listFiles();
        // listFiles returns null when the directory is missing; a maxCacheCount of zero or less
        // turns trimming off.
        if (files == null || maxCacheCount <= 0) {
            return;
        }
        java.util.List<File> done = new java.util.ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            // Files still being written (".download") and slice bookkeeping (".slice") are never
            // counted or deleted.
            if (file.isFile() && !name.endsWith(".download") && !name.endsWith(".slice")) {
                done.add(file);
            }
        }
        java.util.Collections.sort(done, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // For example, with five finished files and a maximum of 3, the two oldest are deleted. If
        // one of them is keep, it is skipped and not replaced, so four files remain.
        for (int i = 0; i < done.size() - maxCacheCount; i++) {
            if (!done.get(i).equals(keep)) {
                done.get(i).delete();
            }
        }
    }

    /**
     * Bundles a url's writer and its request count; as a CacheListener it forwards writer events
     * to whichever listeners are registered for the url at that moment.
     */
    private final class Client implements CacheListener {
        final String url;
        final ProxyResponseWriter writer;
        int requests;

        Client(String url, ProxyResponseWriter writer) {
            this.url = url;
            this.writer = writer;
        }

        @Override
        public void onStart() {
            // If no list exists for the url, the event is dropped.
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                for (CacheListener listener : list) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onAvailable(CacheMetadata meta) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                for (CacheListener listener : list) {
                    listener.onAvailable(meta);
                }
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;
        /**
         * Defaults to three finished videos kept on disk.
         */
        private int maxCacheCount = 3;

        public Builder(Context context) {
            // The application context is preferred because the controller outlives any single
            // screen.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.cacheRoot = CacheDirectories.getVideoCacheDir(this.context);
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheCount(int count) {
            this.maxCacheCount = count;
            return this;
        }

        public ProxyController build() {
            // The FileCallback is created before the controller exists, so it reaches the
            // controller through this array; releases before the assignment below find null and
            // skip trimming.
            final ProxyController[] holder = new ProxyController[1];
            // A connection factory set on CacheManager takes precedence; otherwise a
            // JavaHttpConnectionFactory is used.
            ConnectionFactory factory = CacheManager.getInstance().getDispatchCallback();
            if (factory == null) {
                factory = new JavaHttpConnectionFactory(context);
            }
            ProxyCacheParams params = new ProxyCacheParams(context, cacheRoot, new FileNameGenerator3(), new FileCallback() {
                @Override
                public void onCacheReleased(File file) {
                    if (holder[0] != null) {
                        holder[0].trimCache(file);
                    }
                }
            }, SourceInfoCacheFactory.create(context), null, factory, false);
            holder[0] = new ProxyController(params, maxCacheCount);
            return holder[0];
        }
    }
}
