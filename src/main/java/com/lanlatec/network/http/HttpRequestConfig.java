/*
 * Holds per-request timeouts in milliseconds, an optional Dns and a certificate flag, which
 * HttpClientManager.buildClient applies to a client derived from its base client.
 */
package com.lanlatec.network.http;

import okhttp3.Dns;

public final class HttpRequestConfig {

	// 默认连接超时时间
	public static long DEFAULT_CONNECT_TIMEOUT = 60 * 1000L;

	// 默认读取超时时间
	public static long DEFAULT_READ_TIMEOUT = 60 * 1000L;

	// 默认写入超时时间
	public static long DEFAULT_WRITE_TIMEOUT = 60 * 1000L;

	/**
	 * Each instance copies the static defaults when it is created; later changes to a DEFAULT_
	 * field affect only instances created afterwards.
	 */
	private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	private long readTimeout = DEFAULT_READ_TIMEOUT;

	private long writeTimeout = DEFAULT_WRITE_TIMEOUT;

	/**
	 * False means buildClient leaves the base client's SSL socket factory and hostname verifier
	 * untouched.
	 */
	private boolean trustAllCertificates = false;

	/**
	 * Null means buildClient uses Dns.SYSTEM.
	 */
	private Dns dns = null;

	public Dns getDns() {
		return dns;
	}

	public long getConnectTimeout() {
		return connectTimeout;
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	public long getWriteTimeout() {
		return writeTimeout;
	}

	public boolean isTrustAllCertificates() {
		return trustAllCertificates;
	}

	public void setDns(Dns dns) {
		this.dns = dns;
	}

	/**
	 * Values are stored unchecked. In OkHttp 0 means no timeout, and a negative value makes the
	 * builder throw.
	 */
	public void setConnectTimeout(long socket_connect_time_out) {
		this.connectTimeout = socket_connect_time_out;
	}

	public void setReadTimeout(long socket_read_time_out) {
		this.readTimeout = socket_read_time_out;
	}

	public void setWriteTimeout(long socket_write_time_out) {
		this.writeTimeout = socket_write_time_out;
	}

	public void setTrustAllCertificates(boolean trustAllSSLCertificate) {
		this.trustAllCertificates = trustAllSSLCertificate;
	}

}
