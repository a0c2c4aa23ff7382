// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.dialog.QMUITipDialog).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Small dark tip box: a spinner or a state mark, and a tip word. */
public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;
        public static final int ICON_TYPE_FAIL = 3;
        public static final int ICON_TYPE_INFO = 4;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            return create(true);
        }

        public QMUITipDialog create(boolean cancelable) {
            // Theme 0 falls back to the context's default dialog theme, while QMUI builds the tip
            // dialog with its own tip style.
            QMUITipDialog dialog = new QMUITipDialog(context, 0);
            dialog.setCancelable(cancelable);
            Context ctx = dialog.getContext();
            float density = ctx.getResources().getDisplayMetrics().density;
            int pad = (int) (20 * density);
            LinearLayout box = new LinearLayout(ctx);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6333333);
            background.setCornerRadius(12 * density);
            box.setBackground(background);
            int size = (int) (36 * density);
            if (iconType == ICON_TYPE_LOADING) {
                // This stub shows a platform ProgressBar, while QMUI draws its own loading view.
                box.addView(new ProgressBar(ctx), size, size);
            } else if (iconType != ICON_TYPE_NOTHING) {
                // One solid dot per state: green success, red fail, blue info.
                GradientDrawable dot = new GradientDrawable();
                // QMUI shows an icon drawable for each state rather than a coloured dot.
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(iconType == ICON_TYPE_SUCCESS ? 0xFF43A047 : iconType == ICON_TYPE_FAIL ? 0xFFE53935 : 0xFF1E88E5);
                View mark = new View(ctx);
                mark.setBackground(dot);
                box.addView(mark, size, size);
            }
            if (tipWord != null && tipWord.length() > 0) {
                TextView text = new TextView(ctx);
                text.setText(tipWord);
                text.setTextColor(Color.WHITE);
                text.setTextSize(14);
                text.setGravity(Gravity.CENTER);
                text.setPadding(0, iconType == ICON_TYPE_NOTHING ? 0 : pad / 2, 0, 0);
                box.addView(text);
            }
            dialog.setContentView(box);
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }
    }
}
