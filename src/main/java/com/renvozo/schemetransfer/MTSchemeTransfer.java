package com.renvozo.schemetransfer;

import com.renvozo.schemetransfer.listener.InterceptSchemeListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the scheme processors (by link host) and of the intercept listener that
 * SchemeTransferActivity consults.
 */
public class MTSchemeTransfer {

    private static final MTSchemeTransfer INSTANCE = new MTSchemeTransfer();

    private final Map<String, ISchemeProcessor> processors = new ConcurrentHashMap<>();
    private volatile InterceptSchemeListener interceptSchemeListener;

    public static MTSchemeTransfer getInstance() {
        return INSTANCE;
    }

    public void registerSchemeProcessor(String host, ISchemeProcessor processor) {
        processors.put(host, processor);
    }

    public ISchemeProcessor getSchemeProcessor(String host) {
        return host == null ? null : processors.get(host);
    }

    public void setInterceptSchemeListener(InterceptSchemeListener listener) {
        interceptSchemeListener = listener;
    }

    public InterceptSchemeListener getInterceptSchemeListener() {
        return interceptSchemeListener;
    }
}
