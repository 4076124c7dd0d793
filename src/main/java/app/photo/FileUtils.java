/*
 * File helpers for photo handling. deleteFile rejects relative paths and reports failures as
 * exceptions, tryDeleteFile turns that into a boolean, and createFile prepares a path for writing.
 */
package app.photo;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static void deleteFile(String pathname) throws Exception {
        File file = new File(pathname);
        if (!file.isAbsolute()) {
            throw new Exception("file is not valid -->" + pathname);
        }

        // A missing file is not an error; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new Exception("delete file failed");
        }
    }

    /**
     * Creates the parent directories, then the file if it does not exist yet.
     */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    public static boolean tryDeleteFile(String path) {
        try {
            deleteFile(path);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

}
