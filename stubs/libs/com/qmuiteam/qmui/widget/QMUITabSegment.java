// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.QMUITabSegment); the app uses only its TypefaceProvider.
package com.qmuiteam.qmui.widget;

import android.graphics.Typeface;

public class QMUITabSegment {
    /** Chooses tab typefaces and whether normal and selected tabs are bold. */
    public interface TypefaceProvider {
        boolean isNormalTabBold();

        boolean isSelectedTabBold();

        Typeface getTypeface();
    }
}
