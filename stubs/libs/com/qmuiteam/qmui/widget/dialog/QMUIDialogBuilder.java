// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder).
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Builds a QMUIDialog: an optional title, the content from onCreateContent, then the action buttons. */
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {
    protected Context mContext;
    private CharSequence title;
    private final List<QMUIDialogAction> actions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public T setTitle(int resId) {
        title = mContext.getString(resId);
        return (T) this;
    }

    public T addAction(int iconRes, int strRes, int prop, QMUIDialogAction.ActionListener listener) {
        return addAction(iconRes, mContext.getString(strRes), prop, listener);
    }

    /** iconRes is not drawn. */
    @SuppressWarnings("unchecked")
    public T addAction(int iconRes, CharSequence str, int prop, QMUIDialogAction.ActionListener listener) {
        actions.add(new QMUIDialogAction(str, prop, listener));
        return (T) this;
    }

    /**
     * Theme 0 makes Dialog use the context's default dialog theme, while QMUI's create() applies
     * its own dialog style.
     */
    public QMUIDialog create() {
        return create(0);
    }

    public QMUIDialog create(int style) {
        final QMUIDialog dialog = new QMUIDialog(mContext, style);
        Context context = dialog.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, pad);
            root.addView(titleView);
        }
        FrameLayout content = new FrameLayout(context);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onCreateContent(dialog, content, context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        for (int i = 0; i < actions.size(); i++) {
            final QMUIDialogAction action = actions.get(i);
            final int index = i;
            TextView button = new TextView(context);
            button.setText(action.text);
            button.setTextSize(15);
            button.setPadding(pad, pad, pad, pad / 2);
            button.setTextColor(action.prop == QMUIDialogAction.ACTION_PROP_NEGATIVE ? Color.GRAY : 0xFF1E88E5);
            button.setOnClickListener(v -> {
                if (action.listener != null) action.listener.onClick(dialog, index);
            });
            bar.addView(button);
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        return dialog;
    }

    protected abstract void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context);
}
