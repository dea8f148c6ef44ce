/*
 * Builds the app's storage locations: directory constants fixed once at class load from the app's
 * external storage root, plus helpers that create a directory and return a file path inside it.
 * Most file helpers call DirUtils.ensureDir on the parent directory and then append a fixed name;
 * the returned file itself is not created. Class loading calls BaseApplication.getApplication(),
 * so the application instance must exist before any member here is touched. Two lazily cached
 * roots and a toggling slot flag are the only mutable state.
 */
package com.lanlatec.app.util;

import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;
import files.DirUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StoragePaths {

    public static final String FILE_SUFFIX = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    private static final String URL_CACHE_SUBDIR = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    private static final String FILE_DIR_NAME = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    public static final String UID_FILE_PREFIX = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    private static final String FILES_SUBDIR = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    private static final String CACHE_SUBDIR = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );

    private static final String HASHED_DIR = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );

    public static final String RECORDING_DIR = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );

    public static final String EXTRA_DIR = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );

    private static final String LOG_DIR_NAME = StringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );



    /**
     * Java runs static initializers in textual order, and the later constants concatenate this
     * value, so it must stay declared ahead of them or they would read null.
     */
    public static final String EXTERNAL_ROOT =
            resolveExternalRoot();


    /**
     * This is the absolute path of the app's internal files directory, which is independent of the
     * external root above.
     */
    public static final String INTERNAL_FILES_DIR =
            BaseApplication.getApplication().getFilesDir().getAbsolutePath();

    public static final String BASE_DIR = EXTERNAL_ROOT +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String DATA_ROOT = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String VIDEO_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String IMAGE_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    private static final String TEMP_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    private static final String DRAFT_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    private static final String EXPORT_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    private static final String THUMB_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    private static final String CROP_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    @Deprecated
    public static final String LEGACY_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String MEDIA_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String PROJECT_PATH_FORMAT = MEDIA_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String SESSION_DIR = BASE_DIR + StringDecoder.decode(
            new byte[]{},
            new byte[]{});


    public static final String TEMP_UPLOAD_DIR = MEDIA_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    public static final String SNAPSHOT_DIR = BASE_DIR +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});


    /**
     * These three composite directories join BASE_DIR and two segments with File.separator. The
     * sub-directory constants below extend them the same way.
     */
    private static final String PROJECT_DIR = BASE_DIR + File.separator +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{})
            + File.separator + StringDecoder.decode(
                            new byte[]{},
                            new byte[]{});

    private static final String RESOURCE_DIR = BASE_DIR + File.separator +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{})
            + File.separator + StringDecoder.decode(
                            new byte[]{},
                            new byte[]{});

    private static final String CONFIG_DIR = BASE_DIR + File.separator +
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{})
            + File.separator + StringDecoder.decode(
                            new byte[]{},
                            new byte[]{});

    public static final String PROJECT_IMAGES_DIR = PROJECT_DIR + File.separator + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static final String PROJECT_VIDEOS_DIR = PROJECT_DIR + File.separator + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static final String PROJECT_AUDIO_DIR = PROJECT_DIR + File.separator + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});

    public static final String RESOURCE_FONTS_DIR = RESOURCE_DIR + File.separator + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static final String CONFIG_BACKUP_DIR = CONFIG_DIR
            + File.separator + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{});




    /**
     * Filled on the first call to getExternalFilesRoot and reused afterwards; TextUtils.isEmpty
     * treats both null and empty as not yet resolved.
     */
    private static String cachedFilesRoot;

    private static String cachedCacheRoot;



    /**
     * listRecordFiles uses this to accept entries purely by how the file name ends, without
     * checking whether the entry is a regular file.
     */
    private static final FileFilter RECORD_FILE_FILTER = file ->
            file.getName().endsWith(
                    StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}));

    /**
     * Flipped on every nextAlternatePath call, so successive calls alternate between two slot
     * numbers.
     */
    private static boolean useAlternateSlot = false;



    public static String getExternalRoot() {
        return EXTERNAL_ROOT;
    }

    public static String getTimedFileName(long timestamp) {
        // The result is UID_FILE_PREFIX, then the timestamp digits, then FILE_SUFFIX, so equal
        // timestamps give equal names.
        return getUidFileName(timestamp) + FILE_SUFFIX;
    }

    public static String getTimestampName() {
        return System.currentTimeMillis() + StringDecoder.decode(
                new byte[]{},
                new byte[]{});
    }

    /**
     * Creates the recording directory under DATA_ROOT and names the file after the current
     * millisecond, so two calls in the same millisecond return the same path.
     */
    public static String newRecordPath() {
        String dataRoot = DATA_ROOT;
        String separator = File.separator;
        String recordingDir = RECORDING_DIR;
        DirUtils.ensureDir(dataRoot +
                separator
                + recordingDir
                + separator);
        return dataRoot + separator + recordingDir + separator
                + System.currentTimeMillis() + StringDecoder.decode(
                new byte[]{},
                new byte[]{});
    }

    /**
     * The file lives under the external files root, which is resolved and created on first use.
     */
    public static String getTimedFilePath(long timestamp) {
        return getExternalFilesRoot()
                + File.separator + getTimedFileName(timestamp);
    }

    public static String getCacheRoot() {
        if (TextUtils.isEmpty(cachedCacheRoot)) {
            cachedCacheRoot = getStorageDir(CACHE_SUBDIR);
        }
        return cachedCacheRoot;
    }

    public static String getExternalFilesRoot() {
        if (TextUtils.isEmpty(cachedFilesRoot)) {
            cachedFilesRoot = getStorageDir(FILES_SUBDIR);
        }
        return cachedFilesRoot;
    }

    /**
     * Takes the parent of the app-specific external files directory. When external storage is
     * unavailable (null directory or empty parent), it falls back to the public external storage
     * directory joined to the package name.
     */
    private static String resolveExternalRoot() {
        String rootPath = null;
        File externalDir = BaseApplication.getApplication()
                .getExternalFilesDir(null);

        if (externalDir != null) {
            rootPath = externalDir.getParent();
        }

        if (TextUtils.isEmpty(rootPath)) {
            rootPath = Environment.getExternalStorageDirectory()
                    + StringDecoder.decode(
                    new byte[]{},
                    new byte[]{})
                    + BaseApplication.getApplication()
                    .getPackageName();
        }

        return rootPath;
    }

    public static String getSessionDir() {
        String dir = SESSION_DIR;
        DirUtils.ensureDir(dir);
        return dir;
    }

    /**
     * Prefers the app's external files directory for subdir. If external storage is unavailable
     * and that returns null, it uses subdir inside the internal cache directory; either way the
     * directory is created before its path is returned.
     */
    public static String getStorageDir(String subdir) {
        File dir = BaseApplication.getApplication()
                .getExternalFilesDir(subdir);
        if (dir == null) {
            dir = new File(BaseApplication.getApplication()
                    .getCacheDir(), subdir);
        }
        String path = dir.getPath();
        DirUtils.ensureDir(path);
        return path;
    }

    /**
     * The cache directory is built by string concatenation onto the external cache directory and
     * created with a single-level mkdir. The file name is the MD5 of the URL, so the same URL
     * always maps to the same path.
     */
    public static String getUrlCachePath(String url) {
        File cacheDir = new File(BaseApplication.getApplication()
                .getExternalCacheDir() + URL_CACHE_SUBDIR);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
        return BaseApplication.getApplication().getExternalCacheDir()
                + URL_CACHE_SUBDIR + StringDecoder.decode(
                        new byte[]{},
                        new byte[]{})
                + com.renvozo.library.util.Md5Util.md5(url);
    }

    /**
     * The same pattern as the draft, export and snapshot helpers: ensure DATA_ROOT exists, then
     * append a fixed file name.
     */
    public static String getDataFilePath() {
        String dir = DATA_ROOT;
        DirUtils.ensureDir(dir);
        return dir + StringDecoder.decode(
                new byte[]{},
                new byte[]{});
    }

    /**
     * Hashing the source path gives a stable, fixed-length name in the hashed storage directory
     * for any input path.
     */
    public static String getHashedPath(String filePath) {
        String hashed = com.renvozo.library.util.Md5Util.md5(filePath);
        return getStorageDir(HASHED_DIR) + File.separator + hashed;
    }

    public static String getDraftPath() {
        String dir = DATA_ROOT;
        DirUtils.ensureDir(dir);
        return dir + StringDecoder.decode(
                new byte[]{},
                new byte[]{});
    }

    public static String getExportPath() {
        String dir = DATA_ROOT;
        DirUtils.ensureDir(dir);
        return dir + StringDecoder.decode(
                new byte[]{},
                new byte[]{});
    }

    /**
     * Lists matching files in the recording directory, sorted by last-modified time with the
     * oldest first. Only existing regular files with nonzero length are kept. Returns null when
     * the directory is missing or nothing qualifies, never an empty array.
     */
    public static String[] listRecordFiles() {
        List<String> results = new ArrayList<>();
        File recDir = new File(getDataRoot()
                + File.separator + RECORDING_DIR);
        if (recDir.isDirectory()) {
            File[] files = recDir.listFiles(RECORD_FILE_FILTER);
            Arrays.sort(files, (file1, file2) ->
                    compareByModified(file1, file2));
            for (File file : files) {
                if (file.exists() && file.isFile() &&
                        file.length() > 0) {
                    results.add(file.getAbsolutePath());
                }
            }
            if (results.isEmpty()) {
                return null;
            }
            int count = results.size();
            String[] array = new String[count];
            for (int i = 0; i < count; i++) {
                array[i] = results.get(i);
            }
            return array;
        }
        return null;
    }

    /**
     * The date pattern is formatted in the device's default locale, so the name only changes when
     * the formatted date changes.
     */
    public static String newDatedFilePath() {
        String dir = DATA_ROOT;
        DirUtils.ensureDir(dir);
        SimpleDateFormat sdf = new SimpleDateFormat(
                StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}), Locale.getDefault());
        String date = sdf.format(new Date());
        return dir
                + File.separator + StringDecoder.decode(
                        new byte[]{},
                        new byte[]{})
                + date + StringDecoder.decode(
                        new byte[]{},
                        new byte[]{});
    }

    /**
     * The flag is flipped before it is read, so the first call returns slot 1, the next slot 0,
     * and so on, which keeps two consecutive calls on different files.
     */
    public static String nextAlternatePath() {
        String dir = DATA_ROOT;
        DirUtils.ensureDir(dir);
        useAlternateSlot = !useAlternateSlot;
        return dir
                + StringDecoder.decode(
                new byte[]{},
                new byte[]{}) +
                (useAlternateSlot ? 1 : 0)
                + StringDecoder.decode(
                        new byte[]{},
                        new byte[]{});
    }

    public static String getTempUploadDir() {
        String dir = TEMP_UPLOAD_DIR;
        DirUtils.ensureDir(dir);
        return dir;
    }

    public static String getUidFileName(long id) {
        return UID_FILE_PREFIX + id;
    }

    public static String getSnapshotPath() {
        String dir = DATA_ROOT;
        DirUtils.ensureDir(dir);
        return dir + StringDecoder.decode(
                new byte[]{},
                new byte[]{});
    }

    /**
     * projectId is substituted into PROJECT_PATH_FORMAT with String.format, and the resulting
     * directory is created before it is returned.
     */
    public static String getProjectPath(String projectId) {
        String path = String.format(PROJECT_PATH_FORMAT, projectId);
        DirUtils.ensureDir(path);
        return path;
    }

    public static String getDataRoot() {
        return DATA_ROOT;
    }

    /**
     * Long.compare gives ascending order without the overflow that subtracting two long timestamps
     * could cause.
     */
    private static int compareByModified(File file1, File file2) {
        long lm1 = file1.lastModified();
        long lm2 = file2.lastModified();
        return Long.compare(lm1, lm2);
    }
}
