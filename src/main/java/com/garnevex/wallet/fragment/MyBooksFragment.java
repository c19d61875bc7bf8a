/*
 * Two-tab screen for coin income and coin expense lists. The constructor creates both
 * CoinBookListFragment pages. initViews hands them to a FragmentPagerAdapter backed by the child
 * fragment manager and binds a TabPageIndicator to the pager. The adapter supplies the tab titles
 * and decorates each tab's text view by position. onPageSelected records a tracking event per tab.
 * TabIndex keeps the positions the same across titles, decoration and tracking.
 */
package com.garnevex.wallet.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two CoinBookListFragment pages in a ViewPager with a tab indicator.
 */
public class MyBooksFragment extends ViewFragment implements
		ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private com.viewpagerindicator.TabPageIndicator tabIndicator;
	private FragmentPagerAdapter pagerAdapter;

	/**
	 * Fixed order: position 0 (TAB_INCOME) holds the page built with 1, and position 1
	 * (TAB_EXPENSE) holds the page built with 2.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>(2);

	public MyBooksFragment() {
		super();
		this.pageName = "星币账本-框架";
		pages.add(new CoinBookListFragment(1));
		pages.add(new CoinBookListFragment(2));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabIndicator = (com.viewpagerindicator.TabPageIndicator) view
				.findViewById(R.id.titles);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		pagerAdapter = new MyBooksPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(pager);
		// Registered on the indicator, which receives page changes from the pager it is bound to,
		// so onPageSelected still fires when the page changes.
		tabIndicator.setOnPageChangeListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mybooks;
	}

	class MyBooksPagerAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.TabDecorator {

		public MyBooksPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		public CharSequence getPageTitle(int position) {
			CharSequence title;
			// Titles come from TabIndex positions; any other position falls back to the base
			// adapter's title.
			switch (position) {
			case TabIndex.TAB_INCOME:
				title = "星币收入";
				break;
			case TabIndex.TAB_EXPENSE:
				title = "星币支出";
				break;
			default:
				title = super.getPageTitle(position);
				break;
			}
			return title;
		}

		@Override
		public void decorateTab(int position, TextView textView) {
			if (textView == null) {
				return;
			}
			textView.setGravity(Gravity.CENTER);
			// If the colour state list cannot be loaded, the exception is swallowed and the tab
			// keeps its default text colour.
			try {
				ColorStateList csl = getResources().getColorStateList(
						R.color.selector_history_tab_color);
				if (csl != null) {
					textView.setTextColor(csl);
				}
			} catch (Exception e) {

			}
			// The left and right backgrounds make the two tabs read as one segmented control.
			switch (position) {
			case TabIndex.TAB_INCOME:
				textView.setBackgroundResource(R.drawable.selector_history_tab_left);
				break;
			case TabIndex.TAB_EXPENSE:
				textView.setBackgroundResource(R.drawable.selector_history_tab_right);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each tab sends its own event id to the tracker, with an empty extra string; other
		// positions record nothing.
		if (position == TabIndex.TAB_INCOME)
		{
			lifecycleTracker.recordEvent(getActivity(), 8,"");
		}else if(position == TabIndex.TAB_EXPENSE)
		{
			lifecycleTracker.recordEvent(getActivity(), 9,"");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Tab positions shared by getPageTitle, decorateTab and onPageSelected.
	 */
	private interface TabIndex {
		public final static int TAB_INCOME = 0;
		public final static int TAB_EXPENSE = 1;
	}
}
