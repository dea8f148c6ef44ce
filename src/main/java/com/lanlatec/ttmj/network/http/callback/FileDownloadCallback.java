/*
 * Streams a successful HTTP response body into the file at savePath, resuming from a progress
 * record that ResumeStore keeps per request URL. onResponse2 checks the status and parses the
 * total length. It then validates any stored record against that length, truncates and seeks the
 * file to the stored offset, and copies the body in bufferSize chunks, saving the offset and
 * calling onProgress after each chunk. The fields fileSize, contentLength and writtenBytes are
 * shared with onCancel, so a cancel can report through onResume how far the download got. The
 * finally block drops the record once its two stored values match, and onSuccess fires only if no
 * step cleared isOk.
 */
package com.lanlatec.ttmj.network.http.callback;

import android.text.TextUtils;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.network.http.ResponseWrapper;
import com.lanlatec.ttmj.network.http.impl.BaseHttpCallback;
import com.lanlatec.ttmj.network.http.utils.FileUtils2;
import com.lanlatec.ttmj.network.http.utils.LogHelper;
import com.lanlatec.ttmj.network.http.utils.persistence.ResumeStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class FileDownloadCallback extends BaseHttpCallback {
    private static final String logTag = "";
    /**
     * 256 KiB per read. The buffer is allocated from getBufferSize at the start of each
     * onResponse2.
     */
    private static final int DEFAULT_BUFFER_SIZE = 256 << 10;  // 1024 * 256
    // 无效文件长度
    private static final long INVALID_OFFSET = -1;
    private String savePath = "";
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private long fileSize = 0;
    private long contentLength = 0;
    /**
     * Counts only the bytes written during this response, excluding localReadOffset; the saved
     * progress adds the two.
     */
    private long writtenBytes = 0;

    public abstract void onSuccess(long fileSize, long contentLength, long writtenBytes);

    public abstract void onFailure(HttpRequestBuilder request, int statusCode, Exception e);

    /**
     * Optional hook with a no-op default, called from onCancel and when an IOException hits a
     * cancelled request.
     */
    public void onResume(long fileSize, long contentLength, long writtenBytes) {
    }

    public abstract void onProgress(long fileSize, long contentLength, long writtenBytes);

    public abstract void onDownloadStart(long fileSize, long contentLength);

    public FileDownloadCallback(String savePath) {
        this.savePath = savePath;
        LogHelper.logger.debug(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + savePath);
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Takes effect on the next onResponse2, where the buffer is allocated; no bounds are checked
     * here.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Which header supplies the total depends on whether the outgoing request carried a particular
     * header. Without it, a response header is parsed whole as a long. With it, a response header
     * must contain a separator, and the text starting one character after the separator's first
     * position is parsed. A missing header yields INVALID_OFFSET (-1). A non-numeric value throws
     * NumberFormatException, which escapes onResponse2 because this call sits outside its try.
     */
    private long parseTotalLength(Response response) {
        if (response.request().header(StringDecoder.decode(new byte[]{}, new byte[]{})) == null) {
            String length = response.header(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (length != null) {
                return Long.valueOf(length);
            }
        } else {
            String length = response.header(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (length != null && length.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return Long.valueOf(length.substring(length.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1));
            }
        }

        return INVALID_OFFSET;
    }

    /**
     * Swallows close errors so closing never replaces the outcome already reported; null is
     * ignored.
     */
    private void closeResponse(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCancel(HttpRequestBuilder request) {
        // Not final, unlike the other two overrides. It reports the current totals, which stay at
        // their initial zeros if no response has been handled yet.
        onResume(fileSize, contentLength, writtenBytes);
    }

    @Override
    public final void onFailure2(HttpRequestBuilder request, Exception e) {
        // No response code exists at this point, so -1 is passed as statusCode, and getRequest()
        // is passed rather than the argument.
        onFailure(getRequest(), -1, e);
    }

    @Override
    public final void onResponse2(ResponseWrapper responseWrapper) {
        Response response = responseWrapper.getResponse();
        // 请求成功，但是可能中途会失败
        // 首先判断http请求是否成功
        if (!response.isSuccessful()) {
            // isSuccessful means a 2xx code. Other codes close the body and report the code
            // without touching the file or the stored record.
            closeResponse(response);
            onFailure(getRequest(), response.code(), new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}) + response.code()));
            return;
        }
        // Either value can be -1: fileSize when its header is missing, and contentLength when
        // OkHttp does not know the body length.
        this.fileSize = parseTotalLength(response);
        this.contentLength = response.body().contentLength();
        LogHelper.logger.debug(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + fileSize + StringDecoder.decode(new byte[]{}, new byte[]{}) + contentLength + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 首先读取缓存信息
        ResumeStore fileProgressStore = new ResumeStore(getRequest().getContext());
        JSONObject jsonObject = fileProgressStore.load(responseWrapper.getRequestUrl());
        long localReadOffset;
        // With no record for this URL, a fresh one is saved with offset 0 and the download starts
        // from the beginning.
        if (jsonObject == null) {
            fileProgressStore.save(responseWrapper.getRequestUrl(), fileSize, 0);
            localReadOffset = 0;
        } else {
            long localFileSize = jsonObject.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
            localReadOffset = jsonObject.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
            LogHelper.logger.debug(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + localFileSize + StringDecoder.decode(new byte[]{}, new byte[]{}) + localReadOffset + StringDecoder.decode(new byte[]{}, new byte[]{}));
            String errorMessage = null;
            // The first matching check wins. A stored size of 1000 with offset 400 against a
            // parsed fileSize of 1000 passes and resumes at 400. A stored size of 1000 against
            // 1200 fails as a mismatch. A stored size of -1 against -1 passes the equality check
            // and fails on the localFileSize < 0 check.
            if (localReadOffset > localFileSize) {
                errorMessage = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (localFileSize != fileSize) {
                errorMessage = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (localFileSize < 0) {
                errorMessage = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (fileSize < 0) {
                errorMessage = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            // Any error drops the record, so the next attempt starts fresh, then closes the body
            // and reports before the file is opened.
            if (!TextUtils.isEmpty(errorMessage)) {
                // 发送异常，本地错误文件需要清除
                fileProgressStore.remove(responseWrapper.getRequestUrl());
                fileProgressStore.flush();
                // 释放资源
                closeResponse(response);
                onFailure(getRequest(), response.code(), new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}) + errorMessage + StringDecoder.decode(new byte[]{}, new byte[]{}) + fileSize + StringDecoder.decode(new byte[]{}, new byte[]{}) + contentLength + StringDecoder.decode(new byte[]{}, new byte[]{}) + localFileSize + StringDecoder.decode(new byte[]{}, new byte[]{}) + localReadOffset + StringDecoder.decode(new byte[]{}, new byte[]{})));
                return;
            }
        }
        // 需要确定文件写入的长度
        byte[] bytes = new byte[getBufferSize()];
        int len;
        RandomAccessFile randomAccessFile = null;
        boolean isOk = true;
        try {
            if (!FileUtils2.exists2(getSavePath())) {
                FileUtils2.createFile(getSavePath());
            }
            randomAccessFile = new RandomAccessFile(new File(getSavePath()), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // setLength cuts the file to the stored offset, so bytes written after the last saved
            // offset are discarded: a 600-byte file with offset 400 becomes 400 bytes. Writes then
            // continue from there.
            randomAccessFile.setLength(localReadOffset);
            randomAccessFile.seek(localReadOffset);
            LogHelper.logger.debug(logTag, StringDecoder.decode(new byte[]{-1, -29, -61, -26, -62, -17, -20, -31, -50, -25, -34, -15, -21, -21, -63, -25, -115, -47, -56, -25, -58, -94, -39, -19, -115, -72}, new byte[]{-83, -126}) + localReadOffset);
            onDownloadStart(fileSize, contentLength);
            // read returns -1 at end of stream, which ends the loop along with a 0-byte read.
            while ((len = response.body().source().read(bytes)) > 0) {
                randomAccessFile.write(bytes, 0, len);
                writtenBytes += len;
                // 写入之后存储断点信息和文件大小
                fileProgressStore.save(responseWrapper.getRequestUrl(), fileSize, writtenBytes + localReadOffset);
                onProgress(fileSize, contentLength, writtenBytes);
            }
        } catch (FileNotFoundException e) {
            // 文件错误
            isOk = false;
            onFailure(getRequest(), response.code(), e);
        } catch (IOException e) {
            isOk = false;
            // An IOException on a cancelled request goes to onResume rather than onFailure.
            if (getRequest() != null && getRequest().isCanceled()) {
                onResume(fileSize, contentLength, writtenBytes);
            } else {
                onFailure(getRequest(), response.code(), e);
            }
        } finally {
            // Runs on every path through the try, including normal completion, so the body and
            // file are always released here.
            closeResponse(response);
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    // A close error clears isOk and can report a second onFailure after one from
                    // the catch blocks.
                    isOk = false;
                    onFailure(getRequest(), response.code(), e);
                }
            }
            // 真实的删除操作
            jsonObject = fileProgressStore.load(responseWrapper.getRequestUrl());
            // 请求失败或者成功都需要判断文件当前接受到的长度和文件总长度是否相同，相同则删除存储进度文件
            if (jsonObject != null) {
                // The two stored values default to -1 and -2, so a record missing both fields
                // never counts as complete.
                if (jsonObject.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), -1) == jsonObject.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), -2)) {
                    LogHelper.logger.debug(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + responseWrapper.getRequestUrl());
                    fileProgressStore.remove(responseWrapper.getRequestUrl());
                }
            }
            // Persists the per-chunk saves and any removal made above.
            fileProgressStore.flush();
            if (isOk) {
                // Runs only after the cleanup above, and also when fileSize could not be parsed.
                onSuccess(fileSize, contentLength, writtenBytes);
            }
        }
    }
}
