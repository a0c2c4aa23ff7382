// Stand-in for Android-PickerView 4.1.x (com.contrarywind.view.WheelView): a scrolling vertical list of the
// adapter's items; tapping one selects it (highlighted) and fires the listener. setCurrentItem does not fire it.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends ScrollView {
    private final LinearLayout list;
    private final int itemHeight;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private float textSize = 16f;
    private boolean cyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCyclic(boolean cyclic) {
        // Only stored; unlike the library's wheel, which wraps from the last item to the first
        // when cyclic, this list always stops at both ends.
        this.cyclic = cyclic; // a list has two ends; kept only as a setting
    }

    public void setTextSize(float size) {
        textSize = size;
        for (int i = 0; i < list.getChildCount(); i++) {
            ((TextView) list.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        list.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            TextView tv = new TextView(getContext());
            tv.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            final int index = i;
            // The listener fires only on a tap here; the library's wheel fires it when a scroll or
            // fling comes to rest on an item, and scrolling this view never selects.
            tv.setOnClickListener(v -> {
                setCurrentItem(index);
                if (listener != null) listener.onItemSelected(index);
            });
            list.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = list.getChildCount();
        currentItem = Math.max(0, Math.min(index, count - 1));
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) list.getChildAt(i);
            boolean selected = i == currentItem;
            tv.setTextColor(selected ? Color.rgb(0x2A, 0x2A, 0x2A) : Color.rgb(0xA8, 0xA8, 0xA8));
            tv.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        post(() -> scrollTo(0, Math.max(0, currentItem * itemHeight - (getHeight() - itemHeight) / 2)));
    }
}
