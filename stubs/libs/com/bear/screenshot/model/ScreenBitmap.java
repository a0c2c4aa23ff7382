// Stand-in for the screenshot library's com.bear.screenshot.model.ScreenBitmap: where a capture was saved.
package com.bear.screenshot.model;

public class ScreenBitmap {
    private final String filePath;

    public ScreenBitmap(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
