/*
 * Banner image loader. displayImage turns the path into a string and runs load on TaskExecutor,
 * which decodes a local file or downloads an http(s) address with one shared OkHttpClient. A
 * decoded bitmap is posted back to the image view.
 */
package com.evmenia.vssq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.core.TaskExecutor;

import com.godinsec.bannerlib.loader.ImageLoader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the banner pictures: a local file with BitmapFactory, an http(s) address through OkHttp,
 * off the main thread; the picture is set on the image view's thread.
 */
public class GlideImageLoader implements ImageLoader {
    private static OkHttpClient client;

    @Override
    public void displayImage(Context context, Object path, final ImageView imageView) {
        // A null path loads nothing and leaves the view as it is.
        if (path == null) {
            return;
        }
        final String source = path.toString();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(source);
                // A failed load leaves the previous picture; setImageBitmap is posted because
                // views must be changed on their own thread, not on the worker.
                if (bitmap != null) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap load(String source) {
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return BitmapFactory.decodeFile(source);
        }
        Response response = null;
        try {
            response = getClient().newCall(new Request.Builder().url(source).build()).execute();
            // An unsuccessful answer, a missing body or undecodable bytes all give null.
            if (response.isSuccessful() && response.body() != null) {
                byte[] bytes = response.body().bytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the connection on every path, errors included.
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Synchronized, so concurrent loads create a single client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
