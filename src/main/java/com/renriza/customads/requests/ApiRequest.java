package com.renriza.customads.requests;

import android.util.Log;

import c.aa;
import c.e;
import c.f;
import c.p;
import c.t;
import c.u;
import c.v;
import c.y;
import c.z;

import com.renriza.customads.AdsSdk;

import d.j;
import d.m;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call whose raw response body, or failure, goes to a ResponseCallback.
 */
public class ApiRequest {

    private String url;
    /**
     * Compression is on by default and applies only to requests that have a body.
     */
    private boolean compress = true;
    private z body;
    private ResponseCallback listener;
    private HashMap<String, String> extraParams = new HashMap<>();

    public ApiRequest(String url) {
        this.url = url;
    }

    public ApiRequest(String url, z body, boolean compress) {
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
     * Exceptions raised while queuing are only logged; the listener is not told.
     */
    public void execute() {
        try {
            enqueue();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    private void enqueue() {
        final ApiRequest self = this;
        // The call is queued, so the listener runs on a background thread, never on the main
        // thread.
        buildClient().a(buildRequest()).a(new f() {
            @Override
            public void a(e call, IOException e) {
                if (self.listener != null) {
                    self.listener.onResponse(null, e);
                }
            }

            @Override
            public void a(e call, aa response) throws IOException {
                // Exceptions thrown while reading the body bypass the listener.
                String str = response.f().e();
                if (self.listener != null) {
                    self.listener.onResponse(str, null);
                }
            }
        });
    }

    private v buildClient() {
        if (compress) {
            return new v.a_2().a(new GzipRequestInterceptor()).b();
        } else {
            return new v();
        }
    }

    private y buildRequest() {
        // With no explicit body, the shared SDK parameters plus extraParams are sent as form
        // fields.
        if (this.body == null) {
            return new y.a_2().a(url).a(buildParams()).b();
        } else {
            return new y.a_2().a(url).a(this.body).b();
        }
    }

    /**
     * extraParams are added only when the SDK parameter map is non-null; a null map sends an empty
     * form.
     */
    private z buildParams() {
        p.a_2 builder = new p.a_2();
        Map<String, String> params = AdsSdk.getRequestParams().toMap();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    builder.a(key, value);
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            }
            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    try {
                        builder.a(key, value);
                    } catch (Exception ex) {
                        Log.e("Error", ex.getMessage());
                    }
                }
            }
        }
        return builder.a();
    }

    /**
     * Builder preloaded with the SDK parameters so callers can append their own before building a
     * body.
     */
    public static p.a_2 newParamBuilder() {
        p.a_2 builder = new p.a_2();
        Map<String, String> params = AdsSdk.getRequestParams().toMap();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    builder.a(key, value);
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                }
            }
        }
        return builder;
    }

    private static class GzipRequestInterceptor implements t {

        @Override
        public aa intercept(t.a_2 chain) throws IOException {
            y original = chain.a();
            // Requests with no body, or with an encoding already set, pass through so nothing is
            // compressed twice.
            if (original.d() == null || original.a("Content-Encoding") != null) return chain.a(original);
            y compressedRequest = original.e()
                    .b("Content-Encoding", "gzip")
                    .b("X-COMPRESSED", "1")
                    .a(original.b(), gzipBody(original.d()))
                    .b();
            return chain.a(compressedRequest);
        }

        private z gzipBody(final z body) {
            return new z() {
                @Override public u contentType() {
                    return body.contentType();
                }
                @Override public long contentLength() {
                    // Length -1 makes the body stream without a Content-Length header.
                    return -1; // We don't know the compressed length in advance!
                }
                @Override public void writeTo(d.d_2 sink) throws IOException {
                    d.d_2 gzipSink = m.a(new j(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the body would be
                    // truncated.
                    gzipSink.close();
                }
            };
        }
    }

    public interface ResponseCallback {
        void onResponse(String body, Exception error);
    }

}
