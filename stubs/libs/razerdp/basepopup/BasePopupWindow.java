// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow).
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Full-screen popup: a dimmed mask with the content view placed by the popup gravity. The content
 * comes from onCreateContentView(), which runs while this base constructor runs, so a subclass's
 * view exists as soon as the popup has been constructed. Tapping the mask and the back key
 * dismiss it unless switched off.
 */
public abstract class BasePopupWindow {
    private final Context context;
    private final FrameLayout mask;
    private final PopupWindow window;
    private final View contentView;
    private int popupGravity = Gravity.CENTER;
    private boolean backPressEnable = true;
    private boolean allowDismissWhenTouchOutside = true;
    private boolean dismissing;
    private OnBeforeShowCallback onBeforeShowCallback;
    private OnDismissListener onDismissListener;

    public interface OnBeforeShowCallback {
        /** Returns whether the popup may show. */
        boolean onBeforeShow(View popupRootView, View anchorView, boolean hasShowAnima);
    }

    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    public BasePopupWindow(Context context) {
        this.context = context;
        mask = new FrameLayout(context);
        mask.setBackgroundColor(0x80000000);
        mask.setOnClickListener(v -> {
            if (allowDismissWhenTouchOutside) dismiss();
        });
        window = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // Only the back key reaches here without dismissing set.
                if (dismissing || backPressEnable) super.dismiss();
            }
        };
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(() -> {
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        contentView = onCreateContentView();
        contentView.setClickable(true);
        mask.addView(contentView);
    }

    protected abstract View onCreateContentView();

    /** Inflates a layout with the mask as parent, so its root layout_width/height apply. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, mask, false);
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        return contentView;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        return this;
    }

    public int getSoftInputMode() {
        return window.getSoftInputMode();
    }

    public void setSoftInputMode(int mode) {
        window.setSoftInputMode(mode);
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean allow) {
        allowDismissWhenTouchOutside = allow;
        return this;
    }

    public BasePopupWindow setOnBeforeShowCallback(OnBeforeShowCallback callback) {
        onBeforeShowCallback = callback;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void showPopupWindow() {
        showPopupWindow(null);
    }

    /** Shows over the whole window of the anchor, or of the popup's activity when anchor is null. */
    public void showPopupWindow(View anchorView) {
        if (onBeforeShowCallback != null && !onBeforeShowCallback.onBeforeShow(contentView, anchorView, false)) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = popupGravity;
        contentView.setLayoutParams(params);
        View parent = anchorView != null ? anchorView : activity().getWindow().getDecorView();
        window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        dismissing = true;
        try {
            window.dismiss();
        } finally {
            dismissing = false;
        }
    }

    private Activity activity() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
