// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.OptionsPickerView): one to three linked
// wheels; choosing an item of a level reloads the lower levels from the lists of the chosen item.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private WheelView w1, w2, w3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, ViewGroup decorView, int submitColor, int cancelColor) {
        super(context, decorView, submitColor, cancelColor);
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        // The library's setPicker refreshes the wheels in place; here reset closes a picker that
        // is showing.
        reset();
    }

    @Override
    protected void fillWheels(LinearLayout row) {
        w1 = addWheel(row);
        w2 = options2 == null ? null : addWheel(row);
        w3 = options3 == null ? null : addWheel(row);
        w1.setAdapter(new ArrayWheelAdapter<>(options1 == null ? Collections.<T>emptyList() : options1));
        w1.setOnItemSelectedListener(i -> reload2());
        if (w2 != null) w2.setOnItemSelectedListener(i -> reload3());
        reload2();
    }

    private void reload2() {
        if (w2 != null) {
            w2.setAdapter(new ArrayWheelAdapter<>(at(options2, w1.getCurrentItem())));
            // The library keeps the lower wheel's position, clamped to the new list, unless told
            // to restore the first item; this stub always goes back to the first.
            w2.setCurrentItem(0);
        }
        reload3();
    }

    private void reload3() {
        if (w3 == null) return;
        List<List<T>> level = at(options3, w1.getCurrentItem());
        w3.setAdapter(new ArrayWheelAdapter<>(at(level, w2 == null ? 0 : w2.getCurrentItem())));
        w3.setCurrentItem(0);
    }

    private static <E> List<E> at(List<List<E>> lists, int i) {
        return lists != null && i < lists.size() && lists.get(i) != null ? lists.get(i) : Collections.<E>emptyList();
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(w1.getCurrentItem(), w2 == null ? 0 : w2.getCurrentItem(), w3 == null ? 0 : w3.getCurrentItem(), v);
    }
}
