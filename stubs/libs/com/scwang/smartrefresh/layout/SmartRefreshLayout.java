// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Pulling down at its top refreshes; pulling up at its end, or a wrapped
 * RecyclerView scrolling to its end (auto load-more), loads more, until finished with no more
 * data. Draws no header or footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableRefresh = true, enableLoadMore = true, enableAutoLoadMore = true;
    private boolean disableContentWhenLoading, noMoreData, refreshing, loading, pulled;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY;
    private final int pullDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    public void setEnableNestedScroll(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * The refresh ends at once in this stub, while the library first closes its header with an
     * animation.
     */
    @Override
    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * The success flag is ignored in this stub, while the library uses it to show the finished
     * state in its header.
     */
    @Override
    public void finishRefresh(boolean success) {
        refreshing = false;
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    /**
     * The success flag is ignored in this stub, as it is in finishRefresh(boolean).
     */
    @Override
    public void finishLoadMore(boolean success) {
        loading = false;
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /** Calls the load-more listener unless load-more is off, already loading or out of data. */
    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || loading || onLoadMoreListener == null) return false;
        loading = true;
        onLoadMoreListener.onLoadMore(this);
        return true;
    }

    /** A refresh starts again from the first page, so load-more is re-armed. */
    private void refresh() {
        if (!enableRefresh || refreshing || onRefreshListener == null) return;
        refreshing = true;
        noMoreData = false;
        onRefreshListener.onRefresh(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof RecyclerView)) return;
        ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && enableAutoLoadMore && !recyclerView.canScrollVertically(1)) recyclerView.post(SmartRefreshLayout.this::autoLoadMore);
            }
        });
    }

    /** Watches every touch (a scrolling child may forbid intercepting) for a pull past the content's ends. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (disableContentWhenLoading && (loading || refreshing)) return true;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulled = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && !pulled) {
            float dy = event.getY() - downY;
            if (dy > pullDistance && !content.canScrollVertically(-1)) {
                pulled = true;
                refresh();
            } else if (dy < -pullDistance && !content.canScrollVertically(1)) {
                pulled = true;
                autoLoadMore();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
