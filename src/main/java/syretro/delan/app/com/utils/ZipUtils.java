/*
 * Extracts a zip file entry by entry into a target folder, creating the folder and any missing
 * parent directories. Before anything is written, each entry's canonical path is checked against
 * the canonical target folder, so an entry such as ../x stops the extraction with an IOException.
 * Files already extracted stay in place. One 8 KB buffer is shared by all entry copies.
 */
package syretro.delan.app.com.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压插件包
 */
public class ZipUtils {

    /**
     * 把 zipFile 解压到 outDir，按需创建目录. An entry whose path would end up outside outDir
     * stops the unzip with an IOException.
     */
    public void UnZipFolder(String zipFile, String outDir) throws Exception {
        File root = new File(outDir);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        String rootCanonical = root.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String rootPath = rootCanonical + File.separator;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (targetPath.equals(rootCanonical)) {
                    // "./" 之类指向目标目录本身的条目
                    continue;
                }
                // 防止条目路径跳出目标目录
                if (!targetPath.startsWith(rootPath)) {
                    throw new IOException("zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                } else {
                    File parent = target.getParentFile();
                    // A file entry may come without an earlier directory entry, so its parent
                    // folders are created here.
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent);
                    }
                    // copy reads until -1, which ZipInputStream returns at the end of the current
                    // entry, not of the archive. An existing file at the target is overwritten.
                    copy(zis, target, buffer);
                }
                zis.closeEntry();
            }
        } finally {
            // Closing the zip stream also closes the buffered and file streams it wraps.
            zis.close();
        }
    }

    private static void copy(InputStream in, File target, byte[] buffer) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
