package com.lanlatec.ttmj.init.appstartfaster.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lanlatec.ttmj.StringDecoder;

import java.util.List;

/**
 * 进程工具类
 * <p>
 * 提供与进程相关的工具方法，用于判断当前进程类型
 * </p>
 * 对外接口包含
 *	getCurrentProcessName(Context context): String
 *	isMainProcess(Context context): boolean
 */
public class ProcessUtils {

	/**
	 * 获取当前进程名称
	 * <p>
	 * 通过遍历系统运行进程列表，匹配包名获取当前进程信息
	 * </p>
	 *
	 * @param context Context对象
	 * @return String 进程名称，未找到时返回null
	 */
	public static String getCurrentProcessName(Context context) {
		// 获取运行进程列表
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) context.getSystemService(StringDecoder.decode(new byte[] {}, new byte[] {}))).getRunningAppProcesses();
        int pid = android.os.Process.myPid();
		// 遍历进程，匹配当前包名和进程ID
		String currentProcessName = null;
		if (processInfos != null && processInfos.size() != 0) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
				if (processInfo.processName.equals(context.getPackageName()) && processInfo.pid == pid) {
					currentProcessName = processInfo.processName;
					break;
				}
			}
		}
		return currentProcessName;
	}

	/**
	 * 判断当前进程是否为主进程
	 * <p>
	 * 通过比较当前包名与当前进程名判断
	 * </p>
	 *
	 * @param context Context对象
	 * @return boolean true-主进程 false-子进程
	 */
	public static boolean isMainProcess(Context context) {
		return context.getPackageName().equals(getCurrentProcessName(context));
	}

}
