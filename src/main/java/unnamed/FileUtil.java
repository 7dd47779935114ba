/*
 * Null-tolerant wrappers over java.io.File: a null path gives false instead of an exception.
 */
package unnamed;

import java.io.File;

/** File helpers for paths given as strings. */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDir(String path) {
        if (path == null) return false;
        File d = new File(path);
        // An existing directory counts as success; mkdirs also creates missing parents.
        return d.isDirectory() || d.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
