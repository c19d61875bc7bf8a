/*
 * Adds pull-up-to-load-more alongside the pull-down refresh. dispatchTouchEvent records the Y of
 * each down and move. On release, if the finger rose by at least the touch slop, the content
 * cannot scroll further down and no load is running, it marks the layout as loading and calls the
 * listener. The owner must call setLoading(false) when the load ends, which clears the recorded
 * positions. Horizontal moves beyond the slop are kept from the refresh gesture.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garnevex.wallet.util.Logger;

/**
 * 支持向上拉出更多的刷新View
 * 只支持一个子控件
 */
public class LoadMoreSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private OnLoadListener loadListener;
    private int downY;
    private int moveY;
    private boolean loading = false;
    private View contentView;
    private float downX;

    public LoadMoreSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public LoadMoreSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This method runs before super, so positions are tracked for every event reaching this
        // layout. The load check happens on ACTION_UP, and the event is still passed on.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting both values to the down point means a tap with no move gives a drag of 0
                // and never triggers a load.
                moveY = downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (shouldTriggerLoad()) {
                    triggerLoad();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is the same horizontal check as in the dedicated horizontal layout:
                // sideways travel past the slop stops interception.
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                //如果横向滑动
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * While a load is running, further pulls are ignored until setLoading(false) is called.
     */
    private boolean shouldTriggerLoad() {
        if (!loading) {
            return isDraggedEnough() && !canChildScrollDown();
        }
        return false;
    }

    /**
     * Takes the first child that is not an ImageView, which skips SwipeRefreshLayout's circular
     * progress indicator. The result is cached in contentView.
     */
    private void findContentView() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (!(view instanceof ImageView)) {
                    contentView = view;
                    break;
                }
            }
        }
    }

    public boolean canChildScrollDown() {
        if (contentView == null) {
            findContentView();
        }
        // If no content view is found, the result stays true, so no load is triggered.
        boolean result = true;
        if (contentView != null) {
            // Before API 14, a list can scroll down when its last visible position is before its
            // last item, or when its last row's bottom lies below the height minus the bottom
            // padding. From API 14 on, canScrollVertically with 1 asks about moving toward the
            // end.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (contentView instanceof AbsListView) {
                    final AbsListView absListView = ((AbsListView) contentView);
                    result = absListView.getChildCount() > 0
                            && (absListView.getLastVisiblePosition() < absListView.getCount() - 1
                            || absListView.getChildAt(absListView.getChildCount() - 1).getBottom()
                            > absListView.getHeight() - absListView.getPaddingBottom());
                } else {
                    result = contentView.getScrollY() > 0;
                }
            } else {
                result = ViewCompat.canScrollVertically(contentView, 1);
            }
        }
        return result;
    }

    private boolean isDraggedEnough() {
        // Moving the finger up lowers Y. A down at 800 and a move to 770 give 30, which passes
        // when the slop is at most 30.
        return downY - moveY >= touchSlop;
    }

    private void triggerLoad() {
        Logger.debug("AllswipeRefreshLayout", "load data!!");
        if (loadListener != null) {
            // Loading is set before the listener runs, so a listener that finishes at once and
            // calls setLoading(false) leaves the layout ready for the next pull.
            setLoading(true);
            loadListener.onLoad();
        }

    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            Logger.debug("AllswipeRefreshLayout", "load!!");
        } else {
            Logger.debug("AllswipeRefreshLayout", "stop load!!");
            // Zeroing both positions keeps the drag at 0 until the next down event.
            moveY = downY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
