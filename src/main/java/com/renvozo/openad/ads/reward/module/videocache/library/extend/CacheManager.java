/*
 * A process-wide singleton that holds the application context, the connection factory used for
 * dispatch requests, and two concurrent registries keyed by tag, one for dispatch listeners and
 * one for play-stats sessions. The static init path stores the factory, records the context and
 * starts the strategy from StrategyProvider once. onAbChanged later refreshes that strategy and
 * passes the factory only after init has completed. Instance methods prefix URLs with the
 * VideoCodecConfig scheme before handing them to a ProxyController. preDispatch forwards token
 * URLs to DispatchManager, which reads the context and factory back from this object.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.Nullable;

import com.renvozo.openad.ads.reward.module.videocache.library.PreloadConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyController;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.ChaosDispatcher;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.DispatchListener;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.StrategyProvider;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.CacheHttpConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.CacheInfo;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.common.util.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

    public static boolean enabled;

    /**
     * Tag used by init when the caller gives none; it is the four-letter text, not a null
     * reference.
     */
    public static final String DEFAULT_KEY = "null";
    @SuppressLint("StaticFieldLeak")
    private static volatile CacheManager instance;
    /**
     * Set only after a non-null context has reached the strategy init. It makes later initWithTag
     * calls no-ops and decides which updateStrategy branch onAbChanged takes.
     */
    private static boolean initialized;

    /**
     * Read when the strategy is initialised and on each AB change, so setH265Enabled has to run
     * before initWithTag to affect the initial strategy.
     */
    private static boolean h265Enabled;

    /**
     * Double-checked locking; instance is volatile so a thread that skips the lock still sees a
     * fully built object.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so registering or looking up a null key or
     * tag throws NullPointerException.
     */
    private final Map<String, DispatchListener> dispatchers = new ConcurrentHashMap<>();
    private final Map<String, PlayStatsCallback> sessions = new ConcurrentHashMap<>();
    @Nullable
    private ConnectionFactory dispatchCallback;
    private @Nullable
    Context appContext;

    private CacheManager() {
    }

    public static void init(Context context, ConnectionFactory callback) {
        initWithTag(context, callback, DEFAULT_KEY);
    }

    /**
     * The callback is stored even when context is null, but initialized stays false then. A later
     * call with a context can therefore retry, and it overwrites the stored callback.
     */
    public static void initWithTag(Context context, ConnectionFactory callback, String tag) {
        if (!initialized) {
            getInstance().setDispatchCallback(callback);
            if (context == null) {
                return;
            }
            getInstance().updateContext(context);
            StrategyProvider.getStrategy().init(context, callback, h265Enabled, tag);
            initialized = true;
        }
    }

    public static void dispatchUpdate(String tag, String codePlace) {
        StrategyProvider.getCodecStats().recordCodec(tag, codePlace);
    }

    public static void setDebugLogging(boolean logging) {
    }

    /**
     * Returns the retry count of the current strategy.
     */
    public static int getDispatchCount() {
        return StrategyProvider.getStrategy().getRetry();
    }

    /**
     * Picks the readiness check of the current strategy that matches whether the player is already
     * prepared.
     */
    public static boolean isReady(boolean isPrepared) {
        if (isPrepared) {
            return StrategyProvider.getStrategy().isPreparedReady();
        }
        return StrategyProvider.getStrategy().isUnpreparedReady();
    }


    public static void setH265Enabled(boolean enabled) {
        h265Enabled = enabled;
    }

    /**
     * Before init the strategy is still updated, with false and no factory, and a warning is
     * logged; after init it receives the stored factory.
     */
    public static void onAbChanged(String tag) {
        if (initialized) {
            CacheManager manager = getInstance();
            StrategyProvider.getStrategy().updateStrategy(tag, true, manager.getDispatchCallback(), h265Enabled);
        } else {
            if (LogUtils.isEnabled) {
                LogUtils.w("Call ab changed before Chaos init!");
            }
            StrategyProvider.getStrategy().updateStrategy(tag, false, null, h265Enabled);
        }
    }

    public static boolean isH265Enabled() {
        return h265Enabled;
    }

    public String buildProxyUrl(Context context, ProxyController controller, String url) {
        updateContext(context);
        if (controller.isDirectUrl(url)) {
            return controller.getProxyUrl(url);
        }
        return controller.getProxyUrl(VideoCodecConfig.SCHEME + "://" + url);
    }

    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold an Activity; a null argument clears it.
     */
    public void updateContext(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Clears the dispatch database first and then the controller's dispatch cache. If the database
     * clear throws, the controller cache is left untouched and the exception is only printed.
     */
    public void clearDispatch(Context context, ProxyController controller) {
        if (context == null) {
            return;
        }
        try {
            ChaosDispatcher.getDataBaseForContext(context).clear();
            controller.clearDispatchCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null config or context returns without preloading. With scheme set, the config's own URL is
     * rewritten in place before preload, so the caller sees the prefixed URL afterwards.
     */
    public void addRequest(Context context, ProxyController controller, boolean scheme, PreloadConfig config) {
        if (config == null) {
            return;
        }
        if (context == null) {
            return;
        }
        updateContext(context);
        String url = config.getUrl();
        if (scheme) {
            String proxyUrl = VideoCodecConfig.SCHEME + "://" + url;
            config.setUrl(proxyUrl);
        }
        controller.preload(config);
    }

    /**
     * Headers are keyed by the same prefixed form that addRequest uses, so the scheme flag must
     * match between the two calls for the headers to apply.
     */
    public void setRequestHeaders(Context context, ProxyController controller, boolean scheme, String url,
                                  HashMap<String, String> header) {
        if (context == null) {
            return;
        }
        updateContext(context);
        if (scheme) {
            url = VideoCodecConfig.SCHEME + "://" + url;
        }
        controller.setHeaders(url, header);
    }

    /**
     * Synchronized so the check and the put are one step for concurrent callers; the first session
     * for a tag wins. Context must be non-null because it is dereferenced.
     */
    public synchronized void registerSession(Context context, String tag) {
        PlayStatsCallback session = getSession(tag);
        if (session != null) {
            return;
        }
        updateContext(context.getApplicationContext());
        session = new CacheInfo();
        sessions.put(tag, session);
    }

    /**
     * Creates a default CacheHttpConnectionFactory when none was set, so dispatch requests can run
     * even without init.
     */
    public void preDispatch(Context context, List<String> urls) {
        if (context == null) {
            if (LogUtils.isEnabled) {
                LogUtils.w("preDispatch failed, context is null");
            }
            return;
        }
        if (dispatchCallback == null) {
            dispatchCallback = new CacheHttpConnectionFactory(context);
        }
        updateContext(context);
        DispatchManager.getInstance().enqueueTokens(urls);
    }

    public void setDispatchCallback(ConnectionFactory callback) {
        dispatchCallback = callback;
    }

    /**
     * Keeps the first listener registered for a key; later registrations are ignored.
     */
    public void registerDispatcher(String key, DispatchListener dispatcher) {
        DispatchListener older = getDispatcher(key);
        if (older != null) {
            return;
        }
        dispatchers.put(key, dispatcher);
    }

    /**
     * True only when a session existed and this call removed it.
     */
    public boolean removeSession(String tag) {
        PlayStatsCallback session = getSession(tag);
        return session != null && sessions.remove(tag) != null;
    }

    /**
     * Reports whether a dispatcher was registered for the key before removing it.
     */
    public boolean removeDispatcher(String key) {
        DispatchListener dispatcher = getDispatcher(key);
        boolean success = dispatcher != null;
        if (success) {
            dispatchers.remove(key);
        }
        return success;
    }

    public Context getAppContext() {
        return appContext;
    }

    public DispatchListener getDispatcher(String key) {
        return dispatchers.get(key);
    }

    public ConnectionFactory getDispatchCallback() {
        return dispatchCallback;
    }

    public PlayStatsCallback getSession(String tag) {
        return sessions.get(tag);
    }
}
