/*
 * Holds the playback strategy (codec, speed rate, mode, timeouts, buffer and pre-download sizes)
 * and picks which video variant to play. init installs the strategy cached in SharedPreferences,
 * then starts a background request that sends device and codec query parameters. A response that
 * parses fully replaces the volatile config and is written back to the cache; any failure keeps
 * the old config. Network getters choose one of four NetworkConfig slots from the network quality
 * and from whether the current hour falls in the high slot's time range. chooseBestFile drops
 * unsupported codecs, then runs an ordered filter chain in which the first filter returning true
 * supplies the result.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.VideoCodecConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.HttpHelper;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.JavaHttpConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.CodecSupport;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.HttpResponse;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.DeviceInfo;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.PlayerLog;
import com.renvozo.openad.common.util.LogUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyImpl implements VideoStrategy {

    /**
     * Fixed timeouts in milliseconds for the strategy request itself, separate from the timeouts
     * the strategy delivers.
     */
    private static final int CONNECT_TIMEOUT = 3 * 1000;
    private static final int SOCKET_TIMEOUT = 5 * 1000;

    private final static int DEFAULT_STRATEGY_MODE = 1;  // 默认策略
    private final static int DEFAULT_SPEED_RATE = 1;     // 分配因子
    private static final String TAG = "StrategyImpl";

    /**
     * Replaced wholesale by the request task on a worker thread, and volatile makes the new object
     * visible to readers. Methods that need several fields should read it once, as chooseBestFile
     * does. It holds StrategyConfig defaults until init or a response supplies a strategy.
     */
    private volatile StrategyConfig config = new StrategyConfig();

    /**
     * SharedPreferences file and key holding the raw JSON of the last strategy response that
     * parsed successfully.
     */
    private static final String SP_NAME = "__sp_name_chaos_strategy__";
    private static final String SP_KEY_STRATEGY = "SP_KEY_STRATEGY_RESPONSE";

    /**
     * Application context set by init and null until then, which is how isPreparedReady and
     * updateStrategy detect an instance that has not been initialised.
     */
    private Context context;
    /**
     * Last A/B codes seen; sent as the ab_codes query parameter and compared by updateAbCodes to
     * decide whether a new request is due.
     */
    private String abCodes = "";
    private int[] supportedCodecs = null;

    /**
     * Built lazily by getFilters; the list order is the evaluation order.
     */
    private LinkedList<FileFilter> filters;

    @Override
    public FileBean chooseBestFile(int speedKbs, int h265Retry, int[] codecLimits, FileBean[] fileBeans) {
        // A single read of the volatile field, so the whole selection uses one strategy even if
        // the request task swaps it meanwhile.
        StrategyConfig strategy = config;

        return selectBestFile(speedKbs, h265Retry, strategy, codecLimits, fileBeans);
    }

    /**
     * One step of the selection chain, which may remove or reorder entries in place. Returning
     * true ends the chain and makes the current list the result; false passes the list to the next
     * step. h265CodecRequested is true only when H265 is allowed and at least one H265 variant
     * survived codec filtering.
     */
    private interface FileFilter {
        boolean applyFilter(LinkedList<FileBean> fileBeans, long speed, StrategyConfig config, boolean h265CodecRequested);
    }

    /**
     * Order matters: 1080 removal always runs and never ends the chain, the no-speed fast-mode
     * rule and the H264 cap rule may end it, and SortByBitrate, placed last, always returns true,
     * so the chain ends there whenever it is reached.
     */
    private synchronized List<FileFilter> getFilters() {
        if (filters == null) {
            filters = new LinkedList<>();
            filters.add(new Resolution1080Filter());
            filters.add(new SortByCodec());
            filters.add(new H264OnlyFilter());
            filters.add(new SortByBitrate());
        }
        return filters;
    }

    /**
     * Picks the caller's limit for a codec: index 1 for H264 and index 0 for every other codec. A
     * null array, or one shorter than two, gives 0. Callers allow a codec only when its limit is
     * below 1, so {0, 1} allows H265 and excludes H264.
     */
    private int selectCodecLimit(int[] limits, String codec) {
        if (limits == null || limits.length < 2) {    // 限制码率错误
            return 0;
        }

        if ("H264".equals(codec)) {
            return limits[1];
        } else {
            return limits[0];
        }
    }

    /**
     * Starts from a fresh NetworkConfig so every missing key keeps its default. An unknown
     * RetryStrategy such as 7 falls back to fixed, so parsed data only ever carries the three
     * known modes.
     */
    private static StrategyConfig.NetworkConfig parseNetworkConfig(JSONObject object) {
        StrategyConfig.NetworkConfig config = new StrategyConfig.NetworkConfig();

        config.bufferFrames = object.optInt("BufferFrames", config.bufferFrames);
        config.bytesDownloadOnce = object.optLong("BytesDownloadOnce", config.bytesDownloadOnce);
        config.connectTimeout = object.optLong("ConnectTimeout", config.connectTimeout);
        config.socketTimeout = object.optLong("SocketTimeout", config.socketTimeout);
        config.retry = object.optInt("Retry", config.retry);
        config.retryStrategy = object.optInt("RetryStrategy", config.retryStrategy);
        config.timeRange = object.optString("TimeRange", config.timeRange);

        if (config.retryStrategy != StrategyConfig.NetworkConfig.RETRY_EXPONENTIAL
                && config.retryStrategy != StrategyConfig.NetworkConfig.RETRY_LINEAR
                && config.retryStrategy != StrategyConfig.NetworkConfig.RETRY_FIXED) {
            config.retryStrategy = StrategyConfig.NetworkConfig.RETRY_FIXED;
        }

        config.preDownloadBytes = object.optLong("PreDownloadBytes", config.preDownloadBytes);
        config.preDownloadQueue = object.optInt("PreDownloadQueue", config.preDownloadQueue);
        config.preDownloadTimeout = object.optLong("PreDownloadTimeout", config.preDownloadTimeout);

        return config;
    }

    /**
     * isOnTime selects the high pair and isNetHigh selects the plain slot over the normal one:
     * (true, true) gives highNetwork, and (false, false) gives defaultNormalNetwork.
     */
    private StrategyConfig.NetworkConfig pickNetworkConfig(boolean isNetHigh, boolean isOnTime) {
        if (isOnTime) {
            return isNetHigh ? config.highNetwork : config.highNormalNetwork;
        } else {
            return isNetHigh ? config.defaultNetwork : config.defaultNormalNetwork;
        }
    }

    /**
     * An absent entry reads as empty, which parseStrategy turns into null, so init keeps the
     * built-in defaults. updateCache is false because the value already came from the cache.
     */
    private static StrategyConfig loadCachedStrategy(Context context) {
        if (LogUtils.isEnabled) {
            LogUtils.d(TAG, "====== load strategy from cache");
        }

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String response = sp.getString(SP_KEY_STRATEGY, "");

        return parseStrategy(context, response, false);
    }

    /**
     * Matches the codec ignoring case and keeps the highest bitrate. The first of equal bitrates
     * wins, and null means no variant has that codec.
     */
    private FileBean findBestByCodec(List<FileBean> fileBeans, String codecName) {
        FileBean bestBean = null;
        for (FileBean bean : fileBeans) {
            if (codecName.equalsIgnoreCase(bean.getCodec())
                    && (null == bestBean || bean.getBitrate() > bestBean.getBitrate())) {
                bestBean = bean;
            }
        }
        return bestBean;
    }

    /**
     * Parameter order follows HashMap iteration and is unspecified. Values are encoded with the
     * one-argument URLEncoder.encode, and keys are appended as given. Example: path p with {app=x}
     * yields p?app=x.
     */
    private String buildUrl(String urlPath, Map<String, String> requestParams) {
        StringBuilder queries = new StringBuilder(urlPath);
        if (requestParams != null && requestParams.size() > 0) {
            queries.append("?");
            boolean isFirst = true;
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                if (!isFirst) {
                    queries.append("&");
                }
                try {
                    isFirst = false;
                    queries.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
                } catch (Throwable t) {
                    //ignore
                }
            }
        }
        String fullUrl = queries.toString();

        if (LogUtils.isEnabled) {
            LogUtils.d(TAG, "Strategy full url: " + fullUrl);
        }

        return fullUrl;
    }

    /**
     * Returns null for null or empty input, otherwise a new list in input order. H265 variants are
     * kept only when isSupportH265 is set, and each one kept increments h265Count. Every other
     * codec is kept only when isSupportH264AndOK is set.
     */
    private LinkedList<FileBean> filterByCodec(FileBean[] fileBeans, boolean isSupportH265, boolean isSupportH264AndOK, AtomicInteger h265Count) {
        LinkedList<FileBean> results = new LinkedList<>();

        if (null == fileBeans || fileBeans.length == 0) {
            return null;
        }

        for (FileBean fileBean : fileBeans) {
            if (VideoCodecConfig.isH265(fileBean.getCodec())) {
                if (!isSupportH265) {
                    continue;
                } else {
                    h265Count.getAndIncrement();
                }
            } else if (!isSupportH264AndOK) {
                continue;
            }
            results.add(fileBean);
        }
        return results;
    }

    private static void saveToCache(Context context, String response) {
        if (LogUtils.isEnabled) {
            LogUtils.d(TAG, "====== save strategy to cache");
        }

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously and reports no failure.
        sp.edit().putString(SP_KEY_STRATEGY, response).apply();
    }

    /**
     * Fire-and-forget: the task applies its result to config inside doInBackground. A failure to
     * schedule is only logged, and the current config stays.
     */
    private void requestStrategy(ConnectionFactory provider, boolean isTest) {
        AsyncTask<String, Integer, String> requestTask = new StrategyRequestTask(provider);
        String url = VideoCodecConfig.getStrategyUrl(isTest);

        try {
            // Below API 11, execute is used. From 11 on, the thread pool executor lets this
            // request run alongside other AsyncTasks instead of queuing on the serial executor.
            if (Build.VERSION.SDK_INT < 11) {
                requestTask.execute(url);
            } else {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        } catch (Throwable t) {
            if (LogUtils.isEnabled) {
                LogUtils.e(TAG, "Put request task into task fail.", t);
            }
        }
    }

    /**
     * The literal string "null" is ignored and leaves the stored codes unchanged. Otherwise the
     * new value is always stored. The result is true only when at least one side is non-empty and
     * the two differ ignoring case, or the old value is null: "" to "b" gives true, "a" to "A"
     * gives false, and "" to "" gives false.
     */
    private boolean updateAbCodes(String abCodes) {
        if ("null".equals(abCodes)) {
            return false;
        }

        boolean isUpdatedAbCodes = !TextUtils.isEmpty(this.abCodes)
                || !TextUtils.isEmpty(abCodes) ? (null == this.abCodes ? true
                : !this.abCodes.equalsIgnoreCase(abCodes)) : false;

        this.abCodes = abCodes;
        return isUpdatedAbCodes;
    }

    private boolean containsString(String[] strings, String string) {
        boolean result = false;

        if (string != null && strings != null && strings.length > 0) {
            for (String s : strings) {
                if (string.equals(s)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Static so the cache loader can use it without an instance. SpeedRate, Strategy and
     * VideoCoding are required: getInt and getString throw when they are missing or mistyped, the
     * catch logs the error and null is returned, so a partial response never reaches config or the
     * cache.
     */
    private static StrategyConfig parseStrategy(Context context, String response, boolean updateCache) {
        if (response == null || response.isEmpty()) {
            return null;
        }

        try {
            if (LogUtils.isEnabled) {
                LogUtils.d(TAG, "strategy response: " + response);
            }

            StrategyConfig oneConfig = new StrategyConfig();

            JSONObject root = new JSONObject(response);

            oneConfig.speedRate = root.getInt("SpeedRate");
            // Values below 1 become 1; SortByBitrate divides the speed by this rate, so zero must
            // never get through.
            if (oneConfig.speedRate < 1) {
                oneConfig.speedRate = DEFAULT_SPEED_RATE;
            }

            oneConfig.strategyMode = root.getInt("Strategy");
            // Any mode other than fast (1) or default (0) falls back to default.
            if (oneConfig.strategyMode != StrategyConfig.MODE_FAST && oneConfig.strategyMode != StrategyConfig.MODE_DEFAULT) {
                oneConfig.strategyMode = StrategyConfig.MODE_DEFAULT;
            }

            oneConfig.videoCodec = root.getString("VideoCoding");
            if (TextUtils.isEmpty(oneConfig.videoCodec)) {
                oneConfig.videoCodec = "H264";
            }

            // A missing H265Retry becomes 0 here, unlike the class default of 5, so a single
            // reported H265 failure then disables H265 in selectBestFile.
            oneConfig.h265Retry = root.optInt("H265Retry");
            oneConfig.h264HardDecoding = root.optBoolean("H264HardDecoding", false);
            oneConfig.h265HardDecoding = root.optBoolean("H265HardDecoding", false);

            JSONArray arrayH264Codecs = root.optJSONArray("AvailableH264Codec");
            JSONArray arrayH265Codecs = root.optJSONArray("AvailableH265Codec");

            // Only the first listed codec name is kept. A missing or empty list forces hard
            // decoding off even if the flag said true.
            if (arrayH264Codecs != null && arrayH264Codecs.length() > 0) {
                oneConfig.h264HardCodec = arrayH264Codecs.optString(0);
            } else {
                oneConfig.h264HardDecoding = false;
            }

            if (arrayH265Codecs != null && arrayH265Codecs.length() > 0) {
                oneConfig.h265HardCodec = arrayH265Codecs.optString(0);
            } else {
                oneConfig.h265HardDecoding = false;
            }

            // Without ChaosNetwork, the class defaults of 1200 and 1000 ms remain.
            JSONObject chaosConfig = root.optJSONObject("ChaosNetwork");
            if (chaosConfig != null) {
                oneConfig.chaosConnectTimeout = chaosConfig.optLong("ConnectTimeout", oneConfig.chaosConnectTimeout);
                oneConfig.chaosSocketTimeout = chaosConfig.optLong("SocketTimeout", oneConfig.chaosSocketTimeout);
            }

            // Each of the four slots is optional on its own. A missing slot keeps its constructor
            // default, where the normal slots use 3000/5000 ms timeouts.
            JSONObject networkConfig = root.optJSONObject("Network");
            if (networkConfig != null) {
                JSONObject defaultNetwork = networkConfig.optJSONObject("default");
                if (defaultNetwork != null) {
                    oneConfig.defaultNetwork = parseNetworkConfig(defaultNetwork);
                }
                JSONObject highNetwork = networkConfig.optJSONObject("high");
                if (highNetwork != null) {
                    oneConfig.highNetwork = parseNetworkConfig(highNetwork);
                }
                JSONObject defaultNormalNetwork = networkConfig.optJSONObject("default-normal");
                if (defaultNormalNetwork != null) {
                    oneConfig.defaultNormalNetwork = parseNetworkConfig(defaultNormalNetwork);
                }
                JSONObject highNormalNetwork = networkConfig.optJSONObject("high-normal");
                if (highNormalNetwork != null) {
                    oneConfig.highNormalNetwork = parseNetworkConfig(highNormalNetwork);
                }
            }
            // Reached only after every field has parsed, so only complete responses are persisted.
            if (updateCache) {
                saveToCache(context, response);
            }

            return oneConfig;
        } catch (Throwable t) {
            if (LogUtils.isEnabled) {
                LogUtils.e(TAG, "Parse strategy error!", t);
            }
        }
        return null;
    }

    /**
     * Resolves the active slot for each call. The time check is redone every time, so the choice
     * can change as the hour passes.
     */
    private StrategyConfig.NetworkConfig getNetworkConfig(boolean isNetHigh) {
        return pickNetworkConfig(isNetHigh, isInCurrentTimeRange(isNetHigh));
    }

    /**
     * The time window always comes from the high slot of the requested quality and is compared
     * with the hour 0 to 23 from the device clock. Example: with highNetwork.timeRange "18-22",
     * 20:00 gives highNetwork and 23:00 gives defaultNetwork.
     */
    private boolean isInCurrentTimeRange(boolean isNetHigh) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return pickNetworkConfig(isNetHigh, true).isInTimeRange(hour);
    }

    @Override
    public int getBufferFrames(boolean isNetHigh) {
        return getNetworkConfig(isNetHigh).bufferFrames;
    }

    /**
     * The base socket timeout is scaled by the retry policy and clamped by adjustTimeout;
     * retryCount 0 returns the base unchanged.
     */
    @Override
    public long getSocketTimeout(boolean isNetHigh, int retryCount) {
        StrategyConfig.NetworkConfig networkConfig = getNetworkConfig(isNetHigh);
        return adjustTimeout(networkConfig, networkConfig.socketTimeout, retryCount);
    }

    @Override
    public String getVideoCodec() {
        return config.videoCodec;
    }

    /**
     * updateAbCodes runs first and always stores the new codes, even when forceRequest is false. A
     * request is made only when the codes changed, forceRequest is set and init has run.
     */
    @Override
    public void updateStrategy(String abCodes, boolean forceRequest, ConnectionFactory provider,
                               boolean localTest) {
        if (updateAbCodes(abCodes) && forceRequest) {
            if (context != null) {
                requestStrategy(provider, localTest);
            }
        }
    }

    /**
     * Default values read the high-quality side, still subject to the time-range choice.
     */
    @Override
    public int getDefaultBufferFrames() {
        return getBufferFrames(true);
    }

    @Override
    public long getBytesDownloadOnce(boolean isNetHigh) {
        return getNetworkConfig(isNetHigh).bytesDownloadOnce;
    }

    @Override
    public long getDefaultBytesDownloadOnce() {
        return getBytesDownloadOnce(true);
    }

    /**
     * Order matters: the cached strategy is installed first so getters serve it while the request
     * runs, and the A/B codes are stored before the request so buildRequestParams sends them. The
     * change flag from updateAbCodes is ignored here because a request is made anyway.
     */
    @Override
    public void init(Context context, ConnectionFactory httpConnectFactory, boolean isTest,
                     String abCodes) {
        this.context = context.getApplicationContext();
        this.supportedCodecs = DeviceInfo.getSupportedCodecs(context);

        StrategyConfig strategyConfig = loadCachedStrategy(this.context);
        if (null != strategyConfig) {
            this.config = strategyConfig;
        }

        updateAbCodes(abCodes);//init
        requestStrategy(httpConnectFactory, isTest);
    }

    @Override
    public boolean isPreparedReady() {
        return context != null;
    }

    @Override
    public boolean isUnpreparedReady() {
        // Requires both init and a fast-mode strategy, so the answer may change once a response
        // arrives.
        return context != null && config.isFastMode();
    }

    @Override
    public int getRetry() {
        // The retry count and the pre-download bytes, timeout and queue all come from the
        // high-quality side.
        return getNetworkConfig(true).retry;
    }

    @Override
    public long getConnectTimeout(boolean isNetHigh, int retryCount) {
        StrategyConfig.NetworkConfig networkConfig = getNetworkConfig(isNetHigh);
        return adjustTimeout(networkConfig, networkConfig.connectTimeout, retryCount);
    }

    @Override
    public boolean isH264HardDecodingSupported() {
        return config.h264HardDecoding;
    }

    @Override
    public boolean isH265HardDecodingSupported() {
        return config.h265HardDecoding;
    }

    @Override
    public String getH264HardCodec() {
        return config.h264HardCodec;
    }

    @Override
    public String getH265HardCodec() {
        return config.h265HardCodec;
    }

    @Override
    public long getPreDownloadBytes() {
        return getNetworkConfig(true).preDownloadBytes;
    }

    @Override
    public long getPreDownloadTimeout() {
        return getNetworkConfig(true).preDownloadTimeout;
    }

    @Override
    public int getPreDownloadQueue() {
        return getNetworkConfig(true).preDownloadQueue;
    }

    @Override
    public long getChaosConnectTimeout() {
        return config.chaosConnectTimeout;
    }

    @Override
    public long getChaosSocketTimeout() {
        return config.chaosSocketTimeout;
    }

    /**
     * Runs the strategy request on a worker thread and installs the parsed result itself.
     */
    private class StrategyRequestTask extends AsyncTask<String, Integer, String> {

        private ConnectionFactory provider;

        public StrategyRequestTask(ConnectionFactory factory) {
            provider = factory;

            // A null factory falls back to JavaHttpConnectionFactory.
            if (null == provider) {
                provider = new JavaHttpConnectionFactory();
            }

            if (LogUtils.isEnabled) {
                LogUtils.d(">>>> RequestAsyncTask init HttpProvider " + provider);
            }
        }

        /**
         * Any failure, including a missing URL, leaves strategyJson empty, so parseStrategy
         * returns null and config stays. A successful parse also writes the raw JSON to the cache.
         */
        @Override
        protected String doInBackground(String... params) {
            String strategyJson = "";
            try {
                if (params != null && params.length > 0) {
                    String url = params[0];

                    strategyJson = requestStrategyJson(provider, url);
                } else {
                    throw new Exception("Couldn't find strategy url!");
                }
            } catch (Throwable e) {
                if (LogUtils.isEnabled) {
                    LogUtils.e(TAG, "Request strategy fail.", e);
                }
            }
            StrategyConfig newConfig = parseStrategy(context, strategyJson, true);
            if (null != newConfig) {
                // Assigned from the worker thread; because the field is volatile, readers on other
                // threads see the new object.
                config = newConfig;
            }
            return strategyJson;
        }
    }

    /**
     * Protected hook. Any status other than 200 yields an empty string, which callers treat as no
     * new strategy.
     */
    protected String requestStrategyJson(ConnectionFactory provider, String url) {
        Map<String, String> requestParams = buildRequestParams();
        String requestUrl = buildUrl(url, requestParams);

        HttpHelper.RequestParams requestParam = new HttpHelper.RequestParams(requestUrl);
        requestParam.setConnectTimeout(CONNECT_TIMEOUT);
        requestParam.setReadTimeout(SOCKET_TIMEOUT);

        HttpResponse httpResponse = HttpHelper.fetch(provider, requestParam);

        return httpResponse.getResponseCode() == 200 ? httpResponse.getResponse() : "";
    }

    /**
     * Fills device, app, A/B and codec details. An exception stops the filling, so later keys are
     * missing, but the partial map is still reported and returned. A null abCodes is sent as the
     * text "null" via String.valueOf, and the AVC and HEVC codec name lists are sent as JSON array
     * text.
     */
    protected Map<String, String> buildRequestParams() {
        Map<String, String> requestParams = new HashMap<String, String>();
        try {
            requestParams.put("app", context.getPackageName());
            requestParams.put("os_version", DeviceInfo.getApiLevel() + "-" + DeviceInfo.getOsRelease());
            requestParams.put("model", DeviceInfo.getModel());
            requestParams.put("product", DeviceInfo.getProduct());
            requestParams.put("sdk_version", "2.0.0");
            requestParams.put("app_version", DeviceInfo.getAppVersion(context));
            requestParams.put("ab_codes", String.valueOf(abCodes));
            requestParams.put("api_level", DeviceInfo.getApiLevel());

            JSONArray h264Codecs = new JSONArray(CodecSupport.getAvcCodecs().codecNames);
            requestParams.put("codec_h264", h264Codecs.toString());
            JSONArray h265Codecs = new JSONArray(CodecSupport.getHevcCodecs().codecNames);
            requestParams.put("codec_h265", h265Codecs.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerLog.report("strategy_properties", requestParams);
        return requestParams;
    }

    /**
     * Returns null when there are no variants, when filtering yields null, or when the chain
     * leaves an empty list; otherwise it returns the head of the ordered list.
     */
    public FileBean selectBestFile(int speedKbs, int h265RetryCount, StrategyConfig strategy, int[] codecLimits, @Nullable FileBean[] fileBeans) {
        FileBean bestBean = null;

        if (LogUtils.isEnabled) {
            LogUtils.d("speedKbs:" + speedKbs + " H265Error:" + h265RetryCount + " strategy:" + strategy);
        }

        if (null == fileBeans || fileBeans.length == 0) {
            LogUtils.w(TAG, "urls is null or empty!");
        } else {
            // H265 is allowed only when the strategy's codec is H265, the caller's H265 failure
            // count does not exceed h265Retry, and the H265 limit is below 1. H264 and the other
            // codecs depend only on their own limit.
            boolean isSupportH265 = strategy.supportsHardwareCodec() &&
                    h265RetryCount <= strategy.h265Retry &&
                    selectCodecLimit(codecLimits, "H265") < 1;

            boolean isSupportH264AndOK = selectCodecLimit(codecLimits, "H264") < 1;

            // speedKbs is multiplied by 1024 before it is compared with bitrates; for example, 500
            // becomes 512000.
            FileBean[] fileBeanArray = applyFilters(isSupportH265, isSupportH264AndOK,
                    strategy, speedKbs * 1024, fileBeans);

            if (LogUtils.isEnabled) {
                LogUtils.d("bestFileBean isSupport265:" + isSupportH265 + ",isSupportH264:" + isSupportH264AndOK);
                LogUtils.d("fileBeans=" + Arrays.toString(fileBeanArray));
            }

            if (fileBeanArray == null) {
                if (LogUtils.isEnabled) {
                    LogUtils.d(TAG, "Parse bitrate fail!");
                }
            } else if (fileBeanArray.length == 0) {
                if (LogUtils.isEnabled) {
                    LogUtils.w(TAG, "Network speed higher than max bitrate and we not support H265!");
                }
            } else {
                bestBean = fileBeanArray[0];
            }
        }
        return bestBean;
    }

    /**
     * Applies in fast mode without usable H265: if the best H264 bitrate is at most the speed, the
     * list is cleared and the chain ends, so selectBestFile returns null. Example: with a speed of
     * 1024000, a best H264 of 800000 clears the list, while 2000000 passes it on.
     */
    private class H264OnlyFilter implements FileFilter {
        @Override
        public boolean applyFilter(LinkedList<FileBean> fileBeans, long speed, StrategyConfig config, boolean h265CodecRequested) {
            if (config.isFastMode() && !h265CodecRequested) {
                FileBean best264 = findBestByCodec(fileBeans, "H264");
                if (best264 != null && best264.getBitrate() <= speed) {  // 网速不低于最高H264码率：清空列表
                    fileBeans.clear();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Always ends the chain. The target is the speed divided by speedRate. H265 variants go first;
     * then, in default mode, variants below the target precede those above it; otherwise the one
     * closest to the target wins. Example: speed 1024000 and rate 2 give a target of 512000.
     * Default mode ranks 400000 before 600000, while fast mode ranks 600000 first because it is
     * 88000 away against 112000.
     */
    private class SortByBitrate implements FileFilter {
        @Override
        public boolean applyFilter(LinkedList<FileBean> fileBeans, final long speed, final StrategyConfig config, boolean h265CodecRequested) {
            if (fileBeans.size() > 1) {
                final long targetBitrate = speed / config.speedRate;

                Collections.sort(fileBeans, new Comparator() {
                    private int compareBeans(FileBean bean1, FileBean bean2) {
                        if (!bean1.getCodec().equals(bean2.getCodec())) {  // 排序：265在前
                            return "H265".equalsIgnoreCase(bean1.getCodec()) ? -1 : 1;
                        }

                        long difference1 = targetBitrate - bean1.getBitrate();
                        long difference2 = targetBitrate - bean2.getBitrate();

                        if (config.isDefaultMode()) {
                            // 默认模式：低于目标码率的排在高于目标码率的前面
                            if (difference1 > 0 && difference2 < 0 || difference1 < 0 && difference2 > 0) {
                                return difference1 > 0 ? -1 : 1;
                            }
                        }

                        return Math.abs(difference1) - Math.abs(difference2) > 0 ? 1 : -1;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareBeans((FileBean) o1, (FileBean) o2);
                    }
                });

            }
            return true;
        }
    }

    /**
     * Acts only when no speed is known (0 or less) in fast mode. Without usable H265 it clears the
     * list so no file is picked; with H265 it ranks H265 first, then the highest bitrate first.
     * Either way the chain ends.
     */
    private class SortByCodec implements FileFilter {
        @Override
        public boolean applyFilter(LinkedList<FileBean> fileBeans, long speed, final StrategyConfig config, boolean h265CodecRequested) {
            if (speed <= 0 && config.isFastMode()) {
                if (!h265CodecRequested) {
                    fileBeans.clear();
                } else {
                    Collections.sort(fileBeans, new Comparator() {
                        private int compareBeans(FileBean bean1, FileBean bean2) {
                            if (!bean1.getCodec().equals(bean2.getCodec())) {  // 排序：265在前
                                return "H265".equals(bean1.getCodec()) ? -1 : 1;
                            }
                            return bean1.getBitrate() > bean2.getBitrate() ? -1 : 1;
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareBeans((FileBean) o1, (FileBean) o2);
                        }
                    });
                }
                return true;
            }
            return false;
        }
    }

    /**
     * When the cache is off, removes every variant with resolution 1080; it never ends the chain.
     */
    private class Resolution1080Filter implements FileFilter {
        @Override
        public boolean applyFilter(LinkedList<FileBean> fileBeans, long speed, StrategyConfig config, boolean h265CodecRequested) {
            if (!CacheManager.enabled) {  // Cache未开启，不选1080
                Iterator<FileBean> iterator = fileBeans.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getResolution() == 1080) {
                        iterator.remove();
                    }
                }
            }
            return false;
        }
    }

    /**
     * The codec pre-filter runs before the null check; its null result occurs only for null or
     * empty input, which the check then returns. Each filter changes the same list in order, and
     * the first one returning true decides the array returned.
     */
    private FileBean[] applyFilters(boolean isSupportH265, boolean isSupportH264, StrategyConfig config, long speedInBytes, @Nullable FileBean[] fileBeans) {
        LinkedList<FileBean> fileBeanList;
        AtomicInteger counter = new AtomicInteger();

        fileBeanList = filterByCodec(fileBeans, isSupportH265, isSupportH264, counter);//过滤不支持的编码

        if (null == fileBeans || fileBeans.length == 0) {
            return null;
        }

        // H265 counts as requested only if it is allowed and at least one H265 variant passed the
        // pre-filter.
        boolean isSupport265AndNotEmpty = isSupportH265 && counter.get() > 0;
        for (FileFilter filter : getFilters()) {
            if (filter.applyFilter(fileBeanList, speedInBytes, config, isSupport265AndNotEmpty)) {
                return fileBeanList.toArray(new FileBean[fileBeanList.size()]);
            }
        }
        return null;
    }

    /**
     * Retry 0 returns the base timeout unclamped. Otherwise fixed keeps the base, exponential
     * multiplies it by 0.5 per retry, and any other mode (linear after parsing) multiplies it by
     * 1.5 per retry. The result is then clamped to 1000 to 20000 ms. Example: base 2000 with retry
     * 2 gives 500 for exponential, raised to 1000, and 4500 for linear.
     */
    protected long adjustTimeout(StrategyConfig.NetworkConfig networkConfig, long timeout, int retryCount) {
        if (retryCount == 0) {
            return timeout;
        }
        long newTimeout = timeout;

        if (!networkConfig.isRetryFixed()) {
            newTimeout = networkConfig.isRetryExponential() ?
                    (long) (timeout * Math.pow(0.5, retryCount)) :
                    (long) (timeout * Math.pow(1.5, retryCount));
        }

        if (newTimeout < StrategyConfig.NetworkConfig.MIN_TIMEOUT) {
            newTimeout = StrategyConfig.NetworkConfig.MIN_TIMEOUT;
        } else if (newTimeout > StrategyConfig.NetworkConfig.MAX_TIMEOUT) {
            newTimeout = StrategyConfig.NetworkConfig.MAX_TIMEOUT;
        }
        return newTimeout;
    }

}
