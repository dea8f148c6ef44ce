package com.lanlatec.app.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.lanlatec.ttmj.StringDecoder
import java.io.File

/**
 * 分享文件与文本的工具类。
 */
object ShareHelper {

    /** 以新建的空 VmPolicy 覆盖当前策略，之后才在 builder 上调用 detectFileUriExposure */
    private fun enableFileUriDetection() {
        // detectFileUriExposure exists only from API 18, so older devices skip the whole block and
        // keep their current VM policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }

    /**
     * The lookup goes by package name alone; the context argument is not passed to AppUtils.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        return AppUtils.isAppInstalled(packageName)
    }

    /** 分享单个文件或多个文件，packageName 与 className 均不为空时指定接收方 */
    private fun dispatchShare(context: Context, filePath: String?, filePathList: List<String>?, packageName: String?, className: String?) {
        // When both inputs are null, a toast is shown and nothing is sent. When both are given,
        // the single path wins because it is tested first below.
        if (filePath == null && filePathList == null) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Runs before any path is checked, so the VM policy is replaced even when the share later
        // stops on a missing file.
        enableFileUriDetection()
        try {
            if (filePath != null) {
                val sendFile = File(filePath)
                // An empty string also fails here, since File("") does not exist, so
                // shareFileAny("") shows this toast and does not return silently.
                if (!sendFile.exists()) {
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    return
                }
                val shareIntent = Intent()
                // A receiver is pinned only when both names are non-null. Passing just one of them
                // leaves the intent open to any app.
                if (packageName != null && className != null) {
                    // If the package equals this decoded string, only the package is set and the
                    // class name is ignored. Any other package gets an explicit ComponentName
                    // built from both names.
                    if(packageName==StringDecoder.decode(byteArrayOf(), byteArrayOf())){
                        shareIntent.setPackage(packageName)
                    }else{
                        shareIntent.component = ComponentName(packageName, className)
                    }
                }
                shareIntent.setAction(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                shareIntent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Uri.fromFile(File(filePath)))
                shareIntent.setType(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                context.startActivity(Intent.createChooser(shareIntent, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            } else {
                val uris = ArrayList<Uri>()
                // The !! cannot fail here: reaching this branch means filePath is null, and the
                // check above ruled out both being null.
                for ((index, localPath) in filePathList!!.withIndex()) {
                    val sendFile = File(localPath)
                    if (!sendFile.exists()) {
                        // The message is prefixed with the 1-based position. If the third path is
                        // missing, it starts with "3", and the whole share is abandoned,
                        // discarding the Uris already collected.
                        ToastUtil.showToast("${index + 1}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}")
                        return
                    }
                    uris.add(Uri.fromFile(File(localPath)))
                }
                val shareIntent = Intent()
                if (packageName != null && className != null) {
                    if(packageName==StringDecoder.decode(byteArrayOf(), byteArrayOf())){
                        shareIntent.setPackage(packageName)
                    }else{
                        shareIntent.component = ComponentName(packageName, className)
                    }
                }
                shareIntent.setAction(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                // An empty list passes the loop untouched, so an intent with an empty Uri list is
                // still sent.
                shareIntent.putParcelableArrayListExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uris)
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                shareIntent.setType(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                context.startActivity(Intent.createChooser(shareIntent, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            }
        } catch (e: Exception) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    /** 分享单个文件到用户选择的任意软件 */
    fun shareFile(context: Context, imagePath: String?) {
        // TextUtils.isEmpty is true for both null and "", so either returns with no toast. This
        // also makes the !! below safe.
        if (TextUtils.isEmpty(imagePath)) return
        enableFileUriDetection()
        val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Unlike dispatchShare, the file is not checked for existence before it is wrapped, and
        // nothing catches a failing startActivity.
        intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Uri.fromFile(File(imagePath!!)))
        intent.setType(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        context.startActivity(Intent.createChooser(intent, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
    }

    /** 分享单个文件，用户自行选择接收方 */
    fun shareFileAny(context: Context, absolutePath: String?) {
        // Passing null for both names leaves the receiver to the user's choice in the chooser.
        dispatchShare(context, absolutePath, null, null, null)
    }

    /** 分享多个文件，用户自行选择接收方 */
    fun shareFileList(context: Context, filePathList: List<String>?) {
        // Every path in the list must exist, or dispatchShare reports the first missing one and
        // sends nothing.
        dispatchShare(context, null, filePathList, null, null)
    }

    /** 分享至指定的目标软件——单文件版本 */
    fun shareFileToTargetApp(context: Context, localPath: String?) {
        // The install check runs before any path validation. If the app is absent, only a toast is
        // shown and dispatchShare is never reached.
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // The package and class come from separate decode calls. Whether the package-only branch
        // in dispatchShare applies depends on the first of them.
        dispatchShare(context, localPath, null, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件——多文件版本 */
    fun shareFileListToTargetApp(context: Context, filePathList: List<String>?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Same guard-then-dispatch order as the single-file variant, with the path list passed in
        // place of a single path.
        dispatchShare(context, null, filePathList, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件2——单文件版本 */
    fun shareFileToOtherApp(context: Context, localPath: String?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Follows the same install-check-then-dispatch pattern, using its own decoded package and
        // class for the receiver.
        dispatchShare(context, localPath, null, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件2——多文件版本 */
    fun shareFileListToOtherApp(context: Context, filePathList: List<String>?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Multi-file counterpart of the method above; a missing list element aborts the share with
        // that element's position.
        dispatchShare(context, null, filePathList, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件3——单文件版本 */
    fun shareFileToThirdApp(context: Context, localPath: String?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Same flow as the other targeted single-file methods; only the decoded names differ.
        dispatchShare(context, localPath, null, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件3——多文件版本 */
    fun shareFileListToThirdApp(context: Context, filePathList: List<String>?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Same flow as the other targeted multi-file methods; only the decoded names differ.
        dispatchShare(context, null, filePathList, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件4——单文件版本 */
    fun shareFileToFourthApp(context: Context, localPath: String?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // A null localPath here reaches dispatchShare with both inputs null and produces its first
        // toast.
        dispatchShare(context, localPath, null, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件4——多文件版本 */
    fun shareFileListToFourthApp(context: Context, filePathList: List<String>?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // A null filePathList likewise ends at dispatchShare's null check after the install check
        // has passed.
        dispatchShare(context, null, filePathList, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件5——单文件版本 */
    fun shareFileToFifthApp(context: Context, localPath: String?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Same install-check-then-dispatch pattern as the targeted variants above.
        dispatchShare(context, localPath, null, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享至指定的目标软件5——多文件版本 */
    fun shareFileListToFifthApp(context: Context, filePathList: List<String>?) {
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Last multi-file variant; the behavior is identical apart from the decoded package and
        // class.
        dispatchShare(context, null, filePathList, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /** 分享纯文本，弹出系统选择器由用户决定接收方 */
    fun shareText(context: Context, text: String?) {
        // A null or empty text returns without any message.
        if (TextUtils.isEmpty(text)) return
        enableFileUriDetection()
        val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Unlike the file methods, no FLAG_ACTIVITY_NEW_TASK is set and there is no try/catch, so
        // a failing startActivity propagates to the caller.
        intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), text)
        intent.setType(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        context.startActivity(Intent.createChooser(intent, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
    }

    /**
     * 分享单个文件至指定组件；Android 7.0 及以上通过 {@link UriPathUtil} 获取 Uri 并授予读取权限，
     * 更低版本使用 file:// Uri。
     */
    fun shareFileViaProvider(context: Context, path: String?) {
        // The install check runs before the empty-path check, so a missing app shows its toast
        // even when the path is empty.
        if (!isAppInstalled(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // Returning here skips the StrictMode change and shows no message.
        if (TextUtils.isEmpty(path)) {
            return
        }
        try {
            enableFileUriDetection()
            val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // The receiver is fixed to one explicit component before the chooser wraps the intent.
            intent.setComponent(ComponentName(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the receiver needs this grant to read the Uri returned by
                // UriPathUtil.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    UriPathUtil.getVideoUriByPath(path!!))
            } else {
                intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Uri.fromFile(File(path!!)))
            }
            intent.setType(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            context.startActivity(Intent.createChooser(intent, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
        } catch (e: Exception) {
            // Any exception from path conversion, intent setup or launching ends here with a
            // toast.
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}
