/*
 * Tracking record for one enqueued download: the ad parameters, the destination path, the system
 * download id and an int lifecycle state. The state constants sit in a nested annotation type that
 * only labels the int field and setter and does not check the values.
 */
package com.renvozo.openad.common.download.bean;

/**
 * data structure init when begin download.
 */

public class DownloadBean {

    public @interface DownloadState {
        int DEFAULT = 0;
        int STARTED = 1;//开始下载
        int DOWNLOAD_SUCC = 2;//下载成功
        int INSTALL_START = 3;
        int INSTALL_SUCC = 4;
    }

    private long downloadId;//系统下载返回的id,该id 是指某个app的downloadId
    private ParamBean paramBean;
    @DownloadState
    private int state = 0;//0 初始状态，1 下载中，2下载完成未安装，3 安装中，4 已安装
    private String filePath;

    public DownloadBean(ParamBean paramBean, String filePath, long downloadId) {
        this.paramBean = paramBean;
        this.filePath = filePath;
        this.downloadId = downloadId;
    }

    public void setState(@DownloadState int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getFilePath() {
        return filePath;
    }

    public ParamBean getParamBean() {
        return paramBean;
    }

    public long getDownloadId() {
        return downloadId;
    }
}
