/*
 * Wraps a ListView in a FrameLayout and lays a separate header view over the list's top edge. A
 * WrapperAdapter turns each data row into a vertical pair of group header and item, showing the
 * header only on a group's first row. The scroll listener calls updateHeader to fetch the floating
 * header for the first visible row, push it up as the next group arrives and fire the
 * header-change and offset listeners. The same listener reports reaching the end of the list once
 * per row count. setAdapter resets the floating header and the load-more state.
 */
package com.dg11185.ui.stickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 带悬停分组头的列表：每组第一行的上方显示该组的头部（StickyListHeadersAdapter.getHeaderView），
 * 滚动时当前组的头部悬停在列表顶部；滚动到底部时通知 OnLoadingMoreLinstener 加载更多。
 * 点击回调中的 position 为数据位置。
 */
public class StickyListHeadersListView extends FrameLayout {

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    public interface OnLoadingMoreLinstener {
        void OnLoadingMore();
    }

    /**
     * The inner list does the actual scrolling; the floating header is added after it, so the
     * header is drawn on top.
     */
    private final ListView mList;
    private StickyListHeadersAdapter mAdapter;
    private WrapperAdapter mWrapper;
    private View mHeader;
    /**
     * Group id of the floating header; Long.MIN_VALUE means none is shown yet.
     */
    private long mHeaderId = Long.MIN_VALUE;
    /**
     * Adapter position the floating header was last built for; -1 means none.
     */
    private int mHeaderPosition = -1;
    private boolean mAreHeadersSticky = true;
    private boolean mDrawingListUnderStickyHeader = true;
    /**
     * Row count at the last load-more call; -1 means there has been none since the adapter was
     * set.
     */
    private int mLoadingMoreAt = -1;
    private OnStickyHeaderChangedListener mHeaderChangedListener;
    private OnStickyHeaderOffsetChangedListener mHeaderOffsetListener;
    private OnLoadingMoreLinstener mLoadingMoreListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader(firstVisibleItem);
                // 最后一行可见时加载更多，同一个行数只通知一次
                if (mLoadingMoreListener != null && mAdapter != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount && mLoadingMoreAt != totalItemCount) {
                    mLoadingMoreAt = totalItemCount;
                    mLoadingMoreListener.OnLoadingMore();
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        mLoadingMoreAt = -1;
        // A new adapter may produce a different header view, so the floating header is dropped and
        // rebuilt on the next scroll.
        if (mHeader != null) {
            removeView(mHeader);
            mHeader = null;
        }
        mHeaderId = Long.MIN_VALUE;
        mHeaderPosition = -1;
        // A null adapter clears the list as well.
        mWrapper = adapter == null ? null : new WrapperAdapter(adapter);
        mList.setAdapter(mWrapper);
    }

    public StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getWrappedList() {
        return mList;
    }

    public void setDividerHeight(int height) {
        mList.setDividerHeight(height);
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // The wrapper adds no rows of its own, so the positions passed here are data positions;
        // footer views come after the last one.
        mList.setOnItemClickListener(listener);
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        mHeaderChangedListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        mHeaderOffsetListener = listener;
    }

    public void setLoadingMoreListener(OnLoadingMoreLinstener listener) {
        mLoadingMoreListener = listener;
    }

    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        // This only hides the header; it shows again on the next scroll after stickiness is turned
        // back on.
        if (!areHeadersSticky && mHeader != null) {
            mHeader.setVisibility(GONE);
        }
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mList.addFooterView(v, data, isSelectable);
    }

    public void removeFooterView(View v) {
        if (v != null) {
            mList.removeFooterView(v);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports the inner list's scroll state, since the frame itself never scrolls.
        return mList.canScrollVertically(direction);
    }

    /** 把第一个可见行所在组的头部放到列表顶部 */
    private void updateHeader(int firstVisibleItem) {
        // No floating header is shown when stickiness is off, there is no data, or the first
        // visible row lies past the data, such as a footer.
        if (!mAreHeadersSticky || mAdapter == null || mAdapter.getCount() == 0
                || firstVisibleItem >= mAdapter.getCount()) {
            if (mHeader != null) {
                mHeader.setVisibility(GONE);
            }
            return;
        }
        long headerId = mAdapter.getHeaderId(firstVisibleItem);
        // The header view is rebuilt whenever the first visible row changes, and the current one
        // is passed in so the adapter can reuse it.
        if (mHeader == null || headerId != mHeaderId || firstVisibleItem != mHeaderPosition) {
            View header = mAdapter.getHeaderView(firstVisibleItem, mHeader, this);
            // If the adapter returns a different view, it replaces the old one in the frame.
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                mHeader = header;
                addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // The change listener fires only when the group changes, not when a new row of the
            // same group moves to the top.
            if (headerId != mHeaderId && mHeaderChangedListener != null) {
                mHeaderChangedListener.onStickyHeaderChanged(this, mHeader, firstVisibleItem, headerId);
            }
            mHeaderId = headerId;
            mHeaderPosition = firstVisibleItem;
        }
        mHeader.setVisibility(VISIBLE);
        // 下一组的头部顶上来时把悬停的头部推上去
        int offset = 0;
        // Child 1 is the second visible row; if it starts a new group and its top is above the
        // header's bottom, the header slides up by the overlap. Example: header height 60 and next
        // top 40 give an offset of -20.
        View next = mList.getChildAt(1);
        if (next != null && firstVisibleItem + 1 < mAdapter.getCount()
                && mAdapter.getHeaderId(firstVisibleItem + 1) != headerId && next.getTop() < mHeader.getHeight()) {
            offset = next.getTop() - mHeader.getHeight();
        }
        // The translation and the offset listener are only touched when the offset changes.
        if (mHeader.getTranslationY() != offset) {
            mHeader.setTranslationY(offset);
            if (mHeaderOffsetListener != null) {
                mHeaderOffsetListener.onStickyHeaderOffsetChanged(this, mHeader, offset);
            }
        }
        // When the list should not run under the header, its top padding equals the header height.
        mList.setPadding(0, mDrawingListUnderStickyHeader ? 0 : mHeader.getHeight(), 0, 0);
    }

    /** 在每组第一行上方加上该组头部的适配器 */
    private class WrapperAdapter extends BaseAdapter {

        /**
         * The caller's adapter; counts, ids, types and enabled state pass through unchanged, so
         * positions stay aligned with the data.
         */
        private final StickyListHeadersAdapter delegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
            // Forwards data changes so the inner ListView refreshes when the caller's adapter
            // notifies.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row is a LinearLayout, but the delegate's type is still forwarded so that a
            // recycled row holds an item view of the right type for reuse.
            return delegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout wrapper;
            View oldItem = null;
            View oldHeader = null;
            // The tag marks wrappers made by this adapter; their two children are handed back to
            // the delegate for reuse.
            if (convertView instanceof LinearLayout && convertView.getTag() == this) {
                wrapper = (LinearLayout) convertView;
                oldHeader = wrapper.getChildAt(0);
                oldItem = wrapper.getChildAt(1);
                // Children are removed so the views the delegate returns can be added back in
                // order.
                wrapper.removeAllViews();
            } else {
                wrapper = new LinearLayout(parent.getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.setTag(this);
            }
            View header = delegate.getHeaderView(position, oldHeader, wrapper);
            // The header is shown only where the group id changes: ids 1, 1, 2 show it at
            // positions 0 and 2.
            boolean first = position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
            header.setVisibility(first ? VISIBLE : GONE);
            wrapper.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            View item = delegate.getView(position, oldItem, wrapper);
            wrapper.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return wrapper;
        }
    }
}
