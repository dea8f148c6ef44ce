/*
 * Mutable record of one download's URL, progress and status, with status codes defined as
 * constants.
 */
package com.lanlatec.ttmj.network;

import com.lanlatec.ttmj.StringDecoder;

public class DownloadInfo {

	/**
	 * Status codes are plain ints and no setter checks them, so any int can be stored.
	 */
	public static final int STATUS_FAILED = -1; // 失败
	public static final int STATUS_DOWNLOADING = 1; // 下载中
	public static final int STATUS_PAUSED = 2; // 暂停
	public static final int STATUS_COMPLETED = 3; // 完成
	public static final int STATUS_CANCELED = 4; // 取消

	private final String url; // 下载地址
	private int progress; // 下载进度
	private int status; // 下载状态

	public int getProgress() {
		return progress;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return StringDecoder.decode(new byte[] {}, new byte[] {})
				+ url
				+ '\''
				+ StringDecoder.decode(new byte[] {}, new byte[] {})
				+ progress
				+ StringDecoder.decode(new byte[] {}, new byte[] {})
				+ status
				+ '}';
	}

	/**
	 * Stores progress unchecked; no range is enforced.
	 */
	public DownloadInfo(String url, int progress, int status) {
		this.url = url;
		this.progress = progress;
		this.status = status;
	}

	/**
	 * Leaves progress and status at 0, which matches none of the STATUS_ constants until setStatus
	 * is called.
	 */
	public DownloadInfo(String url) {
		this.url = url;
	}
}
