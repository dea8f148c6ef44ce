package files;

import java.io.File;

/**
 * Folder helpers of the storage code (StoragePaths, MediaScanner, AppStorageUtils and the video
 * cache call it; the code names it files.DirUtils and storage.DirUtils: it is one class).
 */
public final class DirUtils {

    private DirUtils() {
    }

    /** Makes the folder with its parents when it is not there; true when the folder exists after. */
    public static boolean ensureDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs() || dir.isDirectory();
    }

    /** True when a file or folder is at the path. */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
