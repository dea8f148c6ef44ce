/*
 * Holds one lazily created pair of executors for startup work: a fixed-size ThreadPoolExecutor
 * with an unbounded queue, and a cached pool that StartupTask uses by default. Tasks rejected by
 * the fixed pool are run on a newly created cached pool.
 */
package com.lanlatec.ttmj.init.appstartfaster.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用启动任务执行器
 * <p>
 * 负责启动阶段的并发任务调度，特点：
 * <ul>
 * <li>专门为启动初始化任务设计，适用于有依赖的初始化任务</li>
 * <li>使用单例模式，确保在整个应用中只有一个执行器实例</li>
 * </ul>
 */
public class AppStartExecutor {

	// 单例实例，volatile确保多线程环境下的可见性
	private static volatile AppStartExecutor instance;

	// 启动任务最大线程数上限
	private static final int MAX_THREAD_CAP = 5;

	// CPU核心数，用于动态计算线程池大小
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	// 核心线程数（根据CPU核心数动态调整，最多不超过MAX_THREAD_CAP）
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, MAX_THREAD_CAP));

	// 最大线程数（与核心线程数一致，避免过度扩展）
	private static final int MAX_POOL_SIZE = CORE_POOL_SIZE;

	// 阻塞队列，用于存放待执行的任务
	private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

	// 拒绝任务处理策略：使用缓存线程池处理被拒绝的任务
	private final RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
		// Because the queue is unbounded and the maximum equals the core size, rejection happens
		// only once the pool is shut down, not from load. Core size is max(2, min(cores − 1, 5)):
		// 8 cores give 5 threads, and 2 cores give max(2, 1) = 2.
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// Each rejection creates a new cached pool and runs the task there, separate from
			// cachedPool.
			Executors.newCachedThreadPool().execute(r);
		}
	};

	// 启动任务线程池
	private final ThreadPoolExecutor threadPool;

	// 缓存线程池
	private final ExecutorService cachedPool;

	/**
	 * 私有构造函数，初始化线程池
	 */
	private AppStartExecutor() {
		// 初始化线程池，设置核心线程数、最大线程数、线程存活时间（5秒）等参数
		threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5L, TimeUnit.SECONDS,
				taskQueue, Executors.defaultThreadFactory(), rejectedHandler);
		// 核心线程在空闲时可超时并回收，避免长期占用资源
		threadPool.allowCoreThreadTimeOut(true);

		// 初始化缓存线程池，默认线程工厂
		cachedPool = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
	}

	/**
	 * 获取AppStartExecutor单例实例
	 * 使用双重检查锁定模式实现线程安全的懒加载
	 *
	 * @return AppStartExecutor单例实例
	 */
	public static AppStartExecutor getInstance() {
		// Double-checked locking on the class. The volatile instance field keeps other threads
		// from seeing a partly built executor.
		if (instance == null) {
			synchronized (AppStartExecutor.class) {
				if (instance == null) {
					instance = new AppStartExecutor();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取启动任务线程池
	 *
	 * @return ThreadPoolExecutor 启动任务线程池
	 */
	public ThreadPoolExecutor getThreadPool() {
		// Its core threads may time out after 5 seconds idle, so the pool can drop to zero threads
		// between bursts and recreate them on demand.
		return threadPool;
	}

	/**
	 * 获取缓存线程池
	 *
	 * @return ExecutorService 缓存线程池
	 */
	public ExecutorService getCachedPool() {
		// Threads are created without limit and reused while idle.
		return cachedPool;
	}
}
