/*
 * Sends a POST to one URL with OkHttp and hands the response body text, or the failure, to a
 * ResponseCallback. Without an explicit body, the request body is a form built from the SDK-wide
 * AdsSdk request parameters plus any added with addParam. By default the body is gzip-compressed
 * through GzipRequestInterceptor. Calls chain as new
 * ApiRequest(url).setListener(...).addParam(...).execute(), and the listener runs on an OkHttp
 * background thread, so UI work must be posted elsewhere.
 */
package com.renriza.customads.requests;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.renriza.customads.AdsSdk;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private String url;
    private boolean compress = true;
    private RequestBody body;
    private ResponseCallback listener;
    private HashMap<String, String> extraParams = new HashMap<>();

    public ApiRequest(String url) {
        this.url = url;
    }

    /**
     * With an explicit body, addParam values and the SDK parameters are not sent, because
     * buildRequest uses this body as is.
     */
    public ApiRequest(String url, RequestBody body, boolean compress) {
        this.url = url;
        this.body = body;
        this.compress = compress;
    }

    public ApiRequest setListener(ResponseCallback listener) {
        this.listener = listener;
        return this;
    }

    public ApiRequest addParam(String key, String value) {
        this.extraParams.put(key, value);
        return this;
    }

    public ApiRequest addParam(String key, int value) {
        return addParam(key, String.valueOf(value));
    }

    /**
     * Failures while building or queuing the request are only logged, and the listener is not
     * called for them.
     */
    public void execute() {
        try {
            enqueue();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    private void enqueue() {
        buildClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onResponse(null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is delivered for any HTTP status, so a server error page arrives as a
                // normal body with a null error. string() reads and closes the body, so it can be
                // read only once.
                String responseBody = response.body().string();
                if (listener != null) {
                    listener.onResponse(responseBody, null);
                }
            }
        });
    }

    /**
     * A new client is built for every request; with compression on, it carries the gzip
     * interceptor.
     */
    private OkHttpClient buildClient() {
        if (compress) {
            return new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
        } else {
            return new OkHttpClient();
        }
    }

    private Request buildRequest() {
        if (this.body == null) {
            return new Request.Builder().url(url).post(buildParams()).build();
        } else {
            return new Request.Builder().url(url).post(this.body).build();
        }
    }

    /**
     * SDK parameters are added first, then the extras. FormBody keeps duplicate names, so an extra
     * with the same name as an SDK parameter is sent twice. Extras are added only when the SDK map
     * is not null, and a pair whose add throws is logged and skipped.
     */
    private RequestBody buildParams() {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> params = AdsSdk.getRequestParams().toMap();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    builder.add(key, value);
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            }
            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        builder.add(key, value);
                    } catch (Exception ex) {
                        Log.e("Error", ex.getMessage());
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Returns a form builder preloaded with the SDK parameters, which can be extended and built
     * into a body for the three-argument constructor.
     */
    public static FormBody.Builder newParamBuilder() {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> params = AdsSdk.getRequestParams().toMap();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    builder.add(key, value);
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            }
        }
        return builder;
    }

    private static class GzipRequestInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            // Bodyless requests and requests that already carry a Content-Encoding header pass
            // through untouched, so a body is never compressed twice.
            if (original.body() == null || original.header("Content-Encoding") != null) return chain.proceed(original);
            Request compressedRequest = original.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .header("X-COMPRESSED", "1")
                    .method(original.method(), gzipBody(original.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzipBody(final RequestBody body) {
            return new RequestBody() {
                @Override public MediaType contentType() {
                    return body.contentType();
                }
                @Override public long contentLength() {
                    return -1; // We don't know the compressed length in advance!
                }
                // Closing the gzip sink flushes the compressed data and writes the gzip trailer;
                // without it the server would receive a truncated stream.
                @Override public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }
            };
        }
    }

    /**
     * Receives either the body text with a null error, or a null body with the exception.
     */
    public interface ResponseCallback {
        void onResponse(String body, Exception error);
    }

}
