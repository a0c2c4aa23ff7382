// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library.adapter.base.BaseQuickAdapter).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter that binds rows with convert, with an optional header view, an empty view
 * (shown while the data is empty) and a load-more footer. Listener positions are data positions.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int HEADER_VIEW = 0x111, LOADING_VIEW = 0x222, EMPTY_VIEW = 0x555;
    private static final int LOAD_READY = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private View headerView, emptyView;
    private RecyclerView recyclerView;
    private RequestLoadMoreListener loadMoreListener;
    private int loadState = LOAD_READY;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = mutable(data);
    }

    /** Keeps a caller's ArrayList (so later changes to it show); copies anything else. */
    private static <E> List<E> mutable(List<E> list) {
        // The library keeps any list it is given as is; this stub copies lists other than
        // ArrayList, so later changes to those lists do not show.
        if (list instanceof ArrayList) return list;
        return list == null ? new ArrayList<E>() : new ArrayList<E>(list);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows and re-arms load-more. */
    public void setNewData(List<T> newData) {
        data = mutable(newData);
        loadState = LOAD_READY;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        // Here and in remove, the library notifies only the inserted or removed range, so rows
        // animate; this stub refreshes the whole list.
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setHeaderView(View header) {
        headerView = header;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** Shows a footer once there are rows; binding it asks the listener for the next page. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadState = LOAD_READY;
        notifyDataSetChanged();
    }

    /** The next page arrived; the footer may ask again. */
    public void loadMoreComplete() {
        setLoadState(LOAD_READY);
    }

    /** No pages are left; the footer says so and asks no more. */
    public void loadMoreEnd() {
        setLoadState(LOAD_END);
    }

    /** The page failed; tapping the footer, or scrolling it back into view, asks again. */
    public void loadMoreFail() {
        setLoadState(LOAD_FAIL);
    }

    private void setLoadState(int state) {
        loadState = state;
        // A payload rebinds the same footer row instead of swapping in a new one.
        if (hasFooter()) notifyItemChanged(getItemCount() - 1, "load");
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean showsEmpty() {
        return emptyView != null && data.isEmpty();
    }

    private boolean hasFooter() {
        return loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // By default the library hides the header while the empty view shows, unless
        // header-and-empty is turned on; this stub shows both.
        return headerCount() + (showsEmpty() ? 1 : data.size()) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return HEADER_VIEW;
        if (showsEmpty()) return EMPTY_VIEW;
        int index = position - headerCount();
        return index < data.size() ? getDefItemViewType(index) : LOADING_VIEW;
    }

    /** View type of the data row at index. */
    int getDefItemViewType(int index) {
        return 0;
    }

    /** Layout inflated for a data row of viewType. */
    int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final K holder;
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            FrameLayout row = new FrameLayout(mContext);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = newHolder(row);
        } else if (viewType == LOADING_VIEW) {
            TextView footer = new TextView(mContext);
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = newHolder(footer);
            footer.setOnClickListener(v -> {
                if (loadState == LOAD_FAIL) setLoadState(LOAD_READY);
            });
        } else {
            holder = newHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
            // The library attaches this click handler only when an item listener is already set as
            // the holder is made; this stub always attaches it and reads the listener at click
            // time.
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition() - headerCount();
                if (position >= 0 && onItemClickListener != null) onItemClickListener.onItemClick(this, v, position);
            });
        }
        holder.adapter = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    private K newHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == EMPTY_VIEW) {
            // The single header or empty view moves into whichever row shows it.
            View view = type == HEADER_VIEW ? headerView : emptyView;
            ViewGroup row = (ViewGroup) holder.itemView;
            if (view.getParent() == row) return;
            row.removeAllViews();
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (type == LOADING_VIEW) {
            bindFooter(holder);
        } else {
            bindItem(holder, data.get(position - headerCount()));
        }
    }

    void bindItem(K holder, T item) {
        convert(holder, item);
    }

    private void bindFooter(K holder) {
        TextView footer = (TextView) holder.itemView;
        footer.setText(loadState == LOAD_END ? "没有更多数据了" : loadState == LOAD_FAIL ? "加载失败，点击重试" : "正在加载…");
        if (loadState != LOAD_READY) return;
        loadState = LOAD_LOADING;
        // Posted: the listener may change the data, which RecyclerView forbids during layout.
        View poster = recyclerView != null ? recyclerView : footer;
        poster.post(() -> {
            if (loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
        });
    }

    /** A failed footer that leaves the screen asks again when it comes back. */
    @Override
    public void onViewDetachedFromWindow(K holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == LOADING_VIEW && loadState == LOAD_FAIL) loadState = LOAD_READY;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) manager;
        final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                boolean full = type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW;
                // The library gives data rows one span, or the span from its own adapter lookup,
                // and ignores the manager's earlier lookup; this stub passes data rows to that
                // earlier lookup.
                return full ? grid.getSpanCount() : old.getSpanSize(position);
            }
        });
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition() - headerCount();
        if (position >= 0 && onItemChildClickListener != null) onItemChildClickListener.onItemChildClick(this, view, position);
    }
}
