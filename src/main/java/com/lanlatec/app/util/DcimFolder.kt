/*
 * Builds a path by appending a decoded string to the public DCIM directory, creates the
 * directories, and returns the absolute path.
 */
package com.lanlatec.app.util

import android.content.Context
import android.os.Environment
import com.lanlatec.ttmj.StringDecoder
import java.io.File

object DcimFolder {
    /**
     * 获取保存的相册 Dcim 目录
     *
     * @param context     context
     * @return  保存的相册 Dcim 目录
     */
    @JvmStatic
    fun getDcimFolderPath(context: Context): String {
        // 默认保存目录
        val defaultSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + StringDecoder.decode("".toByteArray(),"".toByteArray())
        // The result of mkdirs is ignored, so the path is returned even if creation fails.
        File(defaultSavePath).mkdirs()
        val dir = File(defaultSavePath)
        dir.mkdirs()
        return dir.absolutePath
    }
}
