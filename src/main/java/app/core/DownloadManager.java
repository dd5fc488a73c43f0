/*
 * Gives one shared DownloadManager that runs host lookups through a fresh HostResolver and starts
 * each download on its own thread.
 */
package app.core;

public class DownloadManager {

    static DownloadManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Runs the same lookup as resolveAddresses but returns nothing.
     */
    public void resolve(String host,
                        int port,
                        String suffix,
                        int num) {
        resolveAddresses(host, port, suffix, num);
    }

    public String[] resolveAddresses(String host, int port, String suffix, int num) {
        HostResolver hostResolver = new HostResolver();
        return hostResolver.resolve(host, port, suffix, num);
    }

    public void startDownloadAsync(final String url, final ApkDownloadTask.DownloadListener listener) {
        // Each call starts a new thread with a new ApkDownloadTask, so this method returns before
        // the download runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApkDownloadTask task = new ApkDownloadTask();
                task.download(url, listener);
            }
        }).start();
    }
}
