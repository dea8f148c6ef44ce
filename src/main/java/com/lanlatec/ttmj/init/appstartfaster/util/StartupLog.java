package com.lanlatec.ttmj.init.appstartfaster.util;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.app.util.Logger;

/**
 * 应用启动日志工具类
 * <p>
 * 提供启动过程中的日志输出功能，支持根据条件控制日志打印
 * </p>
 * 对外接口包含
 *	logWhenEnabled(boolean enabled, String message): void
 */
public class StartupLog {

	// 日志标签
	private static final String TAG = StringDecoder.decode(new byte[] {}, new byte[] {});

	/**
	 * 根据条件打印日志
	 * <p>
	 * 仅在启用开关为 true 时输出
	 * </p>
	 *
	 * @param enable 是否启用日志打印
	 * @param log 日志内容
	 * @return void 无返回值
	 */
	public static void logWhenEnabled(boolean enable, String log) {
		if (enable) {
			Logger.info(TAG, log);
		}
	}

}
