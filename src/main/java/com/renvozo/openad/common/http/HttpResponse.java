package com.renvozo.openad.common.http;

import okhttp3.Headers;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.IOUtils;
import com.renvozo.openad.common.util.LogUtils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Result holder that the request runner fills through public fields; buildHeaders turns the header
 * map into OkHttp Headers and close releases both streams.
 */
public class HttpResponse {

    public long contentLength;

    public int statusCode;

    public InputStream errorStream;
    public InputStream inputStream;
    public Map<String, List<String>> headers;
    public Exception exception;

    /**
     * Returns null rather than an empty Headers when there are no headers. Each name keeps only
     * its first value, so a header sent several times loses the rest.
     */
    public Headers buildHeaders() {
        if (headers == null || headers.size() == 0) {
            return null;
        }

        Iterator<String> iterator = headers.keySet().iterator();
        Headers.Builder builder = new Headers.Builder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String headerVal = getHeader(key);
            builder.add(key,headerVal);
        }
        if(LogUtils.isEnabled){
             LogUtils.d("[videocache] response headers:" + builder.build());
        }
        return builder.build();

    }

    /**
     * Needs headers to be non-null; an empty value list gives an empty string, otherwise only the
     * first entry is returned.
     */
    public String getHeader(String key) {
        List<String> headerList = headers.get(key);
        return CollectionUtils.isEmpty(headerList) ? "" : headerList.get(0);
    }

    public void close() {
        IOUtils.closeQuietly(inputStream);
        IOUtils.closeQuietly(errorStream);
    }
}
