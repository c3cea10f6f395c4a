package com.android.jsbcmasterapp.utils.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the app server. Requests carry the header "uid" while a user is signed in;
 * results come back on the main thread.
 */
public class ApiRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ApiRequest instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnResponeListener {
        /**
         * @param what the HTTP status
         * @param body the response text
         */
        void onSuccess(int what, String body);

        /**
         * @param code the HTTP status, or -1 when no answer came
         * @param body the response text or the error
         */
        void onFailure(int code, String body);
    }

    public static synchronized ApiRequest getInstace() {
        if (instance == null) {
            instance = new ApiRequest();
        }
        return instance;
    }

    public void getCall(Context context, String url, OnResponeListener listener) {
        send(url, null, listener);
    }

    /**
     * POSTs the JSON body. The flag is kept for the callers; every request carries the user.
     */
    public void postJsonCall(Context context, String url, JSONObject body, boolean flag, OnResponeListener listener) {
        send(url, RequestBody.create(JSON, body == null ? "{}" : body.toString()), listener);
    }

    private void send(String url, RequestBody body, final OnResponeListener listener) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String uid = Utils.obtainData(MyApplication.getInstance(), "uid", null);
            if (!TextUtils.isEmpty(uid)) {
                builder.header("uid", uid);
            }
            request = (body == null ? builder.get() : builder.post(body)).build();
        } catch (RuntimeException e) { // no or malformed URL
            deliver(listener, false, -1, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, false, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                deliver(listener, response.isSuccessful(), response.code(), text);
                response.close();
            }
        });
    }

    private void deliver(final OnResponeListener listener, final boolean success, final int code, final String body) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(code, body);
                } else {
                    listener.onFailure(code, body);
                }
            }
        });
    }
}
