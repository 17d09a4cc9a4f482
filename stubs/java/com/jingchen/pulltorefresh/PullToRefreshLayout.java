// Stand-in for the jingchen PullToRefreshLayout: wraps one list (content_view); a pull down at its top
// refreshes, a pull up at its end or a scroll that stops at the last row loads more.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private View content;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up, 0 none

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The library takes its children by position, as a header, the pullable view and a footer;
        // this stub takes the first AbsListView child, or else the first child, and adds no header
        // or footer.
        for (int i = 0; i < getChildCount() && content == null; i++) {
            if (getChildAt(i) instanceof AbsListView) {
                content = getChildAt(i);
            }
        }
        if (content == null) {
            content = getChildAt(0);
            return;
        }
        ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && listener != null && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    listener.onLoadMore(PullToRefreshLayout.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh: the list slides back up. The result has no header to show it here. */
    public void refreshFinish(int refreshResult) {
        content.animate().translationY(0);
    }

    /** Ends a load-more: the list slides back down. The result has no footer to show it here. */
    public void loadmoreFinish(int refreshResult) {
        content.animate().translationY(0);
    }

    private boolean startPull(float dy) {
        if (pull == 0 && dy > touchSlop && !content.canScrollVertically(-1)) {
            pull = 1;
        } else if (pull == 0 && dy < -touchSlop && !content.canScrollVertically(1)) {
            pull = -1;
        }
        return pull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            return startPull(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (content != null && startPull(dy)) {
                    content.setTranslationY(pull > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private void release() {
        if (content == null || pull == 0) {
            return;
        }
        float offset = content.getTranslationY();
        int direction = pull;
        pull = 0;
        if (direction > 0 && offset >= triggerDistance) {
            content.setTranslationY(triggerDistance);
            if (listener != null) {
                listener.onRefresh(this);
            }
            return;
        }
        // A pull up snaps the list back before onLoadMore is called here, unlike the library,
        // which holds it raised over a loading footer until loadmoreFinish.
        content.animate().translationY(0);
        if (direction < 0 && -offset >= triggerDistance && listener != null) {
            listener.onLoadMore(this);
        }
    }
}
