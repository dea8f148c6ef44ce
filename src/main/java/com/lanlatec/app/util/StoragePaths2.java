/*
 * Holds shared media constants and a mutable duration, and builds the directory paths where files
 * are saved. getSavePath compares Build.MANUFACTURER with decoded names and checks the release to
 * choose among three places: a folder under external storage, a folder under the public DCIM
 * directory, or the path from DcimFolder. All returned paths end with a separator, and
 * getCachePath and getSavePath create the folder before returning it.
 */
package com.lanlatec.app.util;

import android.os.Build;
import android.os.Environment;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;

import java.io.File;

/**
 * @Description:存储之路
 **/
public class StoragePaths2 {
    private static final String EMPTY_STRING = "";

    /**
     * Evaluates to 298,500, and resetDuration puts duration back to this value. setDuration
     * accepts any value without checking it against durationLimit.
     */
    public static final long DEFAULT_DURATION = 4 * 60 * 1000 + 58 * 1000 + 500;
    public static long duration = DEFAULT_DURATION;
    public static long durationLimit = 20 * 1000;
    public static final int MIN_DIMENSION = 200;
    public static final int CODE_256 = 256;
    public static final int CODE_257 = 257;
    public static final int CODE_258 = 258;
    public static final int CODE_259 = 259;
    public static final int MAX_DIMENSION = 960;
    public static final int MAX_COUNT = 4;
    public static final int[] CODES_A = {};
    public static final int[] CODES_B = {};
    public static final int[] CODES_C = {};
    public static final int[] IMAGE_SIZES = {1280, 1800, 2448, 3265};
    private static final String packageFolder;

    static {
        // This runs when the class is first initialized, so BaseApplication.getApplication() must
        // already return the application or class initialization fails.
        packageFolder = BaseApplication.getApplication().getPackageName()
                + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    public static String getDcimPath() {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        // The trailing separator lets callers append a file name directly.
        return dir + File.separator + StringDecoder.decode(new byte[]{}, new byte[]{}) + File.separator;
    }

    public static String getCachePath() {
        String dir = DcimFolder.getDcimFolderPath(BaseApplication.getApplication());
        // The folder is created if missing before its path is returned.
        FileUtils2.createDir(dir);

        return dir + File.separator;
    }

    public static String getSavePath() {
        String path;
        // A device matching the first decoded name on a release below O_MR1 gets the external
        // storage folder. The second name is tested only when that check fails, and all other
        // devices use getCachePath.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            path = getSdcardPath();
            FileUtils2.createDir(path);
            return path;
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(Build.MANUFACTURER)) {
            path = getDcimPath();
            FileUtils2.createDir(path);
            return path;
        } else {
            return getCachePath();
        }
    }

    public static String getSdcardPath() {
        // Unlike getSavePath, this method does not create the folder.
        return Environment.getExternalStorageDirectory().getPath() + File.separator
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + File.separator;
    }

    public static void resetDuration() {
        duration = DEFAULT_DURATION;
    }

    public static void setDuration(long dur) {
        // There is no range check; the value stays until the next setDuration or resetDuration
        // call.
        duration = dur;
    }
}
