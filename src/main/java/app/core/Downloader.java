package app.core;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Fetches a file into task.path on the caller's thread.
 */
public class Downloader {

    /**
     * @return whether the whole file was written
     */
    public boolean download(String url, DownloadTask task) {
        InputStream is = null;
        OutputStream os = null;
        try {
            ResponseBody body = DownloadClient.getService().download(url).toBlocking().first();
            is = body.byteStream();
            os = new FileOutputStream(task.path);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
    }
}
