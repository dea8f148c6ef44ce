/*
 * Loads a whole text file from the app's assets or from a raw resource into one string. Both
 * public methods feed the opened stream to readStream and log the full content at debug level. On
 * any error they print the stack trace and return null.
 */
package com.lanlatec.app.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.lanlatec.ttmj.StringDecoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String readAsset(Context context, @NonNull String fileName) {
        try {
            String readStream = readStream(context.getAssets().open(fileName));
            // The entire file content is logged, subject to Logger's enabled flag and tag filter.
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + readStream);
            return readStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readRawResource(Context context, @RawRes int id) {
        try {
            String readStream = readStream(context.getResources().openRawResource(id));
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + readStream);
            return readStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * readLine strips each line ending, whether \n or \r\n, and a single \n is appended back. As a
     * result, non-empty content always ends with \n, and an empty stream yields "".
     */
    private static String readStream(InputStream inputStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                return sb.toString();
            }
            sb.append(readLine);
            sb.append("\n");
        }
    }
}
