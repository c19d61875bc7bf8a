// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.ViewfinderView, with the
// setUpText the code's patched library had: draws the scan frame and the hint text above it.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String upText;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * density);
		framePaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The hint shown above the scan frame. */
	public void setUpText(String text) {
		upText = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(0x60000000);
		// A fixed centred square, 5/8 of the shorter side, not the library's frame sized from the
		// camera preview: 800×1200 gives side 500, left 150, top 350.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, framePaint);
		if (upText != null) {
			canvas.drawText(upText, width / 2f, top - textPaint.getTextSize(), textPaint);
		}
	}
}
