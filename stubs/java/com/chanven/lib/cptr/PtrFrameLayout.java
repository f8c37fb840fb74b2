// Stand-in for chanven CommonPullToRefresh (com.chanven.lib.cptr): a FrameLayout whose content is
// pulled down past a header to refresh, and whose RecyclerView content asks for more at its end.
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

public class PtrFrameLayout extends FrameLayout {

    private final TextView header;
    private final TextView footer;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean keepHeaderWhenRefresh;
    private boolean loadMoreEnable;
    private boolean autoLoadMoreEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;
    private int offset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // The header here is a plain TextView fixed at 60 dp; the library instead measures the
        // header view it is given and uses that height.
        headerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        footer.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        setOffset(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int state) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(1) && autoLoadMoreEnable) {
                        loadMore();
                    }
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (rv.canScrollVertically(-1) && !rv.canScrollVertically(1) && autoLoadMoreEnable) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (content == null || refreshing) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - downY;
                if (!pulling && dy > touchSlop && ptrHandler != null
                        && ptrHandler.checkCanDoRefresh(this, content, header)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // Content follows the finger at half the drag distance, a fixed resistance of
                    // 2; the library's resistance can be set and defaults to 1.7.
                    setOffset(Math.max(0, (int) (dy / 2)));
                    header.setText((offset >= headerHeight ? "释放立即刷新" : "下拉刷新") + lastUpdateText());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Release refreshes once the offset reaches the full header height; the
                    // library's default threshold is 1.2 times the header height.
                    if (offset >= headerHeight) {
                        startRefresh();
                    } else {
                        // Offsets jump straight to their target here, whereas the library scrolls
                        // the content back with an animation.
                        setOffset(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /** Extra header line; PtrClassicFrameLayout shows the last update time. */
    String lastUpdateText() {
        return "";
    }

    private void setOffset(int offset) {
        this.offset = offset;
        if (content == null) {
            return;
        }
        content.setTranslationY(offset);
        header.setTranslationY(offset - headerHeight);
    }

    private void startRefresh() {
        refreshing = true;
        setOffset(keepHeaderWhenRefresh ? headerHeight : 0);
        header.setText("正在刷新...");
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void autoRefresh() {
        if (!refreshing) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        header.setText("刷新完成");
        setOffset(0);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        keepHeaderWhenRefresh = keepOrNot;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        autoLoadMoreEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (content instanceof RecyclerView && ((RecyclerView) content).getAdapter() instanceof RecyclerAdapterWithHF) {
            RecyclerAdapterWithHF adapter = (RecyclerAdapterWithHF) ((RecyclerView) content).getAdapter();
            if (enable) {
                footer.setText(autoLoadMoreEnable ? "上拉加载更多" : "点击加载更多");
                adapter.addFooter(footer);
            } else {
                adapter.removeFooter(footer);
            }
        }
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = hasMore;
        footer.setText(hasMore ? (autoLoadMoreEnable ? "上拉加载更多" : "点击加载更多") : "没有更多了");
    }

    private void loadMore() {
        if (loadMoreEnable && !loadingMore && !refreshing && onLoadMoreListener != null) {
            loadingMore = true;
            footer.setText("正在加载...");
            onLoadMoreListener.loadMore();
        }
    }
}
