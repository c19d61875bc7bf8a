// Stand-in for a ViewPagerIndicator fork's TabLineIndicator (the fork is not served): the tab strip
// of TabPageIndicator (one TextView tab per page of the ViewPager, titled by the adapter's getPageTitle; a tap
// selects the page; page changes reach the listener given to setOnPageChangeListener), with the
// current page's tab drawn in the line colour and a line of that colour under it, the other tabs in
// the default text colour.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TabLineIndicator extends TabPageIndicator {
	private final Paint linePaint = new Paint();
	private int color = Color.BLACK;
	private int defaultTextColor = Color.GRAY;
	private int lineWidth;
	private int selected;
	private int scrollPosition;
	private float scrollOffset;

	public TabLineIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineWidth = (int) (2 * getResources().getDisplayMetrics().density);
	}

	/** The line colour, also the current tab's text colour, e.g. "#fdc607". */
	public void setColor(String color) {
		this.color = Color.parseColor(color);
		select(selected);
	}

	/** The other tabs' text colour, e.g. "#ffffff". */
	public void setDefaultTextColor(String color) {
		this.defaultTextColor = Color.parseColor(color);
		select(selected);
	}

	/** The line's thickness in pixels. */
	public void setLineWidth(int width) {
		this.lineWidth = width;
		invalidate();
	}

	@Override
	protected void select(int position) {
		super.select(position);
		selected = position;
		scrollPosition = position;
		scrollOffset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? color : defaultTextColor);
		}
		invalidate();
	}

	@Override
	protected void scrolled(int position, float offset) {
		scrollPosition = position;
		scrollOffset = offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0 || scrollPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(scrollPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
			View next = getChildAt(scrollPosition + 1);
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		linePaint.setColor(color);
		canvas.drawRect(left, getHeight() - lineWidth, right, getHeight(), linePaint);
	}
}
