// Stand-in for the okhttputils OkHttpUtils, written for this project from its callers, over OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    public static Builder get() {
        return new Builder(0);
    }

    public static Builder post() {
        return new Builder(1);
    }

    public static Builder postString() {
        return new Builder(2);
    }

    public static class Builder {
        private final int kind;
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, Map<String, File>> files = new LinkedHashMap<>();
        private String content = "";
        private MediaType mediaType = TEXT;

        Builder(int kind) {
            this.kind = kind;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder files(String key, Map<String, File> files) {
            // A second call with the same key replaces the earlier map in this stub, while
            // okhttputils adds every file it is given.
            this.files.put(key, files);
            return this;
        }

        public Builder build() {
            return this;
        }

        private Request request() {
            Request.Builder rb = new Request.Builder();
            for (Map.Entry<String, String> h : headers.entrySet()) rb.header(h.getKey(), h.getValue());
            if (kind == 0) {
                HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) ub.addQueryParameter(p.getKey(), p.getValue());
                return rb.url(ub.build()).get().build();
            }
            rb.url(url);
            if (kind == 2) return rb.post(RequestBody.create(mediaType, content)).build();
            if (files.isEmpty()) {
                FormBody.Builder fb = new FormBody.Builder();
                for (Map.Entry<String, String> p : params.entrySet()) fb.add(p.getKey(), p.getValue());
                return rb.post(fb.build()).build();
            }
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) mb.addFormDataPart(p.getKey(), p.getValue());
            for (Map.Entry<String, Map<String, File>> f : files.entrySet()) {
                for (File file : f.getValue().values()) {
                    // Here the part's file name comes from the File itself and every part is sent
                    // as application/octet-stream. Okhttputils instead takes the map key as the
                    // file name and guesses the content type from that name.
                    mb.addFormDataPart(f.getKey(), file.getName(), RequestBody.create(STREAM, file));
                }
            }
            return rb.post(mb.build()).build();
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(main, callback, call, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body().string();
                        if (response.isSuccessful()) deliver(main, callback, call, body, null);
                        else deliver(main, callback, call, null, new IOException("HTTP " + response.code()));
                    } catch (IOException e) {
                        deliver(main, callback, call, null, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    private static void deliver(Handler main, final StringCallback callback, final Call call, final String body, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) callback.onResponse(body, 0);
                else callback.onError(call, e, 0);
            }
        });
    }
}
