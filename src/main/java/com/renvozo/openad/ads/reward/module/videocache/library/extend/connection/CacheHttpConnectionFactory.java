/*
 * Supplies CacheHttpConnection instances, passing along an optional DNS resolver, and checks
 * connectivity through NetworkUtils with the stored Context.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import android.content.Context;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.util.NetworkUtils;

public class CacheHttpConnectionFactory implements ConnectionFactory {

    private Context context;

    private DnsResolver dnsResolver;

    /**
     * With no resolver given, each connection falls back to DnsResolver.SYSTEM in lookup.
     */
    public CacheHttpConnectionFactory(Context context) {
        this.context = context;
    }

    public CacheHttpConnectionFactory(Context context, DnsResolver dnsResolver) {
        this.context = context;
        this.dnsResolver = dnsResolver;
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public HttpConnection createConnection() {
        // A new connection is made per call; none are pooled or reused here.
        return new CacheHttpConnection(dnsResolver);
    }
}
