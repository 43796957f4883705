/*
 * Sends GET and POST requests through OkGo to endpoints picked by an integer request code, and
 * reports results to an HttpCallBack along with that code. Each request method checks
 * connectivity, resolves the URL with HTTPUtils.getUrl, then sends the token as a header.
 * handleSuccessData parses reply bodies and signals success only when err_code is 0. Local
 * problems use their own codes: 1000 for no network, 1001 for an unknown request code and 400 for
 * an unreadable body.
 */
package com.cyvolia.xnpa.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.cyvolia.xnpa.services.MyApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
    private static final String TAG = "OkHttpUtils";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile OkHttpUtils INSTANCE;
    private Context mContext;
    private HttpCallBack mHCallBack;

    /**
     * Both methods receive the request code first, so one listener can serve several request
     * types; failures also carry a code and a message.
     */
    public interface HttpCallBack {
        void requestFail(int i, int i2, String str);

        void requestSuccess(int i, String str);
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one keeps two threads
     * that both passed the outer check from each creating one.
     */
    public static OkHttpUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (OkHttpUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OkHttpUtils();
                }
            }
        }
        return INSTANCE;
    }

    public void doHttpGet(final int what, final HttpParams params, final String token, final HttpCallBack callBack) {
        // If MyApplication.mApplicationContext is null, isNetworkConnected returns false and the
        // request fails with 1000 without being sent.
        if (isNetworkConnected(MyApplication.mApplicationContext)) {
            // The GET below puts params in the query string and sends the token as a header named
            // token.
            String url = HTTPUtils.getUrl(what);
            if (url == null || url.isEmpty()) {
                callBack.requestFail(what, 1001, "url不能为空");
                return;
            }
            ((GetRequest) ((GetRequest) OkGo.get(url).headers("token", token)).params(params)).execute(new StringCallback() {
                public void onSuccess(Response<String> response) {
                    // A transport-level success still goes through handleSuccessData, since the
                    // server can report an error inside the body.
                    OkHttpUtils.this.handleSuccessData(what, response.body(), callBack);
                }

                public void onError(Response<String> response) {
                    super.onError(response);
                    String msg = response.message();
                    // Falls back to a fixed message when the transport supplies none, so on this
                    // path the listener always gets a non-empty text.
                    if (msg == null || msg.isEmpty()) {
                        msg = "请求失败";
                    }
                    callBack.requestFail(what, response.code(), msg);
                }
            });
            return;
        }
        // Reported synchronously on the calling thread, unlike replies, which arrive through
        // OkGo's callback.
        callBack.requestFail(what, 1000, "请检查网络连接");
    }

    /**
     * Parses the body as JSON. {"err_code":0} yields requestSuccess with the whole body text, and
     * {"err_code":5,"err_msg":"busy"} yields requestFail(what, 5, "busy"). A body that is not
     * JSON, that lacks err_code, or that has a non-zero err_code without err_msg throws
     * JSONException and becomes failure 400.
     */
    private void handleSuccessData(int what, String responseInfo, HttpCallBack callBack) {
        try {
            JSONObject jsonObject = new JSONObject(responseInfo);
            int err_code = jsonObject.getInt("err_code");
            if (err_code == 0) {
                callBack.requestSuccess(what, responseInfo);
            } else {
                callBack.requestFail(what, err_code, jsonObject.getString("err_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.requestFail(what, 400, "请求失败");
        }
    }

    /**
     * Posts a JSONObject as the request body; checks and error handling match doHttpGet.
     */
    public void doHttpPost(final int what, JSONObject params, String token, final HttpCallBack callBack) {
        if (isNetworkConnected(MyApplication.mApplicationContext)) {
            String url = HTTPUtils.getUrl(what);
            if (url == null || url.isEmpty()) {
                callBack.requestFail(what, 1001, "url不能为空");
                return;
            }
            ((PostRequest) ((PostRequest) OkGo.post(url).headers("token", token)).upJson(params)).execute(new StringCallback() {
                public void onSuccess(Response<String> response) {
                    OkHttpUtils.this.handleSuccessData(what, response.body(), callBack);
                }

                public void onError(Response<String> response) {
                    super.onError(response);
                    String msg = response.message();
                    if (msg == null || msg.isEmpty()) {
                        msg = "请求失败";
                    }
                    callBack.requestFail(what, response.code(), msg);
                }
            });
            return;
        }
        callBack.requestFail(what, 1000, "请检查网络连接");
    }

    /**
     * Posts form parameters; unlike the GET and JSONObject paths, onError passes the transport
     * message through unchanged, so it may be null or empty.
     */
    public void doHttpPost(final int what, HttpParams params, String token, final HttpCallBack callBack) {
        if (isNetworkConnected(MyApplication.mApplicationContext)) {
            String url = HTTPUtils.getUrl(what);
            if (url == null || url.isEmpty()) {
                callBack.requestFail(what, 1001, "url不能为空");
                return;
            }
            ((PostRequest) ((PostRequest) OkGo.post(url).headers("token", token)).params(params)).execute(new StringCallback() {
                public void onSuccess(Response<String> response) {
                    OkHttpUtils.this.handleSuccessData(what, response.body(), callBack);
                }

                public void onError(Response<String> response) {
                    super.onError(response);
                    callBack.requestFail(what, response.code(), response.message());
                }
            });
            return;
        }
        callBack.requestFail(what, 1000, "请检查网络连接");
    }

    /**
     * Copies each map entry into a fresh JSON object from baseParamsJson and posts that object as
     * the body.
     */
    public void doHttpPost(final int what, Map<String, Object> params, String token, final HttpCallBack callBack) {
        if (isNetworkConnected(MyApplication.mApplicationContext)) {
            String url = HTTPUtils.getUrl(what);
            if (url == null || url.isEmpty()) {
                callBack.requestFail(what, 1001, "url不能为空");
                return;
            }
            try {
                JSONObject jsonObject = HTTPUtils.baseParamsJson();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                ((PostRequest) ((PostRequest) OkGo.post(url).headers("token", token)).upJson(jsonObject)).execute(new StringCallback() {
                    public void onSuccess(Response<String> response) {
                        OkHttpUtils.this.handleSuccessData(what, response.body(), callBack);
                    }

                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.requestFail(what, response.code(), response.message());
                    }
                });
            } catch (JSONException e) {
                // If put rejects an entry, for example a NaN number, the stack trace is printed
                // and the method returns without sending a request or calling the listener.
                e.printStackTrace();
            }
            return;
        }
        callBack.requestFail(what, 1000, "请检查网络连接");
    }

    /**
     * Posts a ready-made JSON string as the body exactly as given; nothing here checks that it is
     * valid JSON.
     */
    public void doHttpPost(final int what, String json, String token, final HttpCallBack callBack) {
        if (isNetworkConnected(MyApplication.mApplicationContext)) {
            String url = HTTPUtils.getUrl(what);
            if (url == null || url.isEmpty()) {
                callBack.requestFail(what, 1001, "url不能为空");
                return;
            }
            ((PostRequest) ((PostRequest) OkGo.post(url).headers("token", token)).upJson(json)).execute(new StringCallback() {
                public void onSuccess(Response<String> response) {
                    OkHttpUtils.this.handleSuccessData(what, response.body(), callBack);
                }

                public void onError(Response<String> response) {
                    super.onError(response);
                    callBack.requestFail(what, response.code(), response.message());
                }
            });
            return;
        }
        callBack.requestFail(what, 1000, "请检查网络连接");
    }

    /**
     * Returns false for a null context or when no network is active; otherwise it reports
     * isAvailable, which says a network could be used rather than that it is connected.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            NetworkInfo mNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
