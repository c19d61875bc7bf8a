// Stand-in for a ViewPagerIndicator fork's TabPageIndicator (the fork is not served): one TextView
// tab per page of the ViewPager, titled by the adapter's getPageTitle and styled by the adapter when
// it implements TabDecorator; a tap selects the page, the current page's tab is selected, and page
// changes reach the listener given to setOnPageChangeListener.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout {
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	/** Whether the adapter styles its own tabs (implements TabDecorator); if not, the current tab's text is highlighted. */
	private boolean styled;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			scrolled(position, positionOffset);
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

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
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
		styled = adapter instanceof TabDecorator;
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
					setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			if (adapter instanceof TabDecorator) {
				((TabDecorator) adapter).decorateTab(i, tab);
			}
		}
		select(view.getCurrentItem());
	}

	/** Receives the pager's page changes (the indicator holds the pager's own listener). */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (pager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		pager.setCurrentItem(item);
		select(item);
	}

	/** Marks the current page's tab selected (a subclass may style the tabs further). */
	protected void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			if (!styled) {
				((TextView) getChildAt(i)).setTextColor(i == position ? 0xFFF39800 : 0xFF333333);
			}
		}
	}

	/** The pager has scrolled this far past the page (for a subclass that draws the motion). */
	protected void scrolled(int position, float offset) {
	}
}
