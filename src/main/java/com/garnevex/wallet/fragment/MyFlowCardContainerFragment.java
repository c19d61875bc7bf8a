/*
 * Shows two tabs of flow cards in a ViewPager: MyFlowCardFragment for held cards and
 * MyListedFlowCardFragment(0) for cards in transfer. The constructor builds both pages once.
 * onCreateView inflates the layout and runs initViews, which attaches TabPagerAdapter and the
 * TabPageIndicator. The adapter doubles as the indicator's TabDecorator and gives the two ends
 * left and right backgrounds. Page-change events reach this fragment's listener methods, which do
 * nothing.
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
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TabDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的流量卡
 * 
 */
public class MyFlowCardContainerFragment extends ViewFragment implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private TabPageIndicator tabIndicator;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Pages are built once and the adapter hands back these same instances, so their order must
	 * match TabIndex.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>(2);

	public MyFlowCardContainerFragment() {
		pageName = "我的流量卡-框架";
		// Index 0 is the held-cards tab and index 1 the in-transfer tab, as getPageTitle and a()
		// label them.
		pages.add(new MyFlowCardFragment());
		pages.add(new MyListedFlowCardFragment(0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without being attached to container, and initViews runs on it
		// before it is returned.
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
		// Child fragment manager, because the pages live inside this fragment rather than in the
		// activity.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(pager);
		// The listener is set on the indicator after setViewPager, because the indicator has taken
		// the pager's own listener slot.
		tabIndicator.setOnPageChangeListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mybooks;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Tab positions used for titles and backgrounds; keep them in step with the order of pages.
	 */
	private interface TabIndex {
		int HOLD = 0;
		int TRANSFER = 1;
	}

	/**
	 * Positions map straight into pages, and titles follow TabIndex. getItem hands back the stored
	 * instances rather than creating new ones.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter implements TabDecorator {

		public TabPagerAdapter(FragmentManager fm) {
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

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;
			switch (position) {
			case TabIndex.HOLD:
				title = "持有";
				break;
			case TabIndex.TRANSFER:
				title = "转让中";
				break;
			default:
				// Positions past TRANSFER fall back to the default title.
				title = super.getPageTitle(position);
				break;
			}
			return title;
		}

		/**
		 * Styles each tab label with centred text, a colour selector, and a left or right
		 * background for the two ends. A null view is ignored, and other positions keep their
		 * background.
		 */
		@Override
		public void decorateTab(int position, TextView tabView) {
			if (tabView != null) {
				tabView.setGravity(Gravity.CENTER);
				// Any exception while reading the colour list is caught and ignored, so the tab
				// keeps its current text colour.
				try {
					// tab文字颜色设定
					ColorStateList colorStateList = getResources().getColorStateList(R.color.selector_history_tab_color);
					if (colorStateList != null)
						tabView.setTextColor(colorStateList);
				} catch (Exception e) {
				}
				switch (position) {
				case TabIndex.HOLD:
					tabView.setBackgroundResource(R.drawable.selector_history_tab_left);
					break;
				case TabIndex.TRANSFER:
					tabView.setBackgroundResource(R.drawable.selector_history_tab_right);
					break;
				default:
					break;
				}
			}
		}
	}
}
