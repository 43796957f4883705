// Stand-in for OkGo's request callback: turns the HTTP response into T (on the network thread),
// then gets onSuccess or onError on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

/**
 * Unlike OkGo's Callback, this one has no onStart, onFinish or progress calls.
 */
public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws IOException;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
