/*
 * Builds one shared OkHttpClient with fixed timeouts and interceptors, and runs HttpRequestBuilder
 * requests on it, either queued on OkHttp's dispatcher or blocking the caller. Each entry point
 * first binds the callback to the request through prepareCallback. It then hands off to
 * enqueueAsync or executeSync, which turn the builder into an OkHttp Request and store the
 * resulting Call back on the builder. A per-call HttpRequestConfig yields a derived client from
 * buildClient that shares the base client's dispatcher and connection pool, while updateConfig
 * replaces the base client outright. Cancellation walks the dispatcher's queued and running calls.
 */
package com.lanlatec.network.http;

import android.text.TextUtils;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.network.SslSocketFactories;
import com.lanlatec.ttmj.network.http.utils.Interceptor.HeaderInterceptor;
import com.lanlatec.ttmj.network.http.utils.Interceptor.HostSwitchInterceptor;
import com.lanlatec.ttmj.network.http.utils.Interceptor.TimingInterceptor;
import com.lanlatec.ttmj.network.http.utils.Interceptor.LoginInterceptor;
import com.lanlatec.ttmj.network.http.utils.Interceptor.SessionExpiryInterceptor;
import com.lanlatec.ttmj.network.http.utils.LogHelper;
import com.lanlatec.app.util.SettingsLoader;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientManager {

	private static final String TAG = "";
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a reference to a
	 * half-built manager.
	 */
	private static volatile HttpClientManager instance = null;
	/**
	 * Not final because updateConfig swaps it; every later request, cancellation and buildClient
	 * derivation uses whichever client is current.
	 */
	private OkHttpClient client;

	/**
	 * The three interceptors kept as fields are the ones setWatcher and prepareCallback must reach
	 * after the client is built; the others are created inline and not kept.
	 */
	private final TimingInterceptor requestWatchInterceptor;
	private final com.lanlatec.ttmj.network.http.utils.Interceptor.RangeResumeInterceptor tagInterceptor;
	private final com.lanlatec.ttmj.network.http.utils.Interceptor.NetworkReportInterceptor networkWatchInterceptor;

	static String getTag() {
		return TAG;
	}

	/**
	 * The constructor is public, so callers can create managers besides the getInstance one, each
	 * with its own client and interceptor objects.
	 */
	public HttpClientManager() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// 配置基本超时时间
		builder.connectTimeout(HttpRequestConfig.DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		// Timeouts are read from the HttpRequestConfig static defaults at construction, in
		// milliseconds; changing those defaults later does not affect this client.
		builder.readTimeout(HttpRequestConfig.DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);
		builder.writeTimeout(HttpRequestConfig.DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

		builder.followRedirects(true);
		builder.followSslRedirects(true);
		builder.retryOnConnectionFailure(true);

		requestWatchInterceptor = new TimingInterceptor();
		tagInterceptor = new com.lanlatec.ttmj.network.http.utils.Interceptor.RangeResumeInterceptor();
		networkWatchInterceptor = new com.lanlatec.ttmj.network.http.utils.Interceptor.NetworkReportInterceptor();

		// Application interceptors run in the order added, so the timing interceptor wraps the
		// whole chain, including the header, host, login and session interceptors below it.
		builder.addInterceptor(requestWatchInterceptor);
		builder.addInterceptor(tagInterceptor);
		// A network interceptor runs only around the actual network exchange, after all
		// application interceptors, and once per redirect or retried attempt.
		builder.addNetworkInterceptor(networkWatchInterceptor);
		builder.addInterceptor(new HeaderInterceptor());
		builder.addInterceptor(new HostSwitchInterceptor());
		builder.addInterceptor(new LoginInterceptor());
		builder.addInterceptor(new SessionExpiryInterceptor());

		// The debug flag is checked once, when the client is built; toggling it later has no
		// effect on this client.
		if (SettingsLoader.debugEnabled) {
			builder.sslSocketFactory(SslSocketFactories.createSocketFactory(), new SslSocketFactories.SystemTrustManager());
			builder.hostnameVerifier(new SslSocketFactories.SystemHostnameVerifier());
		}

		client = builder.build();
	}


	public static HttpClientManager getInstance() {
		if (instance == null) {
			synchronized (HttpClientManager.class) {
				if (instance == null) {
					instance = new HttpClientManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 在真正发起请求前统一处理回调依赖的引用与简单保护
	 * <p>
	 * 线程模型：任意线程调用，内部仅做轻量赋值与判空
	 * </p>
	 *
	 * @param request  构建中的请求
	 * @param callback 关联的回调，可为空
	 */
	private void prepareCallback(HttpRequestBuilder request, com.lanlatec.ttmj.network.http.impl.BaseHttpCallback callback) {
		// With a null request or a null callback nothing is bound, and the request still proceeds.
		if (request != null && callback != null) {
			callback.setRequest(request);
			// Only download callbacks with a save path, on requests carrying a context, get the
			// extra registration below.
			if (callback instanceof com.lanlatec.ttmj.network.http.callback.FileDownloadCallback && request.getContext() != null) {
				com.lanlatec.ttmj.network.http.callback.FileDownloadCallback fileDownloadCallback = (com.lanlatec.ttmj.network.http.callback.FileDownloadCallback) callback;

				if (!TextUtils.isEmpty(fileDownloadCallback.getSavePath()) && this.networkWatchInterceptor != null) {
					// This runs before enqueueAsync or executeSync creates the Call, so the
					// request and save path are registered with tagInterceptor before the
					// interceptor chain runs.
					this.tagInterceptor.addPending(request, fileDownloadCallback.getSavePath());
				}
			}
		}
	}

	/**
	 * 基于全局 client 派生应用专属配置，避免重复构建底层连接池
	 *
	 * @param parameters 请求可微调的超时、DNS 与 SSL 策略
	 * @return 应用配置后的 OkHttpClient
	 */
	private OkHttpClient buildClient(HttpRequestConfig parameters) {
		if (client == null) {
			throw new NullPointerException(StringDecoder.decode(new byte[] {}, new byte[] {}));
		} else {
			// newBuilder copies every setting of the current base client, including interceptors,
			// dispatcher and connection pool, and leaves the base client itself unchanged.
			OkHttpClient.Builder builder = client.newBuilder();

			// All three timeouts are always overwritten, so a config left at its defaults resets
			// any other value to 60000 ms each.
			builder.connectTimeout(parameters.getConnectTimeout(), TimeUnit.MILLISECONDS);
			builder.readTimeout(parameters.getReadTimeout(), TimeUnit.MILLISECONDS);
			builder.writeTimeout(parameters.getWriteTimeout(), TimeUnit.MILLISECONDS);

			// A null Dns falls back to Dns.SYSTEM, which replaces whatever resolver the base
			// client had.
			Dns dns = parameters.getDns() != null ? parameters.getDns() : Dns.SYSTEM;
			builder.dns(dns);

			if (parameters.isTrustAllCertificates()) {
				try {
					// Uses the platform's default trust algorithm; initialising with a null
					// KeyStore loads the system's default certificate store.
					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					trustManagerFactory.init((KeyStore) null);
					X509TrustManager trustManager = null;
					// The first X509TrustManager found is used; if there is none, the derived
					// client keeps the base client's SSL setup.
					for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
						if (manager instanceof X509TrustManager) {
							trustManager = (X509TrustManager) manager;
							break;
						}
					}

					if (trustManager != null) {
						// The protocol name comes from StringDecoder; the context is built with no
						// key managers and the default SecureRandom.
						SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode(new byte[] {}, new byte[] {}));
						sslContext.init(null, new TrustManager[] { trustManager }, null);

						SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
						if (sslSocketFactory != null) {
							builder.sslSocketFactory(sslSocketFactory, trustManager);
							// Pairs the new socket factory with the default HttpsURLConnection
							// hostname verifier, replacing any verifier set in the constructor.
							builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
						}
					}
				} catch (NoSuchAlgorithmException e) {
					LogHelper.logger.logException(e);
				} catch (KeyManagementException e) {
					LogHelper.logger.logException(e);
				} catch (KeyStoreException e) {
					LogHelper.logger.logException(e);
				}

			}

			// A new client is built per call; this is cheap because it reuses the shared pool and
			// dispatcher instead of opening new ones.
			return builder.build();
		}
	}

	/**
	 * 全量取消当前正在队列及执行中的请求
	 * <p>
	 * 线程模型：任意线程调用，内部使用 {@link OkHttpClient} 线程安全的调度器
	 * </p>
	 */
	public synchronized void cancelAll2() {
		// Because derived clients share this dispatcher, calls started through buildClient clients
		// are cancelled too.
		client.dispatcher().cancelAll();
	}

	/**
	 * 根据 tag 精确取消，仅影响携带相同标记的请求
	 * <p>
	 * 线程模型：任意线程调用，依赖调度器内部同步
	 * </p>
	 *
	 * @param tag 请求标记，限制取消范围
	 */
	public synchronized void cancelByTag(Object tag) {
		// Queued calls are checked first, then running ones. Tags are compared with equals, and a
		// null tag argument matches nothing.
		Iterator<Call> iterator = client.dispatcher().queuedCalls().iterator();
		// Both loops are unbounded do-while blocks; the only exit is the return once the
		// running-calls iterator is exhausted.
		do {
			if (!iterator.hasNext()) {
				Iterator<Call> iterator2 = client.dispatcher().runningCalls().iterator();

				do {
					if (!iterator2.hasNext()) {
						return;
					}

					Call call = iterator2.next();
					Object object2 = call.request().tag();
					if (object2 != null && object2.equals(tag)) {
						LogHelper.logger.debug(TAG, StringDecoder.decode(new byte[] {}, new byte[] {}) + call.request().url());
						call.cancel();
					}
				} while (true);
			}

			Call call = iterator.next();
			Object object = call.request().tag();
			if (object != null && object.equals(tag)) {
				LogHelper.logger.debug(TAG, StringDecoder.decode(new byte[] {}, new byte[] {}) + call.request().url());
				call.cancel();
			}
		} while (true);
	}

	/**
	 * 使用新的请求参数重建基础 client
	 * <p>
	 * 线程模型：传入参数不可为空，内部通过 buildClient 派生独立实例
	 * </p>
	 *
	 * @param parameters 最新的请求策略
	 */
	public void updateConfig(HttpRequestConfig parameters) {
		// Both null checks come before the swap, so a failed call leaves the current client in
		// place.
		if (this.client == null) {
			throw new NullPointerException(StringDecoder.decode(new byte[] {}, new byte[] {}));
		} else if (parameters == null) {
			throw new NullPointerException(StringDecoder.decode(new byte[] {}, new byte[] {}));
		} else {
			// Later buildClient calls derive from this new client, not from the constructor's.
			// Calls already started on the old client keep running.
			this.client = this.buildClient(parameters);
		}
	}

	/**
	 * 异步执行请求，未提供回调时仍保证连接释放，避免泄漏
	 * <p>
	 * 线程模型：任意线程调用，回调默认运行在 OkHttp 工作线程
	 * </p>
	 *
	 * @param request  待执行请求
	 * @param callback 回调，可为空
	 */
	public void enqueue(HttpRequestBuilder request, com.lanlatec.ttmj.network.http.impl.BaseHttpCallback callback) {
		prepareCallback(request, callback);
		// Always uses the current base client, ignoring any per-request HttpRequestConfig.
		this.enqueueAsync(request, callback, this.client);
	}

	/**
	 * 异步执行并允许临时覆写连接参数，适用于单次请求的特殊配置
	 * <p>
	 * 线程模型：任意线程调用，若 parameters 为空则复用全局 client
	 * </p>
	 *
	 * @param request    待执行请求
	 * @param callback   回调，可为空
	 * @param parameters 临时覆写的配置
	 */
	public void enqueueWithConfig(HttpRequestBuilder request, com.lanlatec.ttmj.network.http.impl.BaseHttpCallback callback, HttpRequestConfig parameters) {
		// The callback is bound before the client is chosen, so the download registration happens
		// with or without a config.
		prepareCallback(request, callback);
		if (parameters == null) {
			this.enqueueAsync(request, callback, this.client);
		} else {
			this.enqueueAsync(request, callback, this.buildClient(parameters));
		}

	}

	/**
	 * 同步执行请求并返回包装结果，便于调用方统一处理响应
	 * <p>
	 * 线程模型：调用线程会阻塞直至请求完成，调用方需自行切换
	 * 线程如果在 UI 线程需要开线程池 并注意 主线程不能 进行 网络请求
	 * </p>
	 *
	 * @param request 待执行请求
	 * @return 封装后的响应
	 * @throws Exception 请求失败时抛出
	 */
	public ResponseWrapper executeRequest(HttpRequestBuilder request) throws Exception {
		// Blocks the caller. Errors from prepareRequest or from execute propagate unwrapped, and
		// the caller owns the returned response.
		Response response = this.executeSync(request, this.client);
		return new ResponseWrapper(request, response);
	}

	/**
	 * 以指定配置同步执行请求，parameters 为空时退化为全局 client
	 * <p>
	 * 线程模型：调用线程会阻塞直至请求结束
	 * </p>
	 *
	 * @param request    待执行请求
	 * @param parameters 临时覆写的配置
	 * @return 封装后的响应
	 * @throws Exception 请求失败时抛出
	 */
	public ResponseWrapper executeRequestWithConfig(HttpRequestBuilder request, HttpRequestConfig parameters) throws Exception {
		// A null config falls back to the base client, as in the other WithConfig methods.
		if (parameters == null) {
			Response response = this.executeSync(request, this.client);
			return new ResponseWrapper(request, response);
		} else {
			Response response = this.executeSync(request, this.buildClient(parameters));
			return new ResponseWrapper(request, response);
		}
	}

	/**
	 * 使用默认配置以同步方式执行请求并回调 onResponse2/onFailure2
	 * <p>
	 * 线程模型：调用线程阻塞执行，需自行切换到合适线程
	 * </p>
	 *
	 * @param request  待执行请求
	 * @param callback 同步回调
	 */
	public void runAsync(HttpRequestBuilder request, com.lanlatec.ttmj.network.http.impl.BaseHttpCallback callback) {
		// Despite its name, this runs synchronously on the calling thread. Every exception,
		// including one thrown by onResponse2 itself, is routed to onCancel if the request reports
		// cancellation, otherwise to onFailure2.
		try {
			prepareCallback(request, callback);
			Response response = this.executeSync(request, this.client);
			callback.onResponse2(new ResponseWrapper(request, response));
		} catch (Exception e) {
			if (request.isCanceled()) {
				callback.onCancel(request);
			} else {
				callback.onFailure2(request, e);
			}
		}
	}

	/**
	 * 在自定义配置下同步执行请求，仍然回调 onResponse2/onFailure2
	 * <p>
	 * 线程模型：调用线程阻塞执行，若 parameters 为空则复用全局 client
	 * </p>
	 *
	 * @param request    待执行请求
	 * @param callback   同步回调
	 * @param parameters 临时覆写的配置
	 */
	public void runAsyncWithConfig(HttpRequestBuilder request, com.lanlatec.ttmj.network.http.impl.BaseHttpCallback callback, HttpRequestConfig parameters) {
		// Same flow as runAsync, but a non-null config yields a freshly derived client for this
		// single call.
		try {
			prepareCallback(request, callback);
			Response object;
			if (parameters == null) {
				object = this.executeSync(request, this.client);
			} else {
				object = this.executeSync(request, this.buildClient(parameters));
			}

			callback.onResponse2(new ResponseWrapper(request, object));
		} catch (Exception e) {
			if (request.isCanceled()) {
				callback.onCancel(request);
			} else {
				callback.onFailure2(request, e);
			}
		}
	}

	/**
	 * 设置网络状态监听器
	 * @param networkReporter 网络请求监听回调
	 */
	public void setWatcher(com.lanlatec.ttmj.network.http.impl.NetworkListener networkReporter) {
		// The same listener goes to both the request-level and network-level interceptors, so it
		// hears from both layers of the chain.
		if (this.requestWatchInterceptor != null) {
			this.requestWatchInterceptor.setListener(networkReporter);
		}
		if (this.networkWatchInterceptor != null) {
			this.networkWatchInterceptor.setListener(networkReporter);
		}
	}

	/**
	 * 内部统一异步入队逻辑，提供回调与非回调两条路径以兼顾便捷用法与资源释放
	 * <p>
	 * 线程模型：内部桥接 enqueue 操作，回调可控或最小化日志
	 * </p>
	 *
	 * @param request  待执行请求
	 * @param callback 回调，可为空
	 * @param okClient 当前使用的 OkHttpClient
	 */
	private final void enqueueAsync(HttpRequestBuilder request, com.lanlatec.ttmj.network.http.impl.BaseHttpCallback callback, OkHttpClient okClient) {

		Request preparedRequest;
		try {
			// If prepareRequest fails, no Call is created. The failure is logged, or passed to the
			// callback's OkHttp Callback with a null Call and an IOException that carries only the
			// original message.
			preparedRequest = request.prepareRequest();
		} catch (Exception e) {
			if (callback == null) {
				LogHelper.logger.error(TAG, StringDecoder.decode(new byte[] {}, new byte[] {}) + e.getMessage());
			} else {
				callback.getCallback().onFailure(null, new IOException(e.getMessage()));
			}
			return;
		}

		Request okRequest = preparedRequest;
		Call okCall = okClient.newCall(okRequest);
		// The Call is stored on the builder before it is queued, so it is attached to the request
		// from the moment it can run.
		request.setCall(okCall);
		if (callback == null) {
			// Without a callback, the response is still closed so its connection returns to the
			// pool.
			okCall.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					LogHelper.logger.error(HttpClientManager.getTag(), StringDecoder.decode(new byte[] {}, new byte[] {}) + e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					LogHelper.logger.debug(HttpClientManager.getTag(), StringDecoder.decode(new byte[] {}, new byte[] {}));
					response.close();
				}
			});
		} else {
			// The callback's own OkHttp Callback runs on a dispatcher worker thread, not on the
			// caller's thread.
			okCall.enqueue(callback.getCallback());
		}

	}

	/**
	 * 统一同步执行核心，确保所有调用共用构建与绑定逻辑
	 * <p>
	 * 线程模型：调用线程阻塞，直到 {@link Call#execute()} 返回
	 * </p>
	 *
	 * @param request  待执行请求
	 * @param okClient 当前使用的 OkHttpClient
	 * @return 原始响应
	 */
	private final Response executeSync(HttpRequestBuilder request, OkHttpClient okClient) throws IOException {
		// Exceptions from prepareRequest propagate before any Call exists. The Call is bound to
		// the builder before execute blocks, and closing the response is left to the caller.
		Call okCall = okClient.newCall(request.prepareRequest());
		request.setCall(okCall);
		return okCall.execute();
	}
}
