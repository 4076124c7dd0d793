/*
 * Performs blocking HTTP calls with HttpURLConnection behind the HttpService interface, as a
 * singleton created lazily. request refuses to run on the main thread, calls sendRequest
 * synchronously on the caller's thread, then posts onSuccess or onFailure to the main looper
 * through one shared Handler. sendRequest sends headers and an optional POST body, reads the reply
 * as UTF-8, and turns a JSON body into an HttpResponseImpl, unwrapping an envelope of return_code,
 * return_msg and data when one is present. Network failures map to code 1000 and parse failures to
 * 1001.
 */
package com.meta.android.mpg.cm.http;

import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.cm.core.net.HttpRequest;
import com.meta.android.mpg.cm.core.net.HttpService;
import com.meta.android.mpg.cm.core.net.HttpResponse;
import com.meta.android.mpg.cm.core.net.RequestWrapper;
import com.meta.android.mpg.cm.core.net.ResponseCallback;
import com.meta.android.mpg.cm.core.net.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpClient implements HttpService {
    /**
     * Created when the class loads; every callback runs on the UI thread through it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
    }

    public static HttpService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    @Override
    public <T> void request(final RequestWrapper request, final ResponseCallback<HttpResponse<T>> callback) {
        // can't request in main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new UnsupportedOperationException("can't request in main thread");
        }
        // A null parser is passed, so data can only come from an envelope's data field as the raw
        // JSON value; otherwise it stays null.
        final HttpResponse<T> response = sendRequest(request.getRequest(), null);
        if (callback != null) {
            // Success requires the code to be exactly 200, and an envelope replaces the HTTP code:
            // HTTP 200 with {"return_code":0} reaches onFailure(0, return_msg).
            if (response.getCode() == 200) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(response.getCode(), response.getMessage());
                    }
                });
            }
        }
    }

    private <T> HttpResponse<T> sendRequest(HttpRequest request, final ResponseParser<T> parser) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        OutputStream os = null;
        String errorMsg = null;
        // 1000 is reported when no later step sets another code.
        int httpCode = 1000;
        try {
            URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            Map<String, String> map = request.getHeaders();
            if (map != null && map.size() > 0) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Header entries with a null key or value are skipped.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }
            boolean hasClientMsg = false;
            String clientMsg = null;
            // The comparison is case-sensitive; only "POST" with a non-null body writes output,
            // and other methods have output turned off.
            if ("POST".equals(request.getMethod())) {
                clientMsg = request.getBody();
                if (clientMsg != null) {
                    connection.setDoOutput(true);
                    hasClientMsg = true;
                }
            } else {
                connection.setDoOutput(false);
            }
            connection.setDoInput(true);
            connection.connect();
            if (hasClientMsg) {
                os = connection.getOutputStream();
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                os.write(clientMsg.getBytes());
                os.flush();
            }
            int responseCode = connection.getResponseCode();
            // Only 200 reads the input stream; every other code, including 201 and 204, reads the
            // error stream.
            if (responseCode == 200) {
                StringBuilder builder = new StringBuilder();
                String line = null;
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the body is joined into a single line.
                    builder.append(line);
                }
                String msg = builder.toString();
                httpCode = responseCode;
                // For a non-envelope body the message is the raw body text.
                errorMsg = msg;
                T data = null;
                // An empty body returns code 200, message "" and null data.
                if (!msg.isEmpty()) {
                    JSONTokener jsonTokener = new JSONTokener(msg);
                    Object nextValue = jsonTokener.nextValue();
                    if ((nextValue instanceof JSONObject)) {
                        JSONObject properties = (JSONObject) nextValue;
                        // a body with return_code is an envelope of return_code, return_msg and data
                        if (!properties.has("return_code")) {
                            if (parser != null) {
                                data = parser.parseObject(properties);
                            }
                        } else {
                            // optInt returns 0 when return_code is missing or not numeric.
                            httpCode = properties.optInt("return_code");
                            // Cleared so that an envelope without return_msg reports "" rather
                            // than the raw body.
                            errorMsg = "";
                            if (properties.has("return_msg")) {
                                errorMsg = properties.optString("return_msg");
                            }
                            if (properties.has("data")) {
                                if (parser != null) {
                                    String strData = properties.optString("data");
                                    // Nested mode parses the data text again: "data":{"a":1} gives
                                    // the text {"a":1}, which is parsed to an object; a scalar
                                    // leaves data null.
                                    if (parser.isNestedJson()) {
                                        jsonTokener = new JSONTokener(strData);
                                        nextValue = jsonTokener.nextValue();
                                        if ((nextValue instanceof JSONObject)) {
                                            data = parser.parseObject((JSONObject) nextValue);
                                        } else if ((nextValue instanceof JSONArray)) {
                                            data = parser.parseArray((JSONArray) nextValue);
                                        }
                                    } else {
                                        data = parser.parseString(strData);
                                    }
                                } else {
                                    try {
                                        // The cast is unchecked, so under erasure nothing is
                                        // checked here; a wrong type fails later where the caller
                                        // uses the value.
                                        data = (T) properties.opt("data");
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Each JSON object body, whether wrapped or not, returns here.
                        return new HttpResponseImpl<T>(httpCode, errorMsg, data);
                    }
                    // A top-level array without a parser, or a scalar such as a bare string or
                    // number, returns with null data.
                    if (!(nextValue instanceof JSONArray) || parser == null) {
                        return new HttpResponseImpl<T>(httpCode, errorMsg, data);
                    }
                    data = parser.parseArray((JSONArray) nextValue);
                }
                return new HttpResponseImpl<T>(httpCode, errorMsg, data);
            } else {
                StringBuilder builder = new StringBuilder();
                String line = null;
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), Charset.forName("UTF-8")));
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String msg = builder.toString();
                httpCode = responseCode;
                // The error body becomes the message; control then falls through to the final
                // return with null data.
                errorMsg = msg;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            // Malformed JSON in the body or in nested data is reported as 1001.
            httpCode = 1001;
            errorMsg = "parse data exception";
        } catch (ClassCastException e2) {
            e2.printStackTrace();
            httpCode = 1001;
            errorMsg = "parse data exception";
        } catch (Throwable e) {
            e.printStackTrace();
            // Any other failure, such as an IO error, a bad URL or a null error stream, is
            // reported as 1000 "network abnormal".
            httpCode = 1000;
            errorMsg = "network abnormal";
        } finally {
            // Runs after the early returns as well; the streams are closed before the connection
            // is disconnected.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached for non-200 responses and after any caught exception; data is always null here.
        return new HttpResponseImpl<T>(httpCode, errorMsg, null);
    }
}
