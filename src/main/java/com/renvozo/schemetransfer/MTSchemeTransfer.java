package com.renvozo.schemetransfer;

import com.renvozo.schemetransfer.listener.InterceptSchemeListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scheme processors (by link host) and the intercept listener that SchemeTransferActivity
 * consults. Nothing in the app registers either, so both lookups find none.
 */
public class MTSchemeTransfer {

    private static final MTSchemeTransfer INSTANCE = new MTSchemeTransfer();

    private final Map<String, ISchemeProcessor> processors = new ConcurrentHashMap<>();
    private volatile InterceptSchemeListener interceptSchemeListener;

    public static MTSchemeTransfer getInstance() {
        return INSTANCE;
    }

    public ISchemeProcessor getSchemeProcessor(String host) {
        return host == null ? null : processors.get(host);
    }

    public InterceptSchemeListener getInterceptSchemeListener() {
        return interceptSchemeListener;
    }
}
