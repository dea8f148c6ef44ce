/*
 * Collects the parts of an OkHttp request (URL, query parameters, headers, form fields, text
 * parts, file parts and byte parts) in concurrent maps and turns them into a Request in
 * prepareRequest. prepareRequest first puts the URL, with query parameters appended, and the
 * headers on one shared Request.Builder. It then builds without a body or through
 * buildPostRequest, chosen by the stored method name or, when no name was accepted, by whether any
 * body map has entries. Non-empty bodies are wrapped in ProgressRequestBody so the write listener
 * sees them. The Call stored by setCall is what cancel and isCanceled act on.
 */
package com.lanlatec.network.http;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.network.http.impl.RequestParams;
import com.lanlatec.ttmj.network.http.impl.request.ProgressRequestBody;
import com.lanlatec.ttmj.network.http.utils.LogHelper;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Among the overridden setters, put* fills query parameters, set* fills headers, append* fills
 * form fields, putText fills text parts, putFile and putBytes fill file and byte parts, and remove
 * replaces the URL.
 */
public class HttpRequestBuilder implements RequestParams {
    private final static String TAG = "";
    /**
     * Read only when a body is built, so it must be set before prepareRequest to take effect.
     */
    private ProgressRequestBody.ProgressListener bodyWriteListener;

    /**
     * Stays null unless a constructor accepted one of its two method names; while null,
     * prepareRequest decides by body emptiness.
     */
    private String method = null;
    /**
     * Replaced only through remove, which sets it to "" when its argument does not parse as a URL.
     */
    private String url = "";

    /**
     * ConcurrentHashMap rejects null keys and values, which is why each put method below checks
     * for null first; a repeated name overwrites the earlier value.
     */
    private final ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, String> formFields = new ConcurrentHashMap<String, String>();
    /**
     * Keys serve as part names when there are several entries, but as the media type when one text
     * part is the whole body.
     */
    private final ConcurrentHashMap<String, String> multipartParts = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, File> fileParts = new ConcurrentHashMap<String, File>();
    private final ConcurrentHashMap<String, byte[]> bytesParts = new ConcurrentHashMap<String, byte[]>();
    /**
     * Shared across calls: each prepareRequest overwrites URL and headers on it, and the post path
     * also overwrites the body.
     */
    private final Request.Builder requestBuilder = new Request.Builder();

    /**
     * Set through setCall; until then cancel does nothing and isCanceled returns false.
     */
    private Call call = null;

    private Object tag = null;
    private Context context;

    public HttpRequestBuilder() {
    }

    private RequestBody wrapBody(RequestBody toBeWrapped) {
        // Every non-empty post body goes through here so upload progress reaches
        // bodyWriteListener.
        return new ProgressRequestBody(toBeWrapped, bodyWriteListener);
    }

    private Request buildRequest() {
        // Uses whatever method the builder holds: a fresh OkHttp builder defaults to GET, but a
        // post body set by an earlier buildPostRequest on this same builder remains.
        return this.requestBuilder.build();
    }

