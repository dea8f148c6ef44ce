/*
 * Copies assets into the file system and reads a text asset into one string. copyAssetDir walks an
 * asset directory by recursion and passes each leaf through copyAssetPath, which only joins names,
 * to copyAssetFile for the byte copy. getJson reads through the application's own AssetManager.
 */
package com.lanlatec.app.util

import android.content.res.AssetManager
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class AssetsUtils {

    companion object {

        /**
         * Closes a stream if one is given. An IOException from close is printed and swallowed, so
         * the second stream in copyAssetFile's finally block is still closed.
         */
        private fun closeQuietly(closeable: AutoCloseable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }

        // 递归复制 assets 目录，没有子项时按单个文件复制
        private fun copyAssetDir(
            assets: AssetManager,
            sourcePath: String,
            rootName: String,
            targetPath: String
        ) {
            try {
                // AssetManager.list returns an empty array for a file, so a non-empty result marks
                // a directory. For example, source "a", root "b" and target "/t" list "a/b". A
                // child "c" then recurses with source "a/b" and target "/t/b", which ends up
                // copying "a/b/c" to "/t/b/c".
                val paths = assets.list("$sourcePath${File.separator}$rootName")
                if (paths?.isNotEmpty() == true) {
                    for (next in paths) {
                        copyAssetDir(assets, "$sourcePath${File.separator}$rootName", next, "$targetPath${File.separator}$rootName")
                    }
                } else {
                    // An empty asset directory also lands here and is opened as a file.
                    // copyAssetFile then returns false, and that result is ignored.
                    copyAssetPath(assets, sourcePath, rootName, targetPath)
                }
            } catch (exc: IOException) {
                exc.printStackTrace()
            }
        }

        private fun copyAssetPath(assets: AssetManager, sourcePath: String, rootName: String, targetPath: String): Boolean {
            return copyAssetFile(assets, "$sourcePath${File.separator}$rootName", "$targetPath${File.separator}$rootName")
        }

        fun copyAssetFile(assets: AssetManager, assetName: String, targetPath: String): Boolean {
            val targetFile = File(targetPath)
            val targetDir = targetFile.parentFile
            if (targetDir != null && !targetDir.exists()) {
                targetDir.mkdirs()
            }
            // An existing target is deleted and recreated, so the copy starts from an empty file
            // instead of overwriting in place.
            if (targetFile.exists()) {
                com.blankj.utilcode.util.FileUtils.delete(targetFile)
            }
            targetFile.createNewFile()
            var fos: FileOutputStream? = null
            var fis: InputStream? = null
            try {
                fis = assets.open(assetName)
                fos = FileOutputStream(targetFile)
                // Copies in 8 KB chunks. read returns -1 at the end of the stream, and only the
                // bytes actually read in each chunk are written.
                val buf = ByteArray(8192)
                var read = fis.read(buf)
                while (read != -1) {
                    fos.write(buf, 0, read)
                    read = fis.read(buf)
                }
                fos.flush()
                return true
            } catch (exc: IOException) {
                return false
            } finally {
                this.closeQuietly(fis)
                this.closeQuietly(fos)
            }
        }

        fun getJson(path: String): String {
            val sb = StringBuilder()
            val assets = BaseApplication.getApplication().assets
            try {
                // The charset name comes from StringDecoder.decode. Lines are appended without
                // separators, so line breaks are dropped. After an IOException, whatever was read
                // before the failure is returned, possibly an empty string.
                val br = BufferedReader(InputStreamReader(assets.open(path), StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                br.forEachLine { sb.append(it) }
                br.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val sc = sb.toString()
            return sc
        }
    }
}
