/*
 * Hosts two exchange pages in a tabbed ViewPager and owns the title-bar menu that opens the
 * price-comparison dialog. initViews connects the child-fragment adapter to the pager and the tab
 * indicator, may preselect a tab from the "type" argument, then installs the menu and shows the
 * comparison dialog once on the first visit. Dialogs are driven through onDialogResult: code 11
 * clears the menu title and shows the dialog on a back-stack transaction, and code 4 restores the
 * title and pops the whole back stack. Titles, tab decoration and statistics all key off the
 * ExchangeTab indices, which must match the order of the fragments added in the constructor.
 */
package com.garnevex.wallet.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.bind.dialog.ComparePriceDialog;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TabDecorator;

import java.util.ArrayList;
import java.util.List;

public class ExchangeContainerFragment extends ViewFragment
	implements ViewPager.OnPageChangeListener,View.OnClickListener,DialogResultCallback{

	private ViewPager pager;
	private TabPageIndicator indicator;

	private FragmentPagerAdapter adapter;
	/**
	 * Page fragments in tab order, read by the adapter; index 0 must be the direct-recharge page
	 * and index 1 the coin page so positions agree with ExchangeTab.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(2);

	private TitleBarActivity titleHost;

	public ExchangeContainerFragment() {
		pageName = "流量兑换-框架";

		fragments.add(new ExchangeRmbListFragment());
		fragments.add(new ExchangeListFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.titles);

		// The child fragment manager scopes the pages to this fragment rather than to the
		// activity.
		adapter = new ComparePagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// Set on the indicator rather than the pager because setViewPager makes the indicator the
		// pager's listener, and the indicator forwards page events here.
		indicator.setOnPageChangeListener(this);

		lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_OPEN_COIN_EXCHANGE, "");

		// The "type" argument is a string; a missing or non-numeric value makes parseInt throw,
		// which is caught so the first tab stays selected. Example: "1" selects the coin tab, "0"
		// is skipped because tab 0 is already current, and "5" fails the bound of two pages.
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				int type = Integer.parseInt(bundle.getString("type"));
				if (type != ExchangeTab.TAB_DIRECT && type < adapter.getCount()) {
					indicator.setCurrentItem(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setupMenu();

		showGuideIfNeeded();
	}

	private void showGuideIfNeeded() {
		SharedPrefsCache cache = SharedPrefsCache.getInstance();
		// One-time flag: the first visit opens the comparison dialog as if the menu were tapped,
		// then stores true so later visits skip it.
		if (!cache.getBoolean("pref_opened_compare_price 1.6.0")) {
			onDialogResult(null, 11, null);
			cache.put("pref_opened_compare_price 1.6.0", true);
		}
	}

	private void setupMenu() {
		FragmentActivity activity = getActivity();
		// The menu is installed only when the host is a TitleBarActivity; otherwise titleHost
		// stays null.
		if (activity instanceof TitleBarActivity) {
			titleHost = (TitleBarActivity)activity;
			titleHost.setMenuTitle("比价");
			titleHost.setRightMenuColor("#fdc607");
			titleHost.setAbMenuOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_exchange_container;
	}

	@Override
	public void onClick(View view) {
		// This listener is registered only in setupMenu, after titleHost is set, so titleHost is
		// non-null here.
		if (view == titleHost.abMenuView) {//比价
			onDialogResult(null, 11, null);
		}
	}

	/**
	 * Code 11 hides the menu title while the comparison dialog is up, and code 4 restores it and
	 * pops every back-stack entry, closing the dialogs; any other code creates no dialog.
	 */
	@Override
	public void onDialogResult(Fragment dialog, int requestCode, Object result) {
		DialogFragment fragment = null;
		switch (requestCode) {
			case 11://显示比价弹出框
				if (titleHost != null) {
					titleHost.setMenuTitle("");
				}
				fragment = new ComparePriceDialog(this);
				break;
			case 4:
				if (titleHost != null) {
					titleHost.setMenuTitle("比价");
				}
				FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.getSupportFragmentManager().popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				return;
		}

		// The caller's removal and the back-stack entry named after the request code take effect
		// only through fragment.show, which commits this transaction.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		if (dialog != null) {
			transaction.remove(dialog);
		}
		transaction.addToBackStack(""+requestCode);
		if (fragment != null) {
			fragment.show(transaction, "");
		}
	}

	class ComparePagerAdapter extends FragmentPagerAdapter implements TabDecorator{

		ComparePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;
			switch (position) {
				case ExchangeTab.TAB_DIRECT:
					title = "人民币直充";
					break;
				case ExchangeTab.TAB_STAR:
					title = "星币兑换";
					break;
				// Positions other than the two known tabs fall back to the base title.
				default:
					title = super.getPageTitle(position);
			}
			return title;
		}

		@Override
		public void decorateTab(int position, TextView view) {
			if (view != null) {
				view.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				try {
					// Any exception from the colour lookup is swallowed, leaving the text colour
					// unchanged.
					ColorStateList csl = getResources().getColorStateList(R.color.selector_exchange_tab_color);
					if (csl != null) {
						view.setTextColor(csl);
					}
				} catch (Exception ignore) {
				}

				// Tab 0 gets the left-edge selector and tab 1 the right-edge one; other positions
				// keep their background.
				switch (position) {
					case ExchangeTab.TAB_DIRECT:
						view.setBackgroundResource(R.drawable.selector_exchange_tab_left);
						break;
					case ExchangeTab.TAB_STAR:
						view.setBackgroundResource(R.drawable.selector_exchange_tab_right);
						break;
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each of the two tabs logs its own statistics event.
		if (position == ExchangeTab.TAB_DIRECT) {
			lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_RMB, "");
		} else if (position == ExchangeTab.TAB_STAR) {
			lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_COIN, "");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Tab indices shared by the adapter, the argument check and the statistics logging.
	 */
	private interface ExchangeTab {

		int TAB_DIRECT = 0;

		int TAB_STAR = 1;
	}
}
