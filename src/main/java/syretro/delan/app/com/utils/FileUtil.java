package syretro.delan.app.com.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * 删除文件或整个目录. Returns true if nothing is left at that path.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
