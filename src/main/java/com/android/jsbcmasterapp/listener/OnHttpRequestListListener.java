package com.android.jsbcmasterapp.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a server call that returns a list. Callers implement the ArrayList form; a List is
 * handed on to it.
 */
public abstract class OnHttpRequestListListener<T> {

    public abstract void onResult(int code, String msg, ArrayList<T> data);

    public void onResult(int code, String msg, List<T> data) {
        onResult(code, msg, data == null || data instanceof ArrayList ? (ArrayList<T>) data : new ArrayList<T>(data));
    }
}
