/*
 * Draws its text turned 45 degrees clockwise on the canvas, while measurement and layout stay
 * those of a plain TextView.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜斜的textview
 */
public class RotateTextView extends TextView {
    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot uses integer division, so a 90x30 view rotates around (30, 10). The rotation
        // must come before super.onDraw so the text is drawn on the turned canvas.
        canvas.rotate(45, getMeasuredWidth() / 3, getMeasuredHeight() / 3);

        super.onDraw(canvas);
    }
}
