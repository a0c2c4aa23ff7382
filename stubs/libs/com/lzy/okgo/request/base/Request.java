// Stand-in for OkGo 3.x (com.lzy.okgo.request.base.Request): runs the call with OkHttp 3 on its
// dispatcher thread; the callback's convertResponse runs there, every other callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    private final String url;

    protected Request(String url) {
        this.url = url;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        OkGo.CLIENT.newCall(new okhttp3.Request.Builder().url(url).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> { callback.onError(new Response<T>(null)); callback.onFinish(); });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body;
                try {
                    // Every non-2xx code fails here; the library fails only 404 and 5xx codes.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    body = callback.convertResponse(response);
                } catch (Throwable e) {
                    main.post(() -> { callback.onError(new Response<T>(null)); callback.onFinish(); });
                    return;
                } finally {
                    response.close();
                }
                main.post(() -> { callback.onSuccess(new Response<>(body)); callback.onFinish(); });
            }
        });
    }
}
