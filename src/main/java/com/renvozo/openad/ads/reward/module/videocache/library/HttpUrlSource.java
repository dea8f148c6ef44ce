/*
 * Reads a remote resource over HTTP in byte ranges and keeps its length and MIME type in a
 * SourceInfo that is written through to a SourceInfoCache. When the CacheRequest holds a
 * dispatcher, each new connection first asks it for a URL, and that dispatch result then supplies
 * timeouts, a speed limit and video metadata. open2 takes a connection pooled by fetchContentInfo
 * or opens a new one that follows redirects, and read pulls bytes from it while checking speed and
 * reporting stats. Failures pass through reportError, which may renew the dispatcher or throw
 * before the caller's own exception.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.openad.ads.reward.module.videocache.library.storage.SourceInfoCache;
import com.renvozo.openad.ads.reward.module.videocache.library.storage.SourceInfoCacheFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.VideoCodecConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.CacheHttpConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.HttpConnection;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.CacheInfo;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.ChaosDispatcher;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.StrategyProvider;
import com.renvozo.openad.common.util.LogUtils;
import result.DispatchResult;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class HttpUrlSource implements DataSource2 {

    /**
     * Bounds the redirect loop in openConnection, which stops once redirectCount reaches this
     * value, so at most six follow-up requests are made.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * The connection that open2 opens or reuses and that close disconnects.
     */
    @Nullable
    private HttpConnection connection;
    /**
     * Buffered stream over connection. It is null before open2 and after close, and read rejects a
     * null stream.
     */
    private InputStream inputStream;
    /**
     * A length of Integer.MIN_VALUE marks the total as unknown; open2 and fetchContentInfo replace
     * this object rather than editing it.
     */
    private SourceInfo sourceInfo;
    private final SourceInfoCache storage;
    private ConnectionFactory connectionFactory;
    private Context context;
    /**
     * Set by resolveRequestUrl whenever a dispatcher exists, and cleared by close and at the end
     * of fetchContentInfo. While set, it drives the timeouts in applyRequestHeaders, the speed
     * check in read and the final steps of reportError.
     */
    private DispatchResult dispatchResult;
    /**
     * Holds a connection saved by fetchContentInfo(…, true), which open2 can take instead of
     * opening a new one.
     */
    private ConnectionReuseManager connectionPool;
    private FileBean videoInfo;
    private PlayStatsCallback statsListener;
    /**
     * Supplies extra request headers and owns the optional dispatcher used by resolveRequestUrl
     * and reportError.
     */
    private CacheRequest headerInjector;

    public HttpUrlSource(Context context, String url) {
        // Delegates with the factory-made info cache, a CacheHttpConnectionFactory and a
        // CacheRequest built with false.
        this(context, url, SourceInfoCacheFactory.createNoOpCache(), new CacheHttpConnectionFactory(context), new CacheRequest(false));
    }

    public HttpUrlSource(Context context, String url, SourceInfoCache cache, ConnectionFactory connectionFactory, CacheRequest headerInjector) {
        this.context = context;
        this.storage = Preconditions2.checkNotNull(cache);
        this.connectionFactory = Preconditions2.checkNotNull(connectionFactory);
        String sourceKey = SourceInfo.buildCacheKey(url);
        // A cached entry supplies the known length and MIME. Otherwise the length starts unknown
        // and the MIME is guessed from the URL.
        SourceInfo sourceInfo = cache.get(sourceKey);
        this.sourceInfo = sourceInfo != null ? sourceInfo : new SourceInfo(sourceKey, url, Integer.MIN_VALUE, ProxyCacheUtils.guessMime(url));
        // The passed url overrides the one in a cached entry, so later requests always start from
        // the caller's URL.
        this.sourceInfo.url = url;
        this.headerInjector = headerInjector;
        // A dispatcher is created here only when the injector reports range support; without one,
        // resolveRequestUrl uses sourceInfo.url as is.
        if (this.headerInjector.isRangeSupported()) {
            headerInjector.createDispatcher(url);
        }
        connectionPool = new ConnectionReuseManager();
    }

    /**
     * Shares sourceInfo, storage, factory, video info, header injector and connection pool with
     * the given source, so a connection pooled by one instance can be taken by the other. Context,
     * dispatch result and stats listener start null, and the listener is looked up again by
     * getStatsListener.
     */
    public HttpUrlSource(HttpUrlSource source) {
        this.sourceInfo = source.sourceInfo;
        this.storage = source.storage;
        this.connectionFactory = source.connectionFactory;
        this.videoInfo = source.videoInfo;
        this.headerInjector = source.getHeaderInjector();
        this.connectionPool = source.getConnectionPool();
    }

    /**
     * Returns the total after '/' in a Content-Range value, so "bytes 0-1/2048" gives 2048. It
     * returns -1 for an empty value, a missing '/', or a total that is not an int, such as "*".
     */
    private int parseContentLength(String range) {
        try {
            if (!TextUtils.isEmpty(range)) {
                int pos = range.indexOf('/');
                if (pos > 0) {
                    return Integer.valueOf(range.substring(pos + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Probes up to 10 times while the length is unknown. Each probe sends Range "bytes=0-1", and
     * any probe that throws ends the method with that exception.
     */
    @Override
    public synchronized int length() throws ProxyCacheException2 {
        int retry = 0;
        while (sourceInfo.length == Integer.MIN_VALUE && retry < 10) {
            fetchContentInfo(1, false);
            retry += 1;
        }

        // Still unknown after the retries, for example because no response had both a numeric
        // Content-Range total and a MIME type.
        if (sourceInfo.length == Integer.MIN_VALUE) {
            throw new ProxyCacheException2("error fetchContentInfo");
        }
        return sourceInfo.length;
    }

    @Override
    public void open2(int offset, int length) throws ProxyCacheException4, ProxyCacheSetupException {
        try {
            // The pooled connection is used only if takeConnection returns one for this offset; a
            // null result falls through to opening a fresh connection.
            boolean isNoConnection = !connectionPool.hasConnection() || ((connection = connectionPool.takeConnection(offset)) == null);

            if (isNoConnection) {
                connection = openConnection(offset, length, getConnectTimeout());
            } else {
                if (LogUtils.isEnabled) {
                    LogUtils.i("[videocache] offset " + offset + " reuse this connection " + connection);
                }
            }
            String mime = connection.getContentType();
            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);

            // Keeps key, url and length but takes the MIME from this response, then writes the new
            // info to storage.
            sourceInfo = new SourceInfo(sourceInfo.cacheKey, sourceInfo.url, sourceInfo.length, mime);
            storage.put(sourceInfo.cacheKey, sourceInfo);

            if (LogUtils.isEnabled) {
                LogUtils.i("[videocache] offset " + offset + " ， sourceInfo = " + sourceInfo);
            }
        } catch (IOException e) {
            LogUtils.e("[videocache] open(" + offset + "," + length + ") IOException ", e);
            // reportError may throw first, either ProxyCacheException4 or the renewal's setup
            // exception, in which case the exception below is never built.
            reportError(e, offset, 0);
            throw new ProxyCacheSetupException("Error opening connection for " + sourceInfo.url + " with offset " + offset, e);
        }
    }

    public void setVideoInfo(FileBean videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Returns normally only when a dispatcher and a dispatch result with a non-negative speed
     * limit both exist. In that case, if the network is up, it hands the dispatcher the error
     * type: 0 from open and probe, 1 from read, forced to 3 for ProxyCacheIOException. Every other
     * path throws.
     */
    public void reportError(Exception e, int offset, int errorType) throws ProxyCacheException4, ProxyCacheSetupException {
        if (LogUtils.isEnabled) {
            LogUtils.e("[videocache]  reportError", e);
        }
        if (e != null && getStatsListener() != null) {
            getStatsListener().onWarning(offset, e.getClass().getName());
        }

        // Without a dispatcher, a ProxyCacheIOException, which openConnection raises for HTTP 403,
        // asks the injector to renew with code 403. A non-null renewal is signalled as a setup
        // exception asking for a retry.
        ChaosDispatcher dispatcher = headerInjector.getDispatcher();
        if (dispatcher == null) {
            if (e instanceof ProxyCacheIOException) {
                if (headerInjector.renewDispatcher(HttpURLConnection.HTTP_FORBIDDEN, sourceInfo.url) != null) {
                    throw new ProxyCacheSetupException("renew success, retry");
                }
            }
        }

        // A null renewal, or any error without dispatch state, ends here as a plain read failure.
        if (dispatcher == null || dispatchResult == null) {
            throw new ProxyCacheException4(String.format("Source Read failed; [%s]", e), e);
        }

        // A negative speed limit marks the dispatch itself as failed.
        if (dispatchResult.getSpeedLimit() < 0) {
            throw new ProxyCacheException4(String.format("Dispatch failed; [%s]", e), e);
        }

        if (connectionFactory.isNetworkAvailable()) {
            if (e instanceof ProxyCacheIOException) {
                errorType = 3;
            }
            dispatcher.getTopQualityIndex(dispatchResult, errorType);
        }
    }

    /**
     * Fills buffer from index 0 with at most bytes bytes; offset is used only for stats and logs.
     * It returns -1 at end of stream, as InputStream.read does.
     */
    @Override
    public int read(int offset, byte[] buffer, int bytes) throws ProxyCacheException2 {
        if (inputStream == null) {
            throw new ProxyCacheException2("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }

        // for statistic
        long start = System.currentTimeMillis();
        try {
            ChaosDispatcher dispatcher = headerInjector.getDispatcher();
            // for dispatcher source speed
            long speedStart = System.currentTimeMillis();
            // Only the blocking read is timed, so duration measures network wait for the speed
            // check and stats.
            int readBytes = inputStream.read(buffer, 0, bytes);
            long duration = System.currentTimeMillis() - speedStart;
            // Speed is checked only for positive reads under a dispatch result with a non-negative
            // limit. If canKeepPlaying rejects the bytes per duration, the read fails even though
            // data arrived.
            if (readBytes > 0 && dispatcher != null && dispatchResult != null && dispatchResult.getSpeedLimit() >= 0) {
                if (!dispatcher.canKeepPlaying(dispatchResult, readBytes, duration)) {
                    throw new ProxyCacheException2("Error reading data from " + sourceInfo.url + ", low network speed!");
                }
            }
            if (getStatsListener() != null && readBytes > 0) {
                getStatsListener().shouldReport(offset, readBytes, duration);
            }
            return readBytes;
        } catch (SocketTimeoutException e) {
            if (LogUtils.isEnabled) {
                LogUtils.e("Read Timeout ! Duration is " + (System.currentTimeMillis() - start) + " !! From position " + offset + " with count "
                        + bytes, e);
            }
            reportError(e, offset, 1);
            throw new ProxyCacheSetupException("Error reading data from " + sourceInfo.url, e);
        } catch (InterruptedIOException e) {
            reportError(e, offset, 1);
            throw new ProxyCacheSetupException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            reportError(e, offset, 1);
            throw new ProxyCacheSetupException("Error reading data from " + sourceInfo.url, e);
        }
    }

    /**
     * Does nothing when no connection is open. The pooled connection is not touched, and
     * inputStream is nulled so a later read fails at once.
     */
    public void close() {
        if (connection != null) {
            if (LogUtils.isEnabled) {
                LogUtils.i("[videocache] HttpUrlSource close the connection " + connection);
            }
            dispatchResult = null;
            try {
                connection.disconnect();
            } catch (NullPointerException | IllegalArgumentException e) {
                LogUtils.w("[videocache] Wait... but why? WTF!? " + e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                inputStream = null;
            }
        }
    }

    /**
     * Probes the source with a range request from 0 to learn the total length from Content-Range
     * and the MIME. With needSaveConnection, the open connection is handed to the pool for a later
     * open2 instead of being read. Otherwise up to readLength+1 bytes are read once and the
     * connection is closed.
     */
    public void fetchContentInfo(int readLength, boolean needSaveConnection) throws ProxyCacheException4, ProxyCacheSetupException {
        HttpConnection urlConnection = null;
        InputStream in = null;
        try {

            urlConnection = openConnection(0, readLength, getConnectTimeout());
            int length = parseContentLength(urlConnection.getHeader("Content-Range"));
            String mime = urlConnection.getContentType();
            if (needSaveConnection) {
                // Only a still-connected 200 or 206 response is pooled.
                if (!urlConnection.isDisconnected() && (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK || urlConnection.getResponseCode() == HttpURLConnection
                        .HTTP_PARTIAL)) {
                    LogUtils.d("[videocache] Save a connection " + urlConnection);
                    connectionPool.replaceConnection(urlConnection);
                } else {
                    LogUtils.w("[videocache] Can't save connection ! " + urlConnection);
                }
            } else {
                if (LogUtils.isEnabled) {
                    LogUtils.d("fetchContentInfo with size " + readLength + " begin ! " + urlConnection);
                }
                in = urlConnection.getInputStream();
                try {
                    byte[] buffer = new byte[readLength + 1];
                    in.read(buffer);
                } catch (IOException e) {
                    if (LogUtils.isEnabled) {
                        LogUtils.e("[videocache] fetchContentInfo resume inputstream error ", e);
                    }
                }
            }
            // Info is updated only when both a positive length and a MIME are known. A plain 200
            // without Content-Range gives -1 and leaves the length unknown.
            if (length > 0 && !TextUtils.isEmpty(mime)) {
                sourceInfo = new SourceInfo(sourceInfo.cacheKey, sourceInfo.url, length, mime);
                this.storage.put(sourceInfo.cacheKey, sourceInfo);
            }
        } catch (Throwable e) {
            // IOExceptions go through reportError, and a 403 ProxyCacheIOException that gets past
            // it becomes a setup exception. Any other throwable is reported as a warning at offset
            // 0 and rethrown by the inner throw, whose catch only matches IOException.
            if (e instanceof IOException) {
                reportError((Exception) e, 0, 0);
                if (e instanceof ProxyCacheIOException) {
                    throw new ProxyCacheSetupException("dispatch retry", e);
                }
            } else {
                if (getStatsListener() != null) {
                    getStatsListener().onWarning(0, e.getClass().getName());
                }

                try {
                    throw e;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // The connection and stream stay open only when saving was requested and the pool
            // holds a connection; in every other case they are closed here.
            dispatchResult = null;
            boolean saveOk = needSaveConnection && connectionPool.hasConnection();
            if (!saveOk) {
                ProxyCacheUtils.closeQuietly(in);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    @NonNull
    private String upgradeToHttps(HttpConnection urlConnection, String url) {
        try {
            String host = Uri.parse(url).getHost();
            // host made of four dot-separated parts
            if (host != null && host.indexOf('.') != -1 && host.split("\\.").length == 4) {
                url = url.replace("http://", "https://");
                urlConnection.disconnect();
            }
        } catch (Throwable e) {
            if (LogUtils.isEnabled) {
                LogUtils.d(String.valueOf(e));
            }
        }
        return url;
    }

    /**
     * Resolves the URL, possibly through dispatch, then opens it with range and timeout headers
     * and follows redirects. It returns the connection only for a 200 or 206 that passes the
     * content-type check; every other outcome disconnects and throws. videoInfo must be set
     * beforehand, because its bitrate is read at the end.
     */
    private HttpConnection openConnection(int offset, int readLength, int timeout) throws IOException, ProxyCacheInterruptedException {
        String url = resolveRequestUrl();
        HttpConnection connection = connectionFactory.createConnection();
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache]  openConnection requestUrl=" + url);
        }
        long start = System.currentTimeMillis();
        connection.open(url);
        applyRequestHeaders(connection, offset, readLength, timeout);
        int responseCode = 0;
        IOException ex = null;
        // A runtime error while reading the status leaves responseCode at 0 and is kept as the
        // IOException thrown later. The stats callback still reports the attempt.
        try {
            responseCode = connection.getResponseCode();
        } catch (RuntimeException e) {
            ex = new IOException(e);
            if (LogUtils.isEnabled) {
                LogUtils.e("[videocache] openConnection IOException ", Arrays.toString(ex.getStackTrace()));
            }
        } finally {
            if (statsListener != null) {
                statsListener.onConnected(url, connection.getInetAddresses(), offset, connection.getHeader("CDN"), responseCode, System.currentTimeMillis() - start);
            }
            if (LogUtils.isEnabled) {
                LogUtils.d("openConnection responseCode=" + responseCode);
                if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    connection.getHeadersDump();
                }
            }
        }

        String realUrl = url;
        // follow Location headers for a bounded number of attempts
        if (responseCode >= 300 && responseCode < 400) {
            // Example: a 302 to A. If A answers 200, realUrl is A. If A answers 302 with no
            // Location, realUrl is A and the 3xx fails below. If A answers 500, A is requested
            // again until redirectCount reaches 5, and then the 500 fails below.
            String location = connection.getHeader("Location");
            for (int redirectCount = 0; ; redirectCount++) {
                if (!TextUtils.isEmpty(location)) {
                    connection.disconnect();
                    connection = connectionFactory.createConnection();
                    connection.open(location);
                    applyRequestHeaders(connection, offset, readLength, timeout);
                    try {
                        responseCode = connection.getResponseCode();
                        LogUtils.d("[videocache] Redirect location " + location + " result: " + responseCode);
                    } catch (Throwable ignored) {
                        // a failed attempt is judged by the previous response code
                    }
                    if (statsListener != null) {
                        statsListener.onConnected(location, connection.getInetAddresses(), offset, connection.getHeader("CDN"), responseCode,
                                System.currentTimeMillis() - start);
                    }
                    if (responseCode >= 300 && responseCode < 400) {
                        String nextLocation = connection.getHeader("Location");
                        if (TextUtils.isEmpty(nextLocation)) {
                            realUrl = location;
                            break;
                        }
                        url = location;
                        location = nextLocation;
                    } else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        realUrl = location;
                        break;
                    } else {
                        url = location;
                    }
                }
                if (redirectCount >= MAX_REDIRECTS) {
                    realUrl = url;
                    break;
                }
            }
        }

        // A 200 or 206 here replaces any earlier status-read exception with the content-type
        // result. A 403 becomes ProxyCacheIOException for reportError's renewal path. Other codes
        // keep the earlier exception or fail with "open failed".
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            ex = checkContentType(realUrl, connection);
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            ex = new ProxyCacheIOException("realUrl=" + realUrl);
        } else if (ex == null) {
            ex = new IOException("open failed");
        }
        if (ex != null) {
            if (!connection.isDisconnected()) {
                connection.disconnect();
            }
            throw ex;
        }

        // When the video info has no bitrate (-1), it takes the dispatch result's file metadata.
        if (videoInfo.getBitrate() == -1) {
            if (dispatchResult != null && dispatchResult.getVideoInfo() != null) {
                videoInfo = new FileBean(dispatchResult.getVideoInfo().getFilename(),
                        dispatchResult.getVideoInfo().getCodec(),
                        dispatchResult.getVideoInfo().getResolution(),
                        dispatchResult.getVideoInfo().getBitrate());
            }
        }
        return connection;
    }

    /**
     * Checks only paths ending in .mp4, which need a Content-Type containing "video". It returns
     * the exception rather than throwing, so openConnection decides when to throw.
     */
    private ProxyCacheUrlException checkContentType(String url, HttpConnection connection) {
        Uri uri = Uri.parse(url);
        String last = uri.getPath();
        if (last != null && last.endsWith(".mp4")) {
            String contentType = connection.getContentType();
            boolean ok = !TextUtils.isEmpty(contentType) && contentType.contains("video");
            if (!ok) {
                connection.disconnect();
                return new ProxyCacheUrlException(String.format("Response file is not video! contentType: [%s] for url: [%s]", contentType, url),
                        contentType);
            }
        }
        return null;
    }

    /**
     * For 301, 302 or 303, it disconnects, reports a retry and returns the Location header with
     * true; otherwise it returns the given url with false. The returned url is null if Location is
     * absent.
     */
    private Pair<String, Boolean> handleRedirect(HttpConnection connection, int responseCode, String url, int offset, int readLength) {
        boolean redirected = responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER;
        if (redirected) {
            String newUrl = connection.getHeader("Location");
            connection.disconnect();
            PlayStatsCallback statsListener = this.statsListener;
            if (statsListener != null) {
                statsListener.onRetry(String.format("%s != %s", url, newUrl));
            }
            url = newUrl;
        }
        return new Pair<>(url, redirected);
    }

    /**
     * With offset 100, readLength 50 and a known length of 1000, the Range is "bytes=100-150". The
     * end is left off, giving "bytes=100-", when readLength is 0 or offset+readLength reaches the
     * known length. Positive dispatch timeouts override the strategy read timeout and the passed
     * connect timeout.
     */
    private void applyRequestHeaders(HttpConnection connection, int offset, int readLength, int timeout) {
        if (offset >= 0) {
            String value = "bytes=" + offset + "-";
            if (readLength > 0 && (sourceInfo.length == Integer.MIN_VALUE || offset + readLength < sourceInfo.length)) {
                value += (offset + readLength);
            }
            connection.setHeader("Range", value);
            if (LogUtils.isEnabled) {
                LogUtils.d("[videocache] Open connection range " + value);
            }
        }
        if (headerInjector.getHeaders() != null) {
            connection.setHeaders(headerInjector.getHeaders());
        }
        int timeoutConfig = getReadTimeout();
        if (dispatchResult != null && dispatchResult.getReadTimeout() > 0) {
            timeoutConfig = dispatchResult.getReadTimeout();
        }
        if (timeoutConfig > 0) {
            connection.setReadTimeout(timeoutConfig);
        }

        if (dispatchResult != null && dispatchResult.getConnectTimeout() > 0) {
            timeout = dispatchResult.getConnectTimeout();
        }
        if (timeout > 0) {
            connection.setConnectTimeout(timeout);
        }
    }

    /**
     * Without a dispatcher this is sourceInfo.url. With one, every call dispatches again and
     * stores the result in dispatchResult, so each new connection may use a different URL.
     */
    private String resolveRequestUrl() throws ProxyCacheException4 {
        String url = sourceInfo.url;
        ChaosDispatcher dispatcher = headerInjector.getDispatcher();
        PlayStatsCallback statsListener = getStatsListener();
        if (dispatcher != null) {
            // Redispatch stays off unless the H.265 failure case below turns it back on.
            dispatcher.setRedispatchEnabled(false);
            String codec = videoInfo.getCodec();
            dispatchResult = dispatcher.dispatch(connectionFactory, statsListener, videoInfo);
            url = dispatchResult.getUrl();
            if (statsListener instanceof CacheInfo) {
                ((CacheInfo) statsListener).setResolvedUrl(url);
            }
            if (url == null) {
                if (dispatcher.isDispatchFailed()) {
                    // allow a redispatch for H.265 sources whose url does not already name H265
                    if (VideoCodecConfig.isH265(codec) && !TextUtils.isEmpty(sourceInfo.url) && !sourceInfo.url.contains("H265")) {
                        dispatcher.setRedispatchEnabled(true);
                    }
                }
                // A null dispatched URL always aborts the open, whether or not redispatch was
                // enabled.
                throw new ProxyCacheInterruptedException("url is null , dispatch failed");
            }
        }
        return url;
    }

    /**
     * Uses the strategy's connect timeout, or 3000 when that is not positive.
     */
    private int getConnectTimeout() {
        int ct = (int) StrategyProvider.getStrategy().getConnectTimeout(false, 0);
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] getDefaultConnectTimeOut ConnectTimeout " + ct);
        }
        return ct > 0 ? ct : 3000;
    }

    /**
     * Uses the strategy's socket timeout, or 5000 when that is not positive.
     */
    private int getReadTimeout() {
        int rt = (int) StrategyProvider.getStrategy().getSocketTimeout(false, 0);
        return rt > 0 ? rt : 5000;
    }

    public Context getContext() {
        return context;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }


    /**
     * Probes once only when the MIME is empty. It can still return an empty MIME if the probe did
     * not produce both a length and a MIME.
     */
    public synchronized String getMime() throws ProxyCacheException4, ProxyCacheSetupException {
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchContentInfo(1, false);
        }
        return sourceInfo.mime;
    }


    public String getUrl() {
        return sourceInfo.url;
    }


    /**
     * Answers from the connection factory's network availability.
     */
    public boolean isRangeSupported() {
        return connectionFactory.isNetworkAvailable();
    }

    /**
     * Looked up from CacheManager by url on first use and then kept; callers null-check the
     * result.
     */
    public PlayStatsCallback getStatsListener() {
        if (statsListener == null) {
            statsListener = CacheManager.getInstance().getSession(sourceInfo.url);
        }
        return statsListener;
    }

    /**
     * Edits the shared SourceInfo in place, so copies made by the copy constructor see the reset
     * too. It also drops the stored entry, so the next length() probes the server again.
     */
    public void resetSourceLength() {
        if (LogUtils.isEnabled) {
            LogUtils.d("[videocache] Reset source info Length " + sourceInfo.length);
        }
        if (sourceInfo.length != Integer.MIN_VALUE) {
            sourceInfo.length = Integer.MIN_VALUE;
            storage.remove(sourceInfo.cacheKey);
        }
    }

    public CacheRequest getHeaderInjector() {
        return headerInjector;
    }

    public ConnectionReuseManager getConnectionPool() {
        return connectionPool;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{" + "sourceInfo='" + sourceInfo + "}";
    }
}
