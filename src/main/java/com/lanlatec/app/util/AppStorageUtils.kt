/*
 * Builds timestamped file paths in fixed folders under the external storage root for cache, image
 * and video files, and returns the log folder. The folder paths are computed once, when the object
 * is first used. The cache, image and video builders and getLogDir create their folder before
 * returning. All path builders share one date formatter for the time stamp.
 */
package com.lanlatec.app.util

import android.content.Context
import com.lanlatec.ttmj.StringDecoder
import files.DirUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

object AppStorageUtils {

	private val dateFormat = SimpleDateFormat(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Locale.getDefault())

	/**
	 * These strings are computed once, on first access of the object, so a later change in what
	 * StoragePaths.getExternalRoot() returns does not reach them.
	 */
	private val cacheDir = "${StoragePaths.getExternalRoot()}${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	private val imageDir = "${StoragePaths.getExternalRoot()}${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	private val videoDir = "${StoragePaths.getExternalRoot()}${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	internal val logDir = "${StoragePaths.getExternalRoot()}${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"

	fun newTempFilePath(): String {
		// Uses StoragePaths2.getSavePath() as it is given: no separator is added after it and no
		// folder is created here, unlike the other builders.
		return "${StoragePaths2.getSavePath()}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${dateFormat.format(Date())}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	}

	fun newCacheFilePath(): String {
		DirUtils.ensureDir(cacheDir)
		return "$cacheDir${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${dateFormat.format(Date())}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	}

	fun getCacheDir(): String = cacheDir

	fun listCacheFiles(context: Context): List<String> = listFilePaths(cacheDir)

	fun newImageFilePath(): String {
		val dir = imageDir
		DirUtils.ensureDir(dir)
		return "$dir${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${dateFormat.format(Date())}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	}

	fun newVideoFilePath(): String {
		val dir = videoDir
		DirUtils.ensureDir(dir)
		return "$dir${File.separator}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${dateFormat.format(Date())}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}"
	}


	fun getLogDir(): String {
		val dir = logDir
		DirUtils.ensureDir(dir)
		// The returned path ends with the separator, so callers append a bare file name. The path
		// builders above add the separator themselves instead.
		return dir + File.separator
	}

	private fun listFilePaths(dirPath: String): List<String> {
		// listFiles() returns null when the folder is missing, is not a folder or cannot be read,
		// and that case yields an empty list. The result also lists subfolders, in whatever order
		// the file system returns.
		val files = File(dirPath).listFiles() ?: return Collections.emptyList()
		val paths = ArrayList<String>()
		for (file in files) paths.add(file.absolutePath)
		return paths
	}

	// Output folder below the app's external files directory, created when missing
	private fun getExternalDir(context: Context, subPath: String = ""): String {
		val base = context.getExternalFilesDir(subPath)?.absolutePath
		val outDir = File(base + StringDecoder.decode(byteArrayOf(), byteArrayOf()))
		if (!outDir.exists()) {
			outDir.mkdirs()
		}
		return base + StringDecoder.decode(byteArrayOf(), byteArrayOf())
	}

	@JvmField
	val FILE_NAME_PREFIX = StringDecoder.decode(byteArrayOf(), byteArrayOf())

	@JvmField
	val FILE_NAME_SUFFIX = StringDecoder.decode(byteArrayOf(), byteArrayOf())
}
