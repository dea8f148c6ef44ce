/*
 * Saves and loads the slice bookkeeping of a partial download as a UTF-8 JSON file. saveSlices
 * fills a new CacheInfo with the slices, size and bean and writes its encoded form; loadSlices
 * reads the whole file and decodes it into the caller's CacheInfo. Failures are logged, never
 * thrown.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.common.util.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads and writes the ".slice" file of an unfinished download: the JSON of CacheInfo (file size,
 * file bean and the ranges already on disk).
 */
public class SlicesUtil {

    public static void loadSlices(File sliceFile, CacheInfo info) {
        if (sliceFile == null || !sliceFile.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(sliceFile)) {
            byte[] data = new byte[(int) sliceFile.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends. Only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            CacheInfo.Codec.decode(info, new JSONObject(new String(data, 0, read, "UTF-8")));
        } catch (Exception e) {
            LogUtils.e("[videocache] loadSlices " + sliceFile, e);
        }
    }

    public static void saveSlices(ArrayList<FileSlice> slices, String sliceFilePath, int fileSize, FileBean fileBean) {
        if (sliceFilePath == null) {
            return;
        }
        CacheInfo info = new CacheInfo();
        info.setFileSize(fileSize);
        info.setFileBean(fileBean);
        info.setSlices(slices);
        String json = CacheInfo.Codec.encode(info);
        // A null encoding writes nothing, so any existing slice file stays as it was.
        if (json == null) {
            return;
        }
        // FileOutputStream truncates the existing file, so no part of the older, longer JSON is
        // left after the new text.
        try (FileOutputStream out = new FileOutputStream(sliceFilePath)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.e("[videocache] saveSlices " + sliceFilePath, e);
        }
    }
}
