/*
 * Holds the state of one APK download and converts it to and from JSON for the cache file that
 * DownloadConfig keeps. The state covers the URL, app details, byte counts, percent, status, range
 * flags and creation time. Identity is the download URL: equals and hashCode compare only it, and
 * the local file name is its MD5 plus the URL's extension. getLocalFilePath joins that name to
 * DownloadConfig.getDownloadPath, creating the directory when needed. The nested builder fills a
 * subset of the fields through chained setters.
 */
package cn.jpush.android.download2;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

import cn.jpush.android.helper.DownloadReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.common.CommonServiceResolver;
import cn.jpush.android.local.ContextHolder;

import org.json.JSONObject;

public class DownloadEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int currentLength = 0;

    public int percent = 0;

    public int status = 0;

    public int totalLength = 0;

    /**
     * New objects default to true, but fromJson yields false when the key is absent, because
     * optBoolean defaults to false.
     */
    public boolean canSwipeCancel = true;

    public boolean isSupportRange = false;

    public boolean isUseRange = false;

    public String downloadUrl;

    public String appName;

    public String appIcon;

    public String appPkgName;

    public String messageId;

    /**
     * Creation time in milliseconds. sortByAddTime orders entries newest first by it, and fromJson
     * sets it to 0 when the key is missing.
     */
    public long addTime = System.currentTimeMillis();

    /**
     * Leaves totalLength, status and the range flags untouched.
     */
    public void resetProgress() {
        currentLength = 0;
        percent = 0;
    }

    /**
     * Returns an empty string if any put throws.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("messageId", messageId);
            json.put("downloadUrl", downloadUrl);
            json.put("appName", appName);
            json.put("appIcon", appIcon);
            json.put("appPkgName", appPkgName);
            json.put("currentLength", currentLength);
            json.put("totalLength", totalLength);
            json.put("status", status);
            json.put("percent", percent);
            json.put("canSwipeCancel", canSwipeCancel);
            json.put("isSupportRange", isSupportRange);
            json.put("isUseRange", isUseRange);
            json.put("addTime", addTime);
            return json.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Missing keys take optString's empty string and the zero or false defaults, so JSON without
     * downloadUrl still parses into an entry with an empty URL. Only unparsable JSON returns null.
     */
    public static DownloadEntry fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            DownloadEntry entry = new DownloadEntry();
            entry.messageId = json.optString("messageId");
            entry.downloadUrl = json.optString("downloadUrl");
            entry.appIcon = json.optString("appIcon");
            entry.appName = json.optString("appName");
            entry.appPkgName = json.optString("appPkgName");
            entry.currentLength = json.optInt("currentLength");
            entry.totalLength = json.optInt("totalLength");
            entry.status = json.optInt("status");
            entry.percent = json.optInt("percent");
            entry.canSwipeCancel = json.optBoolean("canSwipeCancel");
            entry.isSupportRange = json.optBoolean("isSupportRange");
            entry.isUseRange = json.optBoolean("isUseRange");
            entry.addTime = json.optLong("addTime");
            return entry;
        } catch (Throwable e) {
            Logger.warn("InAppDownloadEntry", "parse download json error, " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Entries with the same URL are equal whatever their progress or status. TextUtils.equals
        // also treats two null URLs as equal.
        return o instanceof DownloadEntry && TextUtils.equals(this.downloadUrl, ((DownloadEntry) o).downloadUrl);
    }

    @Override
    public int hashCode() {
        return this.downloadUrl == null ? 0 : this.downloadUrl.hashCode();
    }

    @Override
    public String toString() {
        int currentLen = this.currentLength;
        // status 7: download finished, report the full length
        if (status == 7) {
            currentLen = this.totalLength;
        }
        // Example: 512 of 2048 bytes gives "512 / 2048". With status 7 it gives "2048 / 2048"
        // whatever currentLength holds.
        return currentLen + " / " + totalLength;
    }

    public static DownloadEntryBuilder builder() {
        return new DownloadEntryBuilder();
    }

    /**
     * Every setter changes the same DownloadEntry, and build returns that instance rather than a
     * copy, so setter calls after build still change the returned entry.
     */
    public static class DownloadEntryBuilder {
        private final DownloadEntry entry;

        public DownloadEntryBuilder() {
            entry = new DownloadEntry();
        }

        public DownloadEntryBuilder setStatus(int status) {
            entry.status = status;
            return this;
        }

        public DownloadEntryBuilder setMessageId(String messageId) {
            entry.messageId = messageId;
            return this;
        }

        public DownloadEntryBuilder setCanSwipeCancel(boolean canSwipeCancel) {
            entry.canSwipeCancel = canSwipeCancel;
            return this;
        }

        public DownloadEntry build() {
            return entry;
        }

        public DownloadEntryBuilder setDownloadUrl(String downloadUrl) {
            entry.downloadUrl = downloadUrl;
            return this;
        }

        public DownloadEntryBuilder setUseRange(boolean isUseRange) {
            entry.isUseRange = isUseRange;
            return this;
        }

        public DownloadEntryBuilder setAppName(String appName) {
            entry.appName = appName;
            return this;
        }

        public DownloadEntryBuilder setAppIcon(String appIcon) {
            entry.appIcon = appIcon;
            return this;
        }

        public DownloadEntryBuilder setAppPkgName(String appPkgName) {
            entry.appPkgName = appPkgName;
            return this;
        }

    }

    /**
     * The name is MD5(downloadUrl) plus the extension of the URL path. A random UUID is used when
     * the URL is empty or its MD5 comes back empty, so such names differ on every call.
     */
    public String getLocalFileName() {
        String fileName = "";
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                String urlMd5 = CommonServiceResolver.md5(downloadUrl);
                if (TextUtils.isEmpty(urlMd5)) {
                    urlMd5 = UUID.randomUUID().toString();
                }
                Logger.info("InAppDownloadEntry", "download url: " + downloadUrl);
                String suffix = getUrlSuffix(downloadUrl);
                fileName = urlMd5 + suffix;
            } else {
                fileName = UUID.randomUUID().toString();
            }
        } catch (Throwable e) {
            //do nothing
        }
        return fileName;
    }

    private static String getUrlSuffix(String url) {
        String path = Uri.parse(url).getEncodedPath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * Returns an empty string and reports code 1291 with messageId when the directory or the file
     * name is empty. An exception while creating the directory clears the path and leads to the
     * same report. The result of mkdirs is not checked.
     */
    public String getLocalFilePath() {
        String filePath = "";
        String path = DownloadConfig.getDownloadPath();
        try {
            if (!TextUtils.isEmpty(path)) {
                File apkRootFile = new File(path);
                if (!apkRootFile.exists()) {
                    apkRootFile.mkdirs();
                }
            }
        } catch (Throwable e) {
            path = "";
        }

        String fileName = getLocalFileName();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            DownloadReporter.report(messageId, 1291, ContextHolder.context);
        } else {
            filePath = path + File.separator + fileName;
        }
        return filePath;
    }
}
