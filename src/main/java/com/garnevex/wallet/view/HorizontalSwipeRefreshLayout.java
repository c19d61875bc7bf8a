/*
 * Keeps the refresh layout from taking a gesture once the finger has moved sideways by more than
 * the touch slop from where it went down. This lets horizontal swipes in the child work without
 * starting pull-to-refresh.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 为了处理左右滑动和下拉刷新的冲突
 * 横向滑动中断刷新事件
 */
public class HorizontalSwipeRefreshLayout extends SwipeRefreshLayout{

    private int touchSlop;
    private float downX;

    public HorizontalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = MotionEvent.obtain(ev).getX();
            break;
        case MotionEvent.ACTION_MOVE:
            //如果横向滑动
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                // Returning false skips the parent's interception for this event. With a slop of
                // 16 and 20 pixels of horizontal travel, every later move in the gesture also
                // returns false.
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
