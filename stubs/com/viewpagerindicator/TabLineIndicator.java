// Stand-in for a ViewPagerIndicator fork's TabLineIndicator (the fork is not served): one TextView
// tab per page of the ViewPager, titled by the adapter's getPageTitle; the current page's tab is
// drawn in the line colour with a line of that colour under it, the other tabs in the default
// text colour; a tap selects the page and page changes reach the listener given to
// setOnPageChangeListener.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLineIndicator extends LinearLayout {
	private final Paint linePaint = new Paint();
	private int color = Color.BLACK;
	private int defaultTextColor = Color.GRAY;
	private int lineWidth;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int selected;
	private int scrollPosition;
	private float scrollOffset;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			scrollPosition = position;
			scrollOffset = positionOffset;
			invalidate();
			if (listener != null) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
			if (listener != null) {
				listener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	};

	public TabLineIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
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

	/** Makes the tabs for the pager's adapter (which must be set) and follows its page changes. */
	public void setViewPager(ViewPager view) {
		if (pager == view) {
			return;
		}
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (pager != null) {
			pager.setOnPageChangeListener(null);
		}
		pager = view;
		view.setOnPageChangeListener(pageListener);
		removeAllViews();
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
					select(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		select(view.getCurrentItem());
	}

	/** Receives the pager's page changes (the indicator holds the pager's own listener). */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void select(int position) {
		selected = position;
		scrollPosition = position;
		scrollOffset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? color : defaultTextColor);
		}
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
