package com.lanlatec.ttmj.init.appstartfaster.task;

import android.app.Application;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.init.appstartfaster.executor.AppStartExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * 启动任务抽象类
 * <p>
 * 提供启动任务的基本框架，支持线程池配置、生命周期方法、依赖管理等功能
 * </p>
 */
public abstract class StartupTask implements startup.StartupTaskContract {

	// 倒计时锁存器，初始值为依赖任务数量
	private final CountDownLatch initLatch = new CountDownLatch(getDependencies() == null ? 0 : getDependencies().size());

	/**
	 * 获取任务执行器
	 * 默认使用启动执行器的缓存线程池
	 * <p>
	 * 说明：子类如有特殊需求，可重写以使用普通线程池或专用线程池。
	 *
	 * @return Executor 任务执行器
	 */
	@Override
	public Executor getExecutor() {
		return AppStartExecutor.getInstance().getCachedPool();
	}

	/**
	 * 一个依赖任务完成时调用
	 * 通过countDown减少锁存器计数
	 *
	 * @return void 无返回值
	 */
	public void markDone() {
		initLatch.countDown();
	}

	/**
	 * 等待依赖任务完成
	 * 阻塞直到所有依赖任务完成
	 *
	 * @return void 无返回值
	 */
	public void awaitDone() {
		try {
			initLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取应用上下文
	 *
	 * @return Application 应用上下文
	 */
	protected Application getContext() {
		return BaseApplication.getApplication();
	}

	/**
	 * 执行启动任务
	 *
	 * @return void 无返回值
	 */
	public abstract void execute();

	/**
	 * 任务是否启用
	 *
	 * @return boolean true-启用 false-禁用
	 */
	public abstract boolean isEnabled();

	/**
	 * 任务执行优先级
	 * 默认为10
	 *
	 * @return int 优先级数值
	 */
	@Override
	public int priority() {
		return 10;
	}

	/**
	 * 任务依赖列表
	 * 默认无依赖
	 * <p>
	 * 注意：仅应引用“必须在当前任务之前完成”的任务，避免形成循环依赖，导致“拓扑排序”无法完成。
	 *
	 * @return List<Class<? extends StartupTask>> 依赖列表
	 */
	@Override
	public List<Class<? extends StartupTask>> getDependencies() {
		return null;
	}

	/**
	 * 任务是否在主线程执行
	 * 默认在子线程执行
	 *
	 * @return boolean true-主线程 false-子线程
	 */
	@Override
	public boolean runsOnMainThread() {
		return false;
	}

}
