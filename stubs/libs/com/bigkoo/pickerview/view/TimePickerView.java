// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.TimePickerView): year, month and day wheels
// limited to the range [start, end], opening on the set date; confirm reports that day at 00:00.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final Calendar date, start, end;
    private WheelView wy, wm, wd;

    public TimePickerView(Context context, OnTimeSelectListener listener, ViewGroup decorView, int submitColor, int cancelColor,
                          Calendar date, Calendar start, Calendar end) {
        super(context, decorView, submitColor, cancelColor);
        this.listener = listener;
        this.date = date;
        this.start = start;
        this.end = end;
    }

    @Override
    protected void fillWheels(LinearLayout row) {
        wy = addWheel(row);
        wm = addWheel(row);
        wd = addWheel(row);
        update(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        wy.setOnItemSelectedListener(i -> update(value(wy), value(wm), value(wd)));
        wm.setOnItemSelectedListener(i -> update(value(wy), value(wm), value(wd)));
    }

    /** Refills the wheels for year y, month m (1-12) and day d, each clamped to the range. */
    private void update(int y, int m, int d) {
        int sy = start.get(Calendar.YEAR), sm = start.get(Calendar.MONTH) + 1;
        int ey = end.get(Calendar.YEAR), em = end.get(Calendar.MONTH) + 1;
        y = fill(wy, sy, ey, y);
        m = fill(wm, y == sy ? sm : 1, y == ey ? em : 12, m);
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(y, m - 1, 1);
        fill(wd, y == sy && m == sm ? start.get(Calendar.DAY_OF_MONTH) : 1,
                y == ey && m == em ? end.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH), d);
    }

    private static int fill(WheelView w, int min, int max, int want) {
        List<Integer> items = new ArrayList<>();
        for (int i = min; i <= max; i++) items.add(i);
        w.setAdapter(new ArrayWheelAdapter<>(items));
        w.setCurrentItem(Math.max(min, Math.min(max, want)) - min);
        return value(w);
    }

    private static int value(WheelView w) {
        return (Integer) w.getAdapter().getItem(w.getCurrentItem());
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(wy), value(wm) - 1, value(wd));
        listener.onTimeSelect(c.getTime(), v);
    }
}
