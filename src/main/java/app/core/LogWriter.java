/*
 * Writes byte arrays to files below a root folder, which init can change at any time. write
 * appends to a file directly in the root. writeFile overwrites a file in a named subfolder. Both
 * go through one synchronized save, which creates missing folders and only prints I/O errors
 * without throwing.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把日志和数据写到存储目录（默认 AppConstants.storageDir）下
 */
public class LogWriter {

    /**
     * Static, so init changes the target of every later write, since paths are built at call time.
     */
    private static String rootDir = AppConstants.storageDir;

    public static void init(String dir) {
        rootDir = dir;
    }

    /**
     * 追加到存储目录下的 fileName
     */
    public static void write(byte[] data, String fileName) {
        save(data, new File(rootDir, fileName), true);
    }

    /**
     * 覆盖写入存储目录下 dirName 目录中的 fileName
     */
    public static void writeFile(byte[] data, String dirName, String fileName) {
        // For example, dirName "logs" and fileName "a.txt" give the file a.txt in the logs folder
        // under the root.
        save(data, new File(rootDir + File.separator + dirName, fileName), false);
    }

    private static synchronized void save(byte[] data, File file, boolean append) {
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
