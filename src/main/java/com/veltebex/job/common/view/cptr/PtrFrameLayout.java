package com.veltebex.job.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener;

/**
 * Pull to refresh around one content view (its only child in the layout). Pulling the content
 * down past the header's height, when the handler allows it, starts a refresh: the header stays
 * shown and onRefreshBegin is called until refreshComplete(). When the content is a RecyclerView
 * with a LinearLayoutManager and load more is enabled, reaching its last item calls loadMore()
 * once, until loadMoreComplete().
 */
public class PtrFrameLayout extends FrameLayout {
    private final int mTouchSlop;
    private View mHeader;
    private View mContent;
    private PtrDefaultHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private int mOffset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void setHeaderView(View header) {
        mHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lets the header show the state: refreshing, or whether releasing now would refresh.
     */
    protected void onPositionChange(boolean refreshing, boolean overHeader) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) mContent = getChildAt(i);
        }
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore(recyclerView);
                }
            });
        }
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (mLoadMoreEnable && !mLoadingMore && !mRefreshing && mOnLoadMoreListener != null
                && lm instanceof LinearLayoutManager && lm.getItemCount() > 0
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
            mLoadingMore = true;
            mOnLoadMoreListener.loadMore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = mRefreshing && mHeader != null ? mHeader.getMeasuredHeight() : mOffset;
        if (mHeader != null) {
            mHeader.layout(0, offset - mHeader.getMeasuredHeight(), right - left, offset);
        }
        if (mContent != null) {
            mContent.layout(0, offset, mContent.getMeasuredWidth(), offset + mContent.getMeasuredHeight());
        }
    }

    private boolean tryStartDrag(float y) {
        if (!mDragging && !mRefreshing && mPtrHandler != null && mContent != null
                && y - mDownY > mTouchSlop && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
            mDragging = true;
        }
        return mDragging;
    }

    private void updateOffset(float y) {
        mOffset = Math.max(0, (int) ((y - mDownY - mTouchSlop) / 2));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            tryStartDrag(ev.getY());
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tryStartDrag(ev.getY())) {
                    updateOffset(ev.getY());
                    onPositionChange(false, mOffset >= headerHeight());
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    updateOffset(ev.getY());
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= headerHeight();
                    mOffset = 0;
                    if (release) {
                        startRefresh();
                    } else {
                        requestLayout();
                    }
                }
                break;
        }
        return true;
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private void startRefresh() {
        mRefreshing = true;
        onPositionChange(true, true);
        requestLayout();
        if (mPtrHandler != null) mPtrHandler.onRefreshBegin(this);
    }

    /**
     * Shows the header and starts a refresh as a pull would, whatever checkCanDoRefresh says.
     */
    public void autoRefresh() {
        if (!mRefreshing) startRefresh();
    }

    public void refreshComplete() {
        mRefreshing = false;
        mOffset = 0;
        onPositionChange(false, false);
        requestLayout();
    }

    /**
     * Ends a load more; false also turns load more off.
     */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        if (!hasMore) mLoadMoreEnable = false;
    }

    public boolean getLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public PtrDefaultHandler getPtrHandler() {
        return mPtrHandler;
    }

    public void setPtrHandler(PtrDefaultHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }
}
