// Stand-in for the screenshot library's com.bear.screenshot.model.i.IScreenShotCallBack: null means failure.
package com.bear.screenshot.model.i;

import com.bear.screenshot.model.ScreenBitmap;

public interface IScreenShotCallBack {
    void onResult(ScreenBitmap screenBitmap);
}
