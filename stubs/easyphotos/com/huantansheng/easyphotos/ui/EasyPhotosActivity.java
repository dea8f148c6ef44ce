/*
 * Stand-in for EasyPhotos' album screen (com.huantansheng.easyphotos.ui.EasyPhotosActivity; EasyPhotos
 * is not served). The app only names the class, to tell the album page apart in its page reports.
 */
package com.huantansheng.easyphotos.ui;

import android.app.Activity;

public class EasyPhotosActivity extends Activity {
}
