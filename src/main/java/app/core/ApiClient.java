/*
 * Builds Retrofit instances on one shared OkHttp client, with Gson conversion, RxJava call
 * adapters and callback delivery on the main thread. Each ApiClient builds its own Retrofit for
 * the API path, using the host current at that moment.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the backend API (AppConfig.API_PATH). The host is read from the system
 * property vssq.host each time a client is built, AppConfig.HOST_URL by default.
 */
public class ApiClient {

    /**
     * One OkHttpClient for every Retrofit built here, so its connection pool and threads are
     * shared.
     */
    static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * enqueue() callbacks are delivered on the main thread, as Retrofit does on Android.
     */
    static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each task posts through a Handler bound to the main looper, so callbacks run on the
            // UI thread in the order they are posted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private Retrofit retrofit;

    public ApiClient() {
        retrofit = build(AppConfig.API_PATH);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    static String getHost() {
        // Setting the property affects only clients built afterwards; existing ones keep their
        // base URL.
        return System.getProperty("vssq.host", AppConfig.HOST_URL);
    }

    static Retrofit build(String path) {
        // Retrofit rejects a base URL that does not end in a slash, so the host and path must
        // together end with one.
        return new Retrofit.Builder()
                .baseUrl(getHost() + path)
                .client(httpClient)
                .callbackExecutor(mainExecutor)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