    /**
     * Chooses the body shape from which of the four body maps hold entries: one kind alone gets a
     * dedicated shape, any mix becomes a single form-data multipart body.
     */
    private Request buildPostRequest() {
        if (isBodyEmpty()) {
            // With no body data a zero-length body is posted; it is not wrapped, so the listener
            // gets no progress for it.
            RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{},new byte[]{})), "");
            requestBuilder.post(body);
        } else if (!formFields.isEmpty() && multipartParts.isEmpty() && fileParts.isEmpty() && bytesParts.isEmpty()) {
            final FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = builder.build();
            RequestBody body = formBody;
            requestBuilder.post(wrapBody(body));
        } else if (formFields.isEmpty() && !multipartParts.isEmpty() && fileParts.isEmpty() && bytesParts.isEmpty()) {
            if (multipartParts.size() > 1) {
                // No setType here, so OkHttp's default multipart type applies; each key becomes a
                // part name.
                final MultipartBody.Builder builder = new MultipartBody.Builder();
                for (Map.Entry<String, String> entry : multipartParts.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                MultipartBody multiBody = builder.build();
                RequestBody body = multiBody;
                requestBuilder.post(wrapBody(body));
            } else {
                // a single text part is sent as the whole body, its key being the media type
                Iterator<Map.Entry<String, String>> iterator = multipartParts.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    RequestBody simple = RequestBody.create(MediaType.parse(entry.getKey()), entry.getValue());
                    RequestBody body = simple;
                    requestBuilder.post(wrapBody(body));
                }
            }
        } else if (formFields.isEmpty() && multipartParts.isEmpty() && !fileParts.isEmpty() && bytesParts.isEmpty()) {
            if (fileParts.size() > 1) {
                // Several files: each becomes a part named by its key with the file's own name as
                // filename.
                final MultipartBody.Builder builder = new MultipartBody.Builder();
                for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                    File file = entry.getValue();
                    builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{},new byte[]{})), file));
                }
                MultipartBody multiBody = builder.build();
                RequestBody body = multiBody;
                requestBuilder.post(wrapBody(body));
            } else {
                Iterator<Map.Entry<String, File>> iterator = fileParts.entrySet().iterator();
                // A single file is posted as the raw body; its key is not sent at all.
                if (iterator.hasNext()) {
                    Map.Entry<String, File> entry = iterator.next();
                    RequestBody file = RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), entry.getValue());
                    RequestBody body = file;
                    requestBuilder.post(wrapBody(body));
                }
            }
        } else if (formFields.isEmpty() && multipartParts.isEmpty() && fileParts.isEmpty() && !bytesParts.isEmpty()) {
            if (bytesParts.size() > 1) {
                final MultipartBody.Builder builder = new MultipartBody.Builder();
                for (Map.Entry<String, byte[]> entry : bytesParts.entrySet()) {
                    String partKey = entry.getKey();
                    byte[] partBytes = entry.getValue();
                    // Byte parts have no file name of their own, so the key doubles as part name
                    // and filename.
                    builder.addFormDataPart(entry.getKey(), partKey, RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), partBytes));
                }
                MultipartBody multiBody = builder.build();
                RequestBody body = multiBody;
                requestBuilder.post(wrapBody(body));
            } else {
                Iterator<Map.Entry<String, byte[]>> iterator = bytesParts.entrySet().iterator();
                // A single byte array is posted as the raw body and its key is not sent.
                if (iterator.hasNext()) {
                    Map.Entry<String, byte[]> entry = iterator.next();
                    RequestBody bytesBody = RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), entry.getValue());
                    RequestBody body = bytesBody;
                    requestBuilder.post(wrapBody(body));
                }
            }
        } else {
            // Mixed kinds, e.g. one form field plus one file, give one form-data body with two
            // parts; text parts here use their keys as part names, not as media types.
            final MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            // formData
            if (!formFields.isEmpty()) {
                for (Map.Entry<String, String> entry : formFields.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            // simpleData
            if (!multipartParts.isEmpty()) {
                for (Map.Entry<String, String> entry : multipartParts.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            // fileData
            if (!fileParts.isEmpty()) {
                for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                    String partNameKey = entry.getKey();
                    File file = entry.getValue();
                    builder.addFormDataPart(partNameKey, file.getName(), RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), file));
                }
            }

            // bytesData
            if (!bytesParts.isEmpty()) {
                for (Map.Entry<String, byte[]> entry : bytesParts.entrySet()) {
                    String partNameKey = entry.getKey();
                    byte[] partBytesKey = entry.getValue();
                    builder.addFormDataPart(partNameKey, partNameKey, RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), partBytesKey));
                }
            }
            MultipartBody multiBody = builder.build();
            RequestBody body = multiBody;
            requestBuilder.post(wrapBody(body));
        }
        // The result also carries the URL and headers already set by prepareRequest.
        return requestBuilder.build();
    }

    private Headers buildHeaders() {
        // Built from the header map as it is at this moment; later changes need another
        // prepareRequest.
        return Headers.of(headers);
    }

    private String buildUrl() {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for text it cannot parse, and then the query parameters are
        // dropped rather than appended.
        if (httpUrl == null) {
            return url;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        Set<Map.Entry<String, String>> entries = queryParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // addQueryParameter percent-encodes both name and value, so raw values go in; order
            // follows map iteration, not insertion.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Used by both prepareRequest and buildPostRequest to detect the no-body case.
     */
    private boolean isBodyEmpty() {
        return formFields.isEmpty() && multipartParts.isEmpty() && fileParts.isEmpty() && bytesParts.isEmpty();
    }

    @Override
    public void putString(String name, String value) {
        if (name != null && value != null) {
            queryParams.put(name, value);
        }
        return ;
    }

    @Override
    public void setLong(String name, long value) {
        if (name != null) {
            // Header values are the String.valueOf form, e.g. 5L becomes "5".
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setDouble(String name, double value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setChar(String name, char value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setFloat(String name, float value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    public void setBodyWriteListener(ProgressRequestBody.ProgressListener requestBodyOnWriteLinstener) {
        this.bodyWriteListener = requestBodyOnWriteLinstener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
        // Passing the tag to the builder makes it available on each Request built afterwards.
        requestBuilder.tag(tag);
        return;
    }

    /**
     * URL and headers must be set before the body branch because both build paths read them from
     * the shared builder.
     */
    protected Request prepareRequest() {
        requestBuilder.url(buildUrl());
        requestBuilder.headers(buildHeaders());
        if (method != null) {
            // Names are compared trimmed and case-insensitively; a stored name matching neither
            // falls through to the emptiness check below.
            if (method.trim().equalsIgnoreCase(StringDecoder.decode(new byte[]{},new byte[]{}))) {
                return buildRequest();
            } else if (method.trim().equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return buildPostRequest();
            }
        }
        // With no usable method name, any body data makes this a post and none makes it a plain
        // build.
        if(isBodyEmpty()){
            return buildRequest();
        }
        return buildPostRequest();
    }

    public Context getContext() {
        return this.context;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanceled() {
        // Reflects the OkHttp Call state, so a cancel made directly on the Call also shows here.
        if (call != null) {
            return call.isCanceled();
        } else {
            return false;
        }
    }

    /**
     * These getters hand out the live maps, so entries added or removed through them affect the
     * next prepareRequest.
     */
    public ConcurrentHashMap getBytesParts() {
        return bytesParts;
    }

    public ConcurrentHashMap getFileParts() {
        return fileParts;
    }

    public ConcurrentHashMap getFormFields() {
        return formFields;
    }

    public ConcurrentHashMap getHeaders() {
        return headers;
    }

    public ConcurrentHashMap getMultipartParts() {
        return multipartParts;
    }

    public ConcurrentHashMap getQueryParams() {
        return queryParams;
    }

    public void setCall(Call call) {
        this.call = call;
        return ;
    }

    public void attach(Context params) {
        // Adds a fixed header through setString before storing the context, so it is sent on every
        // request built afterwards.
        setString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.context = params;
        return ;
    }

    @Override
    public void putFile(String name, File file) {
        if (name != null && file != null) {
            fileParts.put(name, file);
        }
        return ;
    }

    @Override
    public void appendString(String name, String value) {
        if (name != null && value != null) {
            formFields.put(name, value);
        }
        return ;
    }

    @Override
    public void putBytes(String name, byte[] bytes) {
        if (name != null && bytes != null) {
            bytesParts.put(name, bytes);
        }
        return ;
    }

    @Override
    public void cancel() {
        // Copying to a local keeps a concurrent setCall from changing the reference between the
        // null check and cancel.
        Call call = this.call;
        if (call != null) {
            // The log line ends with the URL, to tell which request was cancelled.
            LogHelper.logger.log(TAG, StringDecoder.decode(new byte[]{},new byte[]{}) + url);
            call.cancel();
        }
        return ;
    }

    @Override
    public void setString(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return ;
    }

    @Override
    public void putLong(String name, long value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putFloat(String name, float value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putInt(String name, int value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putByte(String name, byte value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putChar(String name, char value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putDouble(String name, double value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putBoolean(String name, boolean value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putShort(String name, short value) {
        if (name != null) {
            queryParams.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void putText(String type, String content) {
        if (type != null && content != null) {
            // The first argument is stored as the key, which the single-part case in
            // buildPostRequest uses as media type.
            multipartParts.put(type, content);
        }
        return ;
    }

    @Override
    public void remove(String queryParam) {
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.parse(queryParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (httpUrl == null) {
            this.url = "";
        } else {
            this.url = httpUrl.toString();
        }
        return ;
    }

    @Override
    public void appendShort(String name, short value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendFloat(String name, float value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendInt(String name, int value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendLong(String name, long value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendBoolean(String name, boolean value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendDouble(String name, double value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendChar(String name, char value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void appendByte(String name, byte value) {
        if (name != null) {
            formFields.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setShort(String name, short value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setBoolean(String name, boolean value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setByte(String name, byte value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    @Override
    public void setInt(String name, int value) {
        if (name != null) {
            headers.put(name, String.valueOf(value));
        }
        return ;
    }

    /**
     * Constructors chain down to the four-argument one, passing null for whatever is left out.
     */
    public HttpRequestBuilder(String method) {
        this(method, null);
    }

    public HttpRequestBuilder(String method, String url) {
        this(method, url, null);
    }

    public HttpRequestBuilder(String method, String url, Map<String, String> headers) {
        this(method, url, headers, null);
    }

    public HttpRequestBuilder(String method, String url, Map<String, String> headers, Map<String, String> formFields) {
        // Only a trimmed, case-insensitive match to one of two names is kept; anything else leaves
        // method null.
        if (method != null
                && method.length() > 0
                && (method.trim().equalsIgnoreCase(StringDecoder.decode(new byte[]{},new byte[]{}))
                || method.trim().equalsIgnoreCase(StringDecoder.decode(new byte[]{},new byte[]{})))) {
            this.method = method;
        }

        if (url != null && url.length() > 0) {
            // The URL goes through remove, so it is stored in canonical form or as "" if it does
            // not parse.
            remove(url);
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with null keys or values are skipped by setString rather than failing
                // the constructor.
                setString(entry.getKey(), entry.getValue());
            }
        }

        if (formFields != null && !formFields.isEmpty()) {
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                // Initial form fields join the formFields map, so they push the request to the
                // post path unless the method says otherwise.
                appendString(entry.getKey(), entry.getValue());
            }
        }
    }
}
