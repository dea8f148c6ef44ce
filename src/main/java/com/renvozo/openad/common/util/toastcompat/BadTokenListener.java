/*
 * Callback taking the Toast involved, given to ToastCompat.setBadTokenListener.
 */
package com.renvozo.openad.common.util.toastcompat;

import android.widget.Toast;

public interface BadTokenListener {

     void onBadTokenCaught(Toast toast);
}
