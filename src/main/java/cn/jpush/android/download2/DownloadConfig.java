/*
 * Resolves the directory that downloaded APK files go to, and stores the list of download entries
 * in a cache file named dl.cfg.cache. getDownloadPath works the directory out once and keeps it in
 * a static field. On Android 7.0 and later it first reads the app's FileProvider path XML through
 * parseFileProviderPath, then falls back to the external files directory jpush_apks.
 * loadDownloadConfig reads the cached JSON into a map keyed by the MD5 of each entry's URL.
 * saveDownloadConfig writes the map back, keeping at most three entries and deleting the local
 * files of the rest, after sortByAddTime has put the newest first.
 */
package cn.jpush.android.download2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.common.CacheFileUtils;
import cn.jpush.android.common.CommonServiceResolver;
import cn.jpush.android.common.FileCloseUtil;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DownloadConfig {

    private static String apkResDirName = "apk_res";
    /**
     * Memoized result of getDownloadPath. An empty value means "not resolved yet", so an empty
     * result is worked out again on every call.
     */
    private static String cachedPath = "";

    /**
     * Returns the APK directory, or an empty string when no context is held, no directory can be
     * found or any step throws. A non-empty result is served from cachedPath on later calls.
     */
    public static String getDownloadPath() {
        if (!TextUtils.isEmpty(cachedPath)) {
            return cachedPath;
        }
        String apkPath = "";
        try {
            Context context = ContextHolder.context;
            if (context != null) {
                // Android 7.0+ 以上使用 Provider
                int buildVersionCode = Build.VERSION.SDK_INT;
                // From API 24 the directory must be one the FileProvider exposes, so the
                // provider's configured paths are tried first.
                if (buildVersionCode >= Build.VERSION_CODES.N) {
                    ProviderInfo info = CommonServiceResolver.getFileProviderInfo(context);
                    if (info != null) {
                        apkPath = parseFileProviderPath(context, info);
                    }
                    // An empty parse result falls back to the app-specific external directory,
                    // whether it came from a missing provider or from unusable meta-data. The
                    // warning is logged only when a provider was found but gave no path.
                    if (TextUtils.isEmpty(apkPath)) {
                        if (info != null) {
                            Logger.warn("InAppDownloadConfig", "parse xml download file path failed, buildVersion: " + buildVersionCode);
                        }
                        // getExternalFilesDir can return null when external storage is
                        // unavailable, which leaves apkPath empty.
                        File externalListFile = context.getExternalFilesDir("jpush_apks");
                        if (externalListFile != null) {
                            apkPath = externalListFile.getAbsolutePath();
                        }
                    }
                } else {
                    File externalListFile = context.getExternalFilesDir("jpush_apks");
                    if (externalListFile != null) {
                        apkPath = externalListFile.getAbsolutePath();
                    }
                }
            }
        } catch (Throwable e) {//do nothing
        }
        Logger.debug("InAppDownloadConfig", "download path: " + apkPath);
        // Stored even when empty, but the isEmpty check at the top ignores an empty value, so a
        // failed lookup is retried on the next call.
        cachedPath = apkPath;
        return apkPath;
    }

    /**
     * Reads the provider's android.support.FILE_PROVIDER_PATHS XML and turns each recognised path
     * element into an absolute directory ending in jpush_apks. It picks one by fixed priority:
     * external-files-path, external-cache-path, external-media-path, files-path, cache-path, then
     * external-path. Returns an empty string when the package manager, provider, meta-data or XML
     * is missing, or on any exception.
     */
    private static String parseFileProviderPath(Context context, ProviderInfo info) {
        String maxPriorityPath = "";
        XmlResourceParser parser = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Logger.warn("InAppDownloadConfig", "[parseXmlFileMetaData] getPackageManager pm is null");
                return maxPriorityPath;
            }
            // Resolved again with GET_META_DATA because the provider's metaData bundle is only
            // filled when that flag is requested.
            ProviderInfo provider = pm.resolveContentProvider(info.authority, PackageManager.GET_META_DATA);
            if (provider == null) {
                Logger.info("InAppDownloadConfig", "[resolveContentProvider] provider info is null");
                return maxPriorityPath;
            }
            if (provider.metaData == null) {
                Logger.info("InAppDownloadConfig", "get metaData from resolveContentProvider is null");
                return maxPriorityPath;
            }
            parser = provider.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
            if (parser == null) {
                Logger.info("InAppDownloadConfig", "Missing android.support.FILE_PROVIDER_PATHS meta-data");
                return maxPriorityPath;
            }
            File file = null;
            // Keyed by tag name, so a later element with the same tag replaces an earlier one.
            Map<String, String> paramMap = new HashMap<>();
            // Walks every XML event and acts only on start tags. The attributes are read with a
            // null namespace, which matches the unprefixed name and path attributes.
            for (int type; (type = parser.next()) != XmlResourceParser.END_DOCUMENT; ) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }

                final String tag = parser.getName();

                final String name = parser.getAttributeValue(null, "name");
                final String userPath = parser.getAttributeValue(null, "path");

                // isDefaultPath marks tags whose base directory still needs the path attribute
                // appended. external-files-path instead passes the attribute to
                // getExternalFilesDir, which already returns that subdirectory.
                boolean isDefaultPath = false;
                if ("root-path".equals(tag)) {
                    isDefaultPath = true;
                } else if ("files-path".equals(tag)) {
                    file = context.getFilesDir();
                    isDefaultPath = true;
                } else if ("cache-path".equals(tag)) {
                    file = context.getCacheDir();
                    isDefaultPath = true;
                } else if ("external-path".equals(tag)) {
                    file = Environment.getExternalStorageDirectory();
                    isDefaultPath = true;
                } else if ("external-files-path".equals(tag)) {
                    file = context.getExternalFilesDir(userPath);
                } else {
                    if ("external-cache-path".equals(tag)) {
                        file = context.getExternalCacheDir();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && "external-media-path".equals(tag)) {
                        // Only the first external media volume is used. getExternalMediaDirs
                        // exists from API 21, hence the version check.
                        File[] externalMedia = context.getExternalMediaDirs();
                        if (externalMedia.length > 0) {
                            file = externalMedia[0];
                        }
                    }
                    isDefaultPath = true;
                }


                if (file != null) {
                    String maxPriorityRootPath;
                    // Example: <cache-path path="apks"/> becomes cacheDir/apks/jpush_apks.
                    // <external-files-path path="jpush_apks"/> becomes
                    // getExternalFilesDir("jpush_apks") unchanged, because the suffix is skipped
                    // when the path already equals jpush_apks.
                    if (isDefaultPath) {
                        //noinspection ConstantConditions
                        maxPriorityRootPath = file.getAbsolutePath() + File.separator + userPath;
                    } else {
                        maxPriorityRootPath = file.getAbsolutePath();
                    }

                    if (!userPath.equals("jpush_apks")) {
                        maxPriorityRootPath = maxPriorityRootPath + File.separator + "jpush_apks";
                    }

                    Logger.debug("InAppDownloadConfig", "tag: " + tag + ", name: " + name + ", userPath: " + userPath + ", apkPath: " + maxPriorityRootPath);
                    paramMap.put(tag, maxPriorityRootPath);
                }
            }
            // A missing key gives null, which TextUtils.isEmpty treats as empty, so the next tag
            // in priority is tried. If only root-path was recorded the result stays null, and the
            // caller's isEmpty check then takes its fallback.
            if (paramMap.size() > 0) {
                maxPriorityPath = paramMap.get("external-files-path");
                if (TextUtils.isEmpty(maxPriorityPath)) {
                    maxPriorityPath = paramMap.get("external-cache-path");
                    if (TextUtils.isEmpty(maxPriorityPath)) {
                        maxPriorityPath = paramMap.get("external-media-path");
                        if (TextUtils.isEmpty(maxPriorityPath)) {
                            maxPriorityPath = paramMap.get("files-path");
                            if (TextUtils.isEmpty(maxPriorityPath)) {
                                maxPriorityPath = paramMap.get("cache-path");
                                if (TextUtils.isEmpty(maxPriorityPath)) {
                                    maxPriorityPath = paramMap.get("external-path");
                                }
                            }
                        }
                    }
                }
                Logger.debug("InAppDownloadConfig", "apk download path: " + maxPriorityPath);

            }
        } catch (Throwable e) {
            Logger.warn("InAppDownloadConfig", "parse provider meta-data failed, " + e.getMessage());
        } finally {
            // The parser is closed on every path, including the early returns and exceptions.
            if (parser != null) {
                parser.close();
            }
        }

        return maxPriorityPath;
    }

    /**
     * Returns an empty map when context is null or the cache file is absent. If reading or parsing
     * throws partway, the entries parsed so far are kept.
     */
    public static LinkedHashMap<String, DownloadEntry> loadDownloadConfig(Context context) {
        LinkedHashMap<String, DownloadEntry> configMap = new LinkedHashMap<>();
        if (context == null) {
            Logger.warn("InAppDownloadConfig", "unexcepted , context is null");
            return configMap;
        }
        FileInputStream fis = null;
        try {
            File targetFile = CacheFileUtils.getFile(context, "dl.cfg.cache");
            if (targetFile != null && targetFile.exists()) {
                fis = new FileInputStream(targetFile);
                // Reads the whole file, then decodes it with the platform default charset.
                byte[] cacheData = FileCloseUtil.readBytes(fis);
                JSONObject config = new JSONObject(new String(cacheData));
                Iterator<String> iterator = config.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject template = config.getJSONObject(key);
                    DownloadEntry downloadEntry = DownloadEntry.fromJson(template.toString());
                    if (downloadEntry != null) {
                        // The key is recomputed as the MD5 of downloadUrl rather than taken from
                        // the JSON key, so two entries with the same URL collapse and the later
                        // one wins.
                        configMap.put(CommonServiceResolver.md5(downloadEntry.downloadUrl), downloadEntry);
                    }
                }
                Logger.debug("InAppDownloadConfig", "[readDownloadConfig] config json: " + config.toString());
            }
        } catch (Throwable e) {
            Logger.warn("InAppDownloadConfig", "load objects error:" + e.getMessage());
        } finally {
            // Closes the stream on success and on failure alike.
            FileCloseUtil.close(fis);
        }
        return configMap;
    }

    /**
     * Copies the map into a new LinkedHashMap ordered newest first by addTime. Collections.sort is
     * stable, so entries with equal times keep their relative order. Example: addTimes 100, 300,
     * 200 come out as 300, 200, 100.
     */
    public static LinkedHashMap<String, DownloadEntry> sortByAddTime(LinkedHashMap<String, DownloadEntry> oldMap) {
        LinkedHashMap<String, DownloadEntry> newMap = new LinkedHashMap<>();
        try {
            Set<Map.Entry<String, DownloadEntry>> entrySet = oldMap.entrySet();
            List<Map.Entry<String, DownloadEntry>> list = new ArrayList<>(entrySet);
            Collections.sort(list, new Comparator<Map.Entry<String, DownloadEntry>>() {
                @Override
                public int compare(Map.Entry<String, DownloadEntry> o1, Map.Entry<String, DownloadEntry> o2) {
                    // Returns 1 when o2 is newer, so larger addTime values sort earlier.
                    return o2.getValue().addTime > o1.getValue().addTime ? 1 :
                            (o2.getValue().addTime < o1.getValue().addTime ? -1 : 0);
                }
            });
            for (Map.Entry<String, DownloadEntry> entry : list) {
                newMap.put(entry.getKey(), entry.getValue());
            }
        } catch (Throwable e) {
            Logger.warn("InAppDownloadConfig", "sort file map filed. error: " + e.getMessage());
        }

        return newMap;
    }

    /**
     * Rewrites dl.cfg.cache with at most three entries. Entries past the third, in map order, are
     * left out of the file and their downloaded file is deleted if it exists. Any exception is
     * logged and swallowed.
     */
    public static void saveDownloadConfig(Context context, LinkedHashMap<String, DownloadEntry> configMap) {
        try {
            File targetFile = CacheFileUtils.getFile(context, "dl.cfg.cache");
            if (targetFile != null) {
                JSONObject config = new JSONObject();
                int index = 0;
                // With three or more entries the map is reordered newest first, so the three kept
                // are the most recent. Example: five entries write the newest three and delete the
                // files of the two oldest. With fewer than three, insertion order is kept and
                // nothing is dropped.
                if (configMap.values().size() >= 3) {
                    configMap = sortByAddTime(configMap);
                }
                Iterator<Map.Entry<String, DownloadEntry>> iterator = configMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DownloadEntry> pair = iterator.next();
                    DownloadEntry downloadEntry = pair.getValue();
                    if (index < 3) {
                        config.put(pair.getKey(), new JSONObject(downloadEntry.toJson()));
                    } else {
                        String filePath = downloadEntry.getLocalFilePath();
                        File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                            String msg = "exceed max template cache count, delete old template file: " + filePath + ", maxCacheCount: 3";
                            Logger.debug("InAppDownloadConfig", msg);
                        }
                    }
                    index ++;
                }
                Logger.debug("InAppDownloadConfig", "[saveDownloadConfig] cache config info: " + config.toString() + ", size: " + configMap.values().size());
                // The file holds one JSON object whose keys are the map keys and whose values are
                // each entry's toJson output.
                CacheFileUtils.writeString(targetFile.getAbsolutePath(), config.toString());
            }
        } catch (Throwable e) {
            Logger.warn("InAppDownloadConfig", "save download config to file failed. error: " + e.getMessage());
        }
    }
}
