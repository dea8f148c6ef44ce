/*
 * Keeps one shared DownloadBuilder and the context, set together by init, and runs work on the
 * builder only while it is set; after clearDownloadBuilder, every action takes the null path
 * instead.
 */
package com.allenliu.versionchecklib.v2.builder

import android.content.Context
import com.allenliu.versionchecklib.R
import com.allenliu.versionchecklib.core.b_2
import com.allenliu.versionchecklib.v2.a_2
import java.io.File
import com.lanlatec.app.util.Logger

object BuilderManager {
	lateinit var context: Context
	
	var downloadBuilder: DownloadBuilder? = null
		private set
	
	fun init(context: Context, downloadBuilder: DownloadBuilder): BuilderManager {
		this.context = context
		this.downloadBuilder = downloadBuilder
		return this
	}
	
	/**
	 * Reads the builder once into a local. If none is set, it runs nullBlock and a_2.d().a() and
	 * returns null. Otherwise it returns block's result.
	 */
	fun <T> withBuilder(nullBlock: (() -> T)? = null, block: DownloadBuilder.() -> T): T? {
		val builder = downloadBuilder
		//已经被释放 则取消版本检测库的更新
		if (builder == null) {
			nullBlock?.invoke()
			a_2.d().a()
			return null
		}
		return block.invoke(builder)
	}
	
	fun checkForceUpdate() {
		withBuilder {
			o()?.onForceUpdate()
		}
	}
	
	/**
	 * 释放资源
	 */
	fun clearDownloadBuilder() {
		downloadBuilder = null
	}
	
	/**
	 * 检查已下载的apk 无效则删除
	 */
	fun checkAndDeleteAPK() {
		withBuilder() {
			try {
				// context is always set here, since only init makes the builder non-null, and init
				// sets context first.
				val downloadPath: String = j() + BuilderManager.context.getString(
					R.string.versionchecklib_download_apkname,
					BuilderManager.context.packageName
				)
				// The file at this path is deleted only when b_2.e returns false; any exception is
				// printed and swallowed.
				if (!b_2.e(BuilderManager.context, downloadPath)) {
					Logger.debugDefault("")
					val f = File(downloadPath)
					f.delete()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
	
}
