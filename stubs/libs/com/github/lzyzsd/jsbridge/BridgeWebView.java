// Stand-in for JsBridge 1.0.4 (com.github.lzyzsd.jsbridge.BridgeWebView): a WebView with named native handlers.
// Page-side protocol:
//   page -> native: AppBridge.callHandler(name, data, callbackId)   (JavaScript interface "AppBridge")
//     runs the handler registered under name on the main thread with data; when the handler answers and
//     callbackId is not empty, the page gets window.onNativeCallback(callbackId, answer) (run on the main
//     thread) if it defines it.
//     Unknown names are ignored. callHandler(name, data, cb) below does the same from native code (tests).
//   native -> page: send(data) runs window.onNativeMessage(data) if the page defines it; callHandler(name, data, cb)
//     with a name that has no native handler is the page's: it runs window.onNativeCall(name, data) if the page
//     defines it (cb gets no answer).
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), "AppBridge");
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) handlers.put(name, handler);
    }

    public void unregisterHandler(String name) {
        handlers.remove(name);
    }

    /** Runs the native handler registered under name with data (cb receives its answer), else the page's. */
    public void callHandler(String name, String data, CallBackFunction cb) {
        BridgeHandler handler = handlers.get(name);
        if (handler != null) handler.handler(data, cb);
        else evaluateJavascript("window.onNativeCall&&window.onNativeCall(" + quote(name) + "," + quote(data) + ")", null);
    }

    public void send(String data) {
        evaluateJavascript("window.onNativeMessage&&window.onNativeMessage(" + quote(data) + ")", null);
    }

    private static String quote(String s) {
        return s == null ? "null" : JSONObject.quote(s);
    }

    private class PageInterface {
        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            main.post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler != null) handler.handler(data, answer -> {
                    if (callbackId != null && !callbackId.isEmpty()) {
                        String js = "window.onNativeCallback&&window.onNativeCallback(" + quote(callbackId) + "," + quote(answer) + ")";
                        main.post(() -> evaluateJavascript(js, null));
                    }
                });
            });
        }
    }
}
