package com.renvozo.chaos.dispatcher;

import com.renvozo.chaos.dispatcher.bean.FileBean;

/**
 * URL picked by a dispatch, with the file (bitrate) it points at.
 */
public class DispatchResult {

    private String url;
    private FileBean optimalFile;

    public DispatchResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOptimalFile(FileBean optimalFile) {
        this.optimalFile = optimalFile;
    }
}
