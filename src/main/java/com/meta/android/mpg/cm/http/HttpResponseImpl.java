/*
 * Immutable HTTP result holder: all three fields are final and set once in the constructor, and
 * the interface getters return the code and message exactly as given.
 */
package com.meta.android.mpg.cm.http;

import com.meta.android.mpg.cm.core.net.HttpResponse;

/**
 * What HttpClient answers: the code, the message and the parsed data (null when there is none).
 */
public class HttpResponseImpl<T> implements HttpResponse<T> {
    public final int code;
    public final String message;
    public final T data;

    public HttpResponseImpl(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
