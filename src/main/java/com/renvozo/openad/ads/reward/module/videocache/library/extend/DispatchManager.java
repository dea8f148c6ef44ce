/*
 * Batches dispatch tokens carried in URLs and fetches dispatch records for them from a remote
 * host, saving the results in the store returned by ChaosDispatcher. enqueueTokens hands parsing
 * to a pool thread, and handleTokens extracts the token and url query parameters into a bounded,
 * insertion-ordered map. startDispatch takes up to 20 entries at a time and allows only one
 * DispatchTask to be in flight. Each task requests only tokens whose stored record is missing or
 * close to expiry. finishDispatch then clears the running flag and starts the next batch, and the
 * pending map and running flag are guarded by lock.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.ChaosDispatcher;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.DispatchBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.HttpResponse;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.UrlBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.StrategyProvider;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.HttpHelper;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.DispatchUrlBuilder;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.ThreadPools;
import com.renvozo.openad.common.util.LogUtils;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchManager {

    private static final String TOKEN_PARAM = "token";
    private static final String URL_PARAM = "url";

    /**
     * The pending map keeps at most 40 urls; removeEldestEntry drops the oldest insertion when a
     * 41st arrives. handleTokens also stops after 40 new urls per call.
     */
    private static final int MAX_PENDING = 40;
    /**
     * Number of urls taken from the pending map for one request.
     */
    private static final int BATCH_SIZE = 20;
    // 5分钟的缓存时间差
    private static final int TTL_MARGIN_MS = 300000;

    private static volatile DispatchManager instance;

    /**
     * Keyed by url with the token as value. Insertion order decides batch order, and a repeated
     * url only replaces its token without moving it.
     */
    private final LinkedHashMap<String, String> pendingTokens = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_PENDING;
        }
    };
    private final Object lock = new Object();
    /**
     * True from the moment a batch is handed to the pool until finishDispatch runs, so at most one
     * request is in flight.
     */
    private boolean running = false;

    /**
     * Built once from the first valid token URL and never replaced; until it is set, startDispatch
     * does nothing.
     */
    private String dispatchHost = null;


    public static DispatchManager getInstance() {
        if (instance == null) {
            synchronized (DispatchManager.class) {
                if (instance == null) {
                    instance = new DispatchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the whole token URL from handleTokens, not the bare token value.
     */
    private void initHost(String token) {
        if (dispatchHost == null && !TextUtils.isEmpty(token)) {
            dispatchHost = DispatchUrlBuilder.buildDispatchHost(token);
            if (LogUtils.isEnabled) {
                LogUtils.d("build dispatch host " + dispatchHost);
            }
        }
    }

    /**
     * A null bean or an empty url array counts as expired. Example: updateTime 1000000 ms and ttl
     * 600 s give an expiry of 1600000. At a current time of 1400000, adding the 300000 ms margin
     * gives 1700000, which is past the expiry, so the bean counts as expired. In effect, records
     * are refreshed once less than five minutes remain.
     */
    private boolean isExpired(DispatchBean bean) {
        if (bean == null) {
            return true;
        }
        UrlBean[] urls = bean.getUrls();
        if (urls.length > 0 && urls[0] != null) {
            String updateTime = urls[0].getUpdateTime();
            int ttl = urls[0].getTtl();
            long expiryTime = Long.parseLong(updateTime) + ttl * 1000L;
            long current = System.currentTimeMillis() + TTL_MARGIN_MS;
            return expiryTime < current;
        } else {
            return true;
        }
    }

    /**
     * Entries are removed from the map as they are taken, so a batch is not retried unless its
     * urls are enqueued again.
     */
    private void startDispatch() {
        synchronized (lock) {
            if (running) {
                return;
            }
            if (pendingTokens.size() == 0) {
                return;
            }
            if (TextUtils.isEmpty(dispatchHost)) {
                return;
            }
            List<Map.Entry<String, String>> entries = new LinkedList<>();
            Iterator<Map.Entry<String, String>> iterator = pendingTokens.entrySet().iterator();
            while (entries.size() < BATCH_SIZE && iterator.hasNext()) {
                entries.add(iterator.next());
                iterator.remove();
            }
            running = true;
            ThreadPools.execute(new DispatchTask(entries));
        }
    }

    /**
     * Example input "...?token=abc&url=xyz". Strings missing either parameter are skipped. Only
     * urls new to the map count toward the 40 limit; repeats just update their token.
     * startDispatch runs after the lock is released, even when nothing was added.
     */
    private void handleTokens(List<String> tokens) {
        synchronized (lock) {
            int pending = 0;
            for (String str : tokens) {
                Uri uri = Uri.parse(str);
                String token = uri.getQueryParameter(TOKEN_PARAM);
                String url = uri.getQueryParameter(URL_PARAM);
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(url)) {
                    continue;
                }
                initHost(str);
                if (pendingTokens.put(url, token) == null) {
                    // 有效的token
                    pending++;
                    if (pending >= MAX_PENDING) {
                        break;
                    }
                }
            }
        }
        startDispatch();
    }

    /**
     * Clears the flag under the lock, then tries the next batch, which keeps draining the map
     * until it is empty.
     */
    private void finishDispatch() {
        synchronized (lock) {
            running = false;
        }
        startDispatch();
    }

    /**
     * Null or empty input is ignored. The list is read later on a pool thread, so the caller
     * should not modify it after this call.
     */
    public void enqueueTokens(final List<String> tokens) {
        if (tokens == null || tokens.isEmpty()) {
            return;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                handleTokens(tokens);
            }
        });
    }

    private class DispatchTask implements Runnable {

        private List<Map.Entry<String, String>> entries;

        DispatchTask(List<Map.Entry<String, String>> entries) {
            this.entries = entries;
        }

        @Override
        public void run() {
            com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.DispatchManager dispatchStore = ChaosDispatcher.getDataBaseForContext(CacheManager.getInstance()
                    .getAppContext());
            // Builds a request such as host?token=t1,t2&video_coding=H264. Commas go only between
            // included tokens.
            StringBuilder tokenString = new StringBuilder();
            tokenString.append(dispatchHost).append("?");
            tokenString.append(TOKEN_PARAM).append("=");
            boolean isValid = false;
            boolean isComma = false;
            for (Map.Entry<String, String> entry : entries) {
                String url = entry.getKey();
                String token = entry.getValue();

                DispatchBean bean = dispatchStore.load(url);
                // Tokens whose stored record is still fresh are left out; if none are expired, no
                // request is sent at all.
                if (isExpired(bean)) {
                    if (isComma) {
                        tokenString.append(",");
                    }
                    isValid = true;
                    isComma = true;
                    tokenString.append(token);
                }
            }
            if (isValid) {
                final String codec = StrategyProvider.getStrategy().getVideoCodec();
                tokenString.append("&").append("video_coding").append("=").append(codec);
                try {
                    requestDispatch(dispatchStore, tokenString.toString());
                } catch (DispatchException e) {
                    e.printStackTrace();
                    synchronized (lock) {
                        pendingTokens.clear();
                    }
                }
            }
            // Runs whether or not a request was sent, so the running flag is released and the next
            // batch can start.
            finishDispatch();
        }
    }

    /**
     * Returns 0 when no factory is set or the response is null. A 200 or 206 status with a
     * non-empty body is parsed as a JSON object, and each key maps to an object parsed into a
     * DispatchBean. Every non-null bean is saved and counted. A JSONException stops parsing but
     * keeps the beans already saved. Any other status, or an empty body, throws DispatchException.
     */
    private int requestDispatch(com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.DispatchManager dispatchStore, String url) throws DispatchException {
        ConnectionFactory dispatchCallback = CacheManager.getInstance().getDispatchCallback();
        if (dispatchCallback == null) {
            return 0;
        }
        int count = 0;
        HttpHelper.RequestParams params = new HttpHelper.RequestParams(url);
        HttpResponse response = HttpHelper.fetch(dispatchCallback, params);
        if (response != null
                && (response.getResponseCode() == HttpURLConnection.HTTP_OK || response.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                && !TextUtils.isEmpty(response.getResponse())) {
            try {
                JSONObject rootJSONObj = new JSONObject(response.getResponse());
                Iterator<String> it = rootJSONObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject childJson = rootJSONObj.optJSONObject(key);
                    DispatchBean bean = DispatchBean.Companion.parseObject(childJson, key);
                    if (bean != null) {
                        count++;
                        dispatchStore.save(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            throw new DispatchException("requestDispatch failed! response message is " + response.getResponse(), response.getResponseCode());
        }
        return count;
    }
}
