/*
 * Blocks the calling thread on a Retrofit Observable of the response body and streams that body
 * into the task's path. The result is a boolean telling whether the copy ran to the end. Failures
 * of the request and of the copy are printed and turn into false rather than thrown.
 */
package app.core;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.functions.Action1;

/**
 * Fetches a file into task.path on the caller's thread.
 */
public class Downloader {

    /**
     * The body is written while the request is still open: once the observable completes, the
     * call is cancelled and a streamed body can no longer be read.
     *
     * @return whether the whole file was written
     */
    public boolean download(String url, final DownloadTask task) {
        // A one-element array lets the anonymous Action1 set the result, since captured locals
        // must be effectively final.
        final boolean[] written = {false};
        try {
            DownloadClient.getService().download(url).toBlocking().forEach(new Action1<ResponseBody>() {
                @Override
                public void call(ResponseBody body) {
                    written[0] = write(body, task.path);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return written[0];
    }

    private static boolean write(ResponseBody body, String path) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = body.byteStream();
            os = new FileOutputStream(path);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 only at the end of the body; up to 8 KB is copied per round.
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
