// Stand-in for QMUI 1.x's QMUIViewPager: a ViewPager whose finger swiping can be switched off.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.viewpager.widget.ViewPager;

public class QMUIViewPager extends ViewPager {
    private boolean swipeable = true;

    public QMUIViewPager(Context context) { super(context); }

    public QMUIViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setSwipeable(boolean swipeable) { this.swipeable = swipeable; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) { return swipeable && super.onInterceptTouchEvent(ev); }

    @Override
    public boolean onTouchEvent(MotionEvent ev) { return swipeable && super.onTouchEvent(ev); }
}
