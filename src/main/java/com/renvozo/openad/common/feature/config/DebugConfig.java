/*
 * Reads an optional XML file at the root of external storage and turns on SDK logging when it
 * finds an element whose first attribute value is "DebugModel" and whose text is "true".
 * getInstance hands out one shared object. loadConfig must be called explicitly, and each call
 * rereads the file. Every exception is logged and swallowed, so a missing or broken file just
 * leaves logging as it was.
 */
package com.renvozo.openad.common.feature.config;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.renvozo.openad.common.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class DebugConfig {
    private static final String LOG_TAG = "AutoTestConfig";
    private static final String CONFIG_FILE_NAME = "ConfigForMTUnion.xml";
    /**
     * Written only by loadConfig. Boolean.parseBoolean yields true only for "true" in any letter
     * case, and false for anything else.
     */
    private boolean debugModel;

    private DebugConfig() {

    }

    /**
     * The holder class is loaded on first access, which creates INSTANCE then; the static field
     * caches it for later calls.
     */
    public static DebugConfig getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    private static class InstanceHolder {
        public static DebugConfig INSTANCE = new DebugConfig();
    }

    private static DebugConfig instance;

    public void loadConfig() {
        InputStream inputStream = null;
        try {
            String state = Environment.getExternalStorageState();
            String filePath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + CONFIG_FILE_NAME;
            String removed = Environment.MEDIA_REMOVED;
            String unmounted = Environment.MEDIA_UNMOUNTED;
            // Only the removed and unmounted states stop the read; other states such as read-only
            // still go on to the file check.
            if (state.equals(removed) || state.equals(unmounted)) {
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            inputStream = new FileInputStream(filePath);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, null);
            try {
                int type = xmlPullParser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        // Only the first attribute's value is tested and its name is ignored, so
                        // an element like item name="DebugModel" with text true matches.
                        if (xmlPullParser.getAttributeCount() > 0) {
                            String attributeValue = xmlPullParser.getAttributeValue(0);
                            if ("DebugModel".equals(attributeValue)) {
                                // nextText consumes the element's text and leaves the parser on
                                // its end tag; next() then moves past it.
                                String nextText = xmlPullParser.nextText();
                                try {
                                    debugModel = Boolean.parseBoolean(nextText);
                                    if (debugModel) {
                                        // Logging is only ever switched on here; a later false
                                        // entry never turns it off.
                                        LogUtils.setEnableLog(true);
                                        Log.i(LOG_TAG, "debugModel = [" + nextText + "]");
                                    }
                                } catch (Exception e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }
                        }
                    }
                    type = xmlPullParser.next();
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            // Reached after a parse error left the parser mid-document; if nextTag throws, the
            // outer catch logs it.
            if (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                xmlPullParser.nextTag();
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            // Runs on every path once the stream has been opened, including early parse failures.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.printStackTrace(e);
            }
        }
    }
}
