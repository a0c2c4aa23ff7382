// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.BasePickerView): shows a bottom panel with
// a cancel/confirm bar over the decor view (the activity's content view when none is set; a Dialog outside an
// activity). Tapping the dimmed area or cancel closes it; confirm reports the choice and closes it.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.contrarywind.view.WheelView;

public abstract class BasePickerView {
    protected final Context context;
    private final ViewGroup decorView;
    private final int submitColor;
    private final int cancelColor;
    private FrameLayout overlay;
    private Dialog dialog;

    protected BasePickerView(Context context, ViewGroup decorView, int submitColor, int cancelColor) {
        this.context = context;
        this.decorView = decorView;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
    }

    /** Adds this picker's wheels to the row. */
    protected abstract void fillWheels(LinearLayout row);

    /** Reports the current choice to the listener. */
    protected abstract void onSubmit(View v);

    protected WheelView addWheel(LinearLayout row) {
        WheelView w = new WheelView(context, null);
        row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return w;
    }

    /** Drops the built panel so the next show() builds it from the current data. */
    protected void reset() {
        dismiss();
        overlay = null;
    }

    public void show() {
        if (isShowing()) return;
        if (overlay == null) overlay = build();
        // When no decor view is set, the library attaches the picker to the activity window's
        // decor view; this stub uses the content view instead, and shows a Dialog when the context
        // is not an Activity.
        ViewGroup parent = decorView != null ? decorView
                : context instanceof Activity ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
        if (parent != null) {
            parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dialog = new Dialog(context);
            dialog.setContentView(overlay);
            dialog.show();
        }
    }

    public boolean isShowing() {
        return overlay != null && (overlay.getParent() != null && dialog == null || dialog != null && dialog.isShowing());
    }

    /**
     * The library slides the panel out with an animation before removing it; this stub removes it
     * at once.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (overlay != null && overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    private FrameLayout build() {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> dismiss());
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        submit.setBackgroundColor(Color.TRANSPARENT);
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        LinearLayout row = new LinearLayout(context);
        fillWheels(row);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * dp)));
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setOnClickListener(v -> dismiss());
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }
}
