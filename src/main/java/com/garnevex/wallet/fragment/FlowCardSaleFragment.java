/*
 * Shows three MyListedFlowCardFragment pages, created with types 0, 2 and 3, in a ViewPager with a
 * TabPageIndicator strip. SaleTabAdapter serves pages from the fragments list and gives positions
 * 0, 1 and 2 their titles and their left, middle and right tab backgrounds. List order, title
 * order and background order must therefore stay aligned. initViews can open on a later tab when
 * the fragment's arguments carry a "type" string.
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
import com.garnevex.wallet.presenter.StatisticsPresenter;

import java.util.ArrayList;
import java.util.List;

public class FlowCardSaleFragment extends ViewFragment{

	private ViewPager pager;
	private com.viewpagerindicator.TabPageIndicator titleIndicator;
	private FragmentPagerAdapter pagerAdapter;
	
	private StatisticsPresenter dataHelper = new StatisticsPresenter();
	private List<Fragment> fragments = new ArrayList<Fragment>(3); 
	public FlowCardSaleFragment() {
		pageName = "我的转让";
		// The page types are 0, 2 and 3, while the tab positions are 0, 1 and 2, so the type
		// passed in is not the tab index.
		addPage(0);
		addPage(2);
		addPage(3);
	}
	
	private void addPage(int type){
		fragments.add(new MyListedFlowCardFragment(type));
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
		pagerAdapter = new SaleTabAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		titleIndicator.setViewPager(pager);
		// Any failure reading the argument, such as a missing "type" key or non-numeric text, is
		// caught and logged, and the first tab stays selected.
		try {
			Bundle arguments = getArguments();
			if (arguments != null) {
				int argType = Integer.parseInt(arguments.getString("type"));
				// For example, "2" selects the third tab, while "0" or "3" keeps the first.
				if (argType != 0 && argType < pagerAdapter.getCount()) {
					// Selecting through the indicator also moves the pager.
					titleIndicator.setCurrentItem(argType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flowcard_sale_container;
	}
	
	class SaleTabAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.TabDecorator{

		SaleTabAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return FlowCardSaleFragment.this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return FlowCardSaleFragment.this.fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence pageTitle = null;
			switch(position){
				case 0:
					pageTitle = "转让中";
					break;
				case 1:
					pageTitle = "待支付";
					break;
				case 2:
					pageTitle = "已售出";
					break;
				default:
					// Falls back to the base adapter's title, which is null by default.
					pageTitle = super.getPageTitle(position);
			}
			return pageTitle;
		}

		@Override
		public void decorateTab(int position, TextView tabTextView) {
			if(tabTextView!=null){
				tabTextView.setGravity(Gravity.CENTER);
				// The single-argument setTextSize takes the value in sp.
				tabTextView.setTextSize(12.0f);
				// A failed colour lookup is ignored; gravity, size and background are still
				// applied.
				try{
					ColorStateList colorStateList = 
							FlowCardSaleFragment.this.getResources().getColorStateList(R.color.selector_history_tab_color);
					if(colorStateList!=null) tabTextView.setTextColor(colorStateList);
				}catch(Exception e){
				}
				// The outer tabs get edge selectors and the centre tab gets a middle selector.
				switch(position){
					case 0:
						tabTextView.setBackgroundResource(R.drawable.selector_flowcard_sale_tab_left);
						break;
					case 1:
						tabTextView.setBackgroundResource(R.drawable.selector_flowcard_sale_tab_mid);
						break;			
					case 2:
						tabTextView.setBackgroundResource(R.drawable.selector_flowcard_sale_tab_right);
						break;
				}
			}
		}
		
	}
}
