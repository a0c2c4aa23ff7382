// Stand-in for QMUI 1.x (com.qmuiteam.qmui.widget.dialog.QMUIDialog).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/** Dialog built by a QMUIDialogBuilder. */
public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Dialog showing a message. */
    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        private CharSequence message;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(int resId) {
            message = mContext.getString(resId);
            return this;
        }

        /**
         * The message is drawn in fixed dark grey at 15sp in this stub, while QMUI takes the
         * message style from the dialog theme.
         */
        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.DKGRAY);
            text.setTextSize(15);
            parent.addView(text);
        }
    }

    /** Dialog with one text field, reachable through getEditText(). */
    public static class EditTextDialogBuilder extends QMUIDialogBuilder<EditTextDialogBuilder> {
        private final EditText editText;

        public EditTextDialogBuilder(Context context) {
            super(context);
            editText = new EditText(context);
        }

        public EditTextDialogBuilder setPlaceholder(int resId) {
            editText.setHint(resId);
            return this;
        }

        public EditTextDialogBuilder setInputType(int inputType) {
            editText.setInputType(inputType);
            return this;
        }

        public EditText getEditText() {
            return editText;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context) {
            if (editText.getParent() instanceof ViewGroup) ((ViewGroup) editText.getParent()).removeView(editText);
            parent.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
