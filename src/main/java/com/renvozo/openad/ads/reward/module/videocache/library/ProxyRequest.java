/*
 * Parses the head of a GET request sent to the local proxy into the path after the first slash and
 * the start offset of an open-ended Range header. read collects the header lines up to the blank
 * line, and the constructor then matches both patterns against the whole text.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One GET request read from a client of the local proxy: the requested uri and, for a
 * "Range: bytes=N-" header, the start offset (partial).
 */
public class ProxyRequest {

    /**
     * Only the start of "bytes=N-" is captured and any end offset after the dash is ignored;
     * "bytes=-" yields 0.
     */
    private static final Pattern RANGE_HEADER_PATTERN = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    private static final Pattern URL_PATTERN = Pattern.compile("GET /(.*) HTTP");

    public final String uri;
    public final long rangeStart;
    public final boolean partial;

    public ProxyRequest(String request) {
        long offset = findRangeOffset(request);
        // With no Range header the offset is -1, giving rangeStart 0 and partial false; "Range:
        // bytes=500-" gives 500 and true.
        this.rangeStart = Math.max(0, offset);
        this.partial = offset >= 0;
        this.uri = findUri(request);
    }

    /**
     * Reads the request head up to the empty line.
     */
    public static ProxyRequest read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder stringRequest = new StringBuilder();
        String line;
        // The end of the stream also stops the loop, because readLine then returns null and
        // isEmpty treats null as empty.
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            stringRequest.append(line).append('\n');
        }
        return new ProxyRequest(stringRequest.toString());
    }

    private long findRangeOffset(String request) {
        Matcher matcher = RANGE_HEADER_PATTERN.matcher(request);
        if (matcher.find()) {
            String rangeValue = matcher.group(1);
            return TextUtils.isEmpty(rangeValue) ? 0 : Long.parseLong(rangeValue);
        }
        return -1;
    }

    private String findUri(String request) {
        Matcher matcher = URL_PATTERN.matcher(request);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // IllegalArgumentException is a RuntimeException, which processSocket catches and logs.
        throw new IllegalArgumentException("Invalid request `" + request + "`: url not found!");
    }

    @Override
    public String toString() {
        return "ProxyRequest{rangeStart=" + rangeStart + ", partial=" + partial + ", uri='" + uri + "'}";
    }
}
