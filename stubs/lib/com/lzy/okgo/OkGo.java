// Stand-in for the OkGo HTTP library's entry point: keeps the OkHttpClient given at start-up
// and makes GET/POST requests that run through it.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /**
     * The application is ignored, whereas OkGo keeps it as its context.
     */
    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** The client set by setOkHttpClient; a default one until then. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /** This stand-in never caches. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    /** This stand-in never caches. */
    public OkGo setCacheTime(long time) {
        return this;
    }

    /** This stand-in never retries. */
    public OkGo setRetryCount(int count) {
        return this;
    }
}
