/*
 * Plain holder whose package-private fields are read directly, as Downloader reads path.
 */
package app.core;

/**
 * A file to fetch: where from and where to.
 */
public class DownloadTask {
    String url;
    String path;
}
