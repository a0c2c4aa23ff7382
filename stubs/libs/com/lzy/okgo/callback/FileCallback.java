// Stand-in for OkGo 3.x (com.lzy.okgo.callback.FileCallback): writes the response body to
// destFileDir/destFileName and reports progress on the main thread (at most every 200 ms, and at the end).
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // Unlike the library, no folder or file name is derived when destFileDir or destFileName
        // is empty.
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty body");
        Handler main = new Handler(Looper.getMainLooper());
        long total = body.contentLength();
        long current = 0;
        long last = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                long now = SystemClock.elapsedRealtime();
                if (now - last >= 200) {
                    last = now;
                    post(main, total, current);
                }
            }
        }
        post(main, total, current);
        return file;
    }

    private void post(Handler main, long total, long current) {
        Progress p = new Progress();
        p.totalSize = total;
        p.currentSize = current;
        main.post(() -> downloadProgress(p));
    }
}
