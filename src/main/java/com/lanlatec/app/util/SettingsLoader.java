/*
 * Reads an optional XML settings file and applies it to the logging setup: a debug flag goes into
 * debugEnabled and two tag lists go to Logger.addFilter and Logger.removeFilter. loadConfig picks
 * the file by Android release and storage permissions, then walks it with an XmlPullParser. For
 * each start tag it matches the first attribute's value against three decoded keys and reads the
 * tag's text. A missing file, missing permissions or a rejected storage state ends the call early
 * and leaves the defaults, and every error is logged rather than thrown.
 */
package com.lanlatec.app.util;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.core.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description: 解析配置文件
 **/
public class SettingsLoader {

    private static final String      TAG          = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String      blockListKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String      allowListKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String      configFileName = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * This flag is public and static, so other code reads it directly. It stays false unless a
     * loaded file sets it.
     */
    public static boolean debugEnabled = false;//调试模式


    public static SettingsLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SettingsLoader() {}

    /**
     * The JVM initializes the holder on the first getInstance call, which gives lazy, thread-safe
     * creation without locking.
     */
    private static class SingletonHolder {
        private static final SettingsLoader INSTANCE = new SettingsLoader();
    }

    private static boolean hasStoragePermissions(Application device) {
        int permission1 = ContextCompat.checkSelfPermission(device,
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        int permission2 = ContextCompat.checkSelfPermission(device,
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 0 is PackageManager.PERMISSION_GRANTED, and both permissions must be granted for true.
        return 0 == permission1 && 0 == permission2;
    }

    //查询配置文件，如果存在，则进行解析；没有则不配置，采用默认的模式
    public void loadConfig() {
        InputStream in = null;
        try {
            // On Android 10 and lower with both permissions, the app-specific external files
            // directory is tried first and then the root of external storage. On newer releases,
            // or without the permissions, the file is looked up under
            // StoragePaths.getExternalRoot().
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && hasStoragePermissions(BaseApplication.getApplication())) {
                File configFile = new File(BaseApplication.getApplication().getExternalFilesDir(null), configFileName);
                if (configFile.exists()) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    in = new FileInputStream(configFile);
                } else {
                    String state = Environment.getExternalStorageState();
                    // This is the same file name placed directly under the external storage root.
                    String setting = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + configFileName;
                    if (!hasStoragePermissions(BaseApplication.getApplication())){
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }
                    // Either matching storage state, or a missing file, ends the call with the
                    // defaults in place. The finally block still runs, with in still null.
                    if (state.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            || state.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            || !new File(setting).exists()) {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    in = new FileInputStream(setting);
                }
            } else {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                String filepath = StoragePaths.getExternalRoot() + File.separator +  configFileName;
                File config = new File(filepath);
                if (!config.exists()) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    return;
                }
                Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                in = new FileInputStream(filepath);
            }

            // begin process
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the input.
            parser.setInput(in, null);
            try {
                int type = parser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        // Only the first attribute of a start tag is read, and its name is
                        // ignored, so any attribute name carrying a key value is treated alike.
                        // Tags without attributes are skipped.
                        int count = parser.getAttributeCount();
                        if (count > 0) {
                            String attr = parser.getAttributeValue(0);
                            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(attr)) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the next() at the end of the loop moves past that
                                // element.
                                String value = parser.nextText();
                                try {
                                    // parseBoolean gives true only for "true" in any letter case.
                                    // Any other text, including empty text, gives false.
                                    debugEnabled = Boolean.parseBoolean(value);
                                    Log.i(TAG, StringDecoder.decode(new byte[]{94, 60, 72, 26, 88, 31, 96, 23, 73, 29, 65, 88, 16, 88, 118}, new byte[]{})
                                            + debugEnabled + StringDecoder.decode(new byte[]{}, new byte[]{}));
                                } catch (Exception ex) {
                                    Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), ex);
                                }
                            } else if (allowListKey.equals(attr)) {
                                String value = parser.nextText();
                                if (!TextUtils.isEmpty(value)) {
                                    // split treats the decoded separator as a regular expression
                                    // and drops trailing empty pieces. Each remaining piece is
                                    // handed to Logger.addFilter untrimmed.
                                    String[] tags = value.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                    for (String t : tags) {
                                        Logger.addFilter(t);
                                    }
                                }
                            } else if (blockListKey.equals(attr)) {
                                String value = parser.nextText();
                                if (!TextUtils.isEmpty(value)) {
                                    String[] tags = value.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                    for (String t : tags) {
                                        // Each block-list tag goes to Logger.removeFilter, the
                                        // counterpart of the allow-list branch above.
                                        Logger.removeFilter(t);
                                    }
                                }
                            }
                        }
                    }
                    type = parser.next();
                }
            } catch (Exception e) {
                // A parse error ends the walk here. Settings applied before the bad element stay
                // in effect.
                Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), e);
            }
            // If the walk stopped early, one more nextTag is attempted, and any exception from it
            // goes to the outer catch.
            if (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                parser.nextTag();
            }
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        } finally {
            try {
                // in is still null on every early return, so only a stream that was actually
                // opened gets closed.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), e);
            }
        }
    }

}
