/*
 * Builds a download service on base path "/" on every call, so each request carries its own full
 * address.
 */
package app.core;

/**
 * Gives the Retrofit service that downloads files by their full address.
 */
public class DownloadClient {

    public static DownloadService getService() {
        return ApiClient.build("/").create(DownloadService.class);
    }
}
