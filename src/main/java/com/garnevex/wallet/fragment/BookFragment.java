/*
 * Hosts two CoinHistoryFragment pages, built with types 1 and 2, inside a ViewPager whose tab
 * strip is a TabPageIndicator. The fragments list is filled once in the constructor, and
 * BookTabAdapter reads it for both count and items, so the pager shows those same two instances.
 * TabConstants maps positions 0 and 1 to the income and expense titles and tab backgrounds. Page
 * selections reach onPageSelected through the indicator, which records one tracking event per tab.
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

public class BookFragment extends ViewFragment
implements ViewPager.OnPageChangeListener{

	private ViewPager pager;
	private com.viewpagerindicator.TabPageIndicator titleIndicator;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Fixed at two entries by the constructor; a fragment's index in this list is its tab position
	 * as used by TabConstants.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(2);
	
	public BookFragment(){
		super();
		pageName = "碎片账本-框架";
		fragments.add(new CoinHistoryFragment(1));
		fragments.add(new CoinHistoryFragment(2));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		initViews(v);
		return v;
	}

	@Override
	protected void initViews(View v) {
		pager = (ViewPager) v.findViewById(R.id.pager);
		titleIndicator = (com.viewpagerindicator.TabPageIndicator) v.findViewById(R.id.titles);
		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		pagerAdapter = new BookTabAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		// The indicator builds its tabs from the pager's adapter, so the adapter has to be set on
		// the pager first.
		titleIndicator.setViewPager(pager);
		// The listener goes on the indicator, not the pager, because the indicator takes over the
		// pager's page-change callback and forwards it here.
		titleIndicator.setOnPageChangeListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mybooks;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 record an event; any other position records nothing.
		if(position==0){
			lifecycleTracker.recordEvent(getActivity(), 8, "");
		}else if(position==1){
			lifecycleTracker.recordEvent(getActivity(), 9, "");
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	class BookTabAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.TabDecorator{
		public BookTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence pageTitle = null;
			switch(position){
				case TabConstants.INCOME:
					pageTitle = "星币收入";
					break;			
				case TabConstants.EXPENSE:
					pageTitle = "星币支出";
					break;
				default:
					// Positions outside the two constants fall back to the base adapter's title,
					// which PagerAdapter leaves null.
					pageTitle = super.getPageTitle(position);
			}
			return pageTitle;
		}

		@Override
		public void decorateTab(int position, TextView tabTextView) {
			if(tabTextView!=null){
				tabTextView.setGravity(Gravity.CENTER);
				// A failed colour lookup is swallowed, so the tab still gets its gravity and
				// background.
				try{
					ColorStateList cl = getResources().getColorStateList(R.color.selector_history_tab_color);
					if(cl!=null) tabTextView.setTextColor(cl);
				}catch(Exception e){
				}
				// The first tab gets the left-edge selector and the second the right-edge one;
				// other positions keep their existing background.
				switch(position){
					case TabConstants.INCOME:
						tabTextView.setBackgroundResource(R.drawable.selector_history_tab_left);
						break;
					case TabConstants.EXPENSE:
						tabTextView.setBackgroundResource(R.drawable.selector_history_tab_right);
						break;
				}
			}
		}
		
	}
	
	/**
	 * Tab positions shared by getPageTitle and decorateTab; they must match the order in which the
	 * constructor adds the fragments.
	 */
	private interface TabConstants{
		int INCOME = 0;
		int EXPENSE = 1;
	}
}
