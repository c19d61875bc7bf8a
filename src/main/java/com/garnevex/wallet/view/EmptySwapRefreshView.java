/*
 * Relative layout that consumes every touch reaching it, so taps on empty space never reach the
 * views beneath or the parent's touch handling.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 空的交换刷新View（终止向上传递事件）
 */
public class EmptySwapRefreshView extends RelativeLayout {

    public EmptySwapRefreshView(Context context) {
        super(context);
    }

    public EmptySwapRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptySwapRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, including down, move and up, whatever its
        // position or action.
        return true;
    }
}
