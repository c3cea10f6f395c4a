package com.android.jsbcmasterapp.listener;

/**
 * Result of a server call: the status (200 = success), the message and the parsed data.
 */
public interface OnHttpRequestListener<T> {
    void onResult(int code, String msg, T data);
}
