/*
 * Implements e_2 on the detail screen. When b is called, the wrapped callback runs at once. When a
 * is called with z true, a confirm dialog is shown, and confirming it calls l_2.w with the same
 * list and a listener that runs the callback only from onGranted.
 */
package com.lanlatec.ttmj.activity

import com.hjq.permissions.e_2
import com.hjq.permissions.f_2
import com.hjq.permissions.l_2
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.dialog.CommonConfirmDialog

class PermissionResultCallback(
    private val callback: () -> Unit,
    private val activity: FaceDetailActivity,
) : e_2 {

    override fun a(list: MutableList<String>?, z: Boolean) {
        // When z is false nothing happens, and the callback is not run on this path.
        if (z) {
            val commonConfirmDialog = CommonConfirmDialog.newInstance(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )

            val callbackCopy = callback
            val listCopy = list
            commonConfirmDialog.show(
                activity.supportFragmentManager,
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
            // The listener is attached after show on the same dialog instance and captures the
            // local copies of the list and the callback.
            commonConfirmDialog.setConfirmListener {
                requestPermissionThen(activity, listCopy, callbackCopy)
            }
        }
    }

    override fun b(list: MutableList<String>?, boolean: Boolean) {
        callback.invoke()
    }

    private companion object {
        fun requestPermissionThen(
            activity: FaceDetailActivity,
            list: MutableList<String>?,
            callback: () -> Unit
        ) {
            l_2.w(activity, list, object : f_2 {
                override fun onGranted() {
                    callback.invoke()
                }

                // This method is empty, so the callback never runs from it.
                override fun a() {
                }
            })
        }
    }
}
