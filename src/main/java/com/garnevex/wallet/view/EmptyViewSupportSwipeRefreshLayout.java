/*
 * Decides whether pull-to-refresh must wait because the content can still scroll up, for content
 * wrapped in a FrameLayout or LinearLayout, such as a list placed beside an empty view. It tests
 * the wrapper's first child rather than the wrapper. Any other direct child falls back to the
 * default check.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class EmptyViewSupportSwipeRefreshLayout extends SwipeRefreshLayout {

    public EmptyViewSupportSwipeRefreshLayout(Context context) {
        super(context);
    }

    public EmptyViewSupportSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean canChildScrollUp() {
        boolean result = true;
        View child = getChildAt(0);
        if (child instanceof FrameLayout) {
            View sv = ((FrameLayout) child).getChildAt(0);
            // Before API 14, a list counts as scrolled when its first visible position is past 0
            // or its top row sits above the top padding, for example a top of -5 with padding 0.
            // Other views use scrollY. From API 14 on, canScrollVertically with -1 asks whether
            // the view can still move toward its top.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (sv instanceof AbsListView) {
                    final AbsListView absListView = ((AbsListView) sv);
                    result = absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
                } else {
                    result = sv.getScrollY() > 0;
                }
            } else {
                result = ViewCompat.canScrollVertically(sv, -1);
            }
        } else if (child instanceof LinearLayout) {
            // This is the same test as the FrameLayout branch, applied to the first child of a
            // LinearLayout.
            View sv = ((LinearLayout) child).getChildAt(0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (sv instanceof AbsListView) {
                    final AbsListView absListView = ((AbsListView) sv);
                    result = absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
                } else {
                    result = sv.getScrollY() > 0;
                }
            } else {
                result = ViewCompat.canScrollVertically(sv, -1);
            }
        } else {
            // For any other kind of child, SwipeRefreshLayout's own check applies.
            result = super.canChildScrollUp();
        }
        return result;
    }
}
