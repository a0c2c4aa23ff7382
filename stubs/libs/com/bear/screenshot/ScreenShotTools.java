// Stand-in for the screenshot library's com.bear.screenshot.ScreenShotTools: draws a laid-out view into a
// bitmap and saves it as JPEG in the app's files directory (context.getFilesDir()), then reports on the
// calling thread: the named capture as <filesDir>/<fileName>.jpg, the scroll capture as
// <filesDir>/screenshot_<currentTimeMillis>.jpg. A view with no size, or a failed write, reports null.
package com.bear.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import com.bear.screenshot.model.ScreenBitmap;
import com.bear.screenshot.model.i.IScreenShotCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenShotTools {
    private static final ScreenShotTools INSTANCE = new ScreenShotTools();

    public static ScreenShotTools getInstance() {
        return INSTANCE;
    }

    /** Captures view as <filesDir>/<fileName>.jpg. */
    public void takeCapture(Context context, String fileName, View view, IScreenShotCallBack callBack) {
        callBack.onResult(save(new File(context.getFilesDir(), fileName + ".jpg"), null, view));
    }

    /** Captures header (when not null) above the whole content of scrollView, including the part scrolled out. */
    public void takeCapture(Context context, View header, ScrollView scrollView, IScreenShotCallBack callBack) {
        File file = new File(context.getFilesDir(), "screenshot_" + System.currentTimeMillis() + ".jpg");
        View content = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : scrollView;
        callBack.onResult(save(file, header, content));
    }

    private ScreenBitmap save(File file, View header, View content) {
        int headerHeight = header == null ? 0 : header.getHeight();
        int width = Math.max(content.getWidth(), header == null ? 0 : header.getWidth());
        int height = headerHeight + content.getHeight();
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (header != null) header.draw(canvas);
        canvas.translate(0, headerHeight);
        content.draw(canvas);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return new ScreenBitmap(file.getAbsolutePath());
    }
}
