/*
 * Hosts the earn-flow tabs in a ViewPager with a TabPageIndicator: app list, task list, activity
 * list and answer, in that order. The constructor adds all four fragments. onAttach then removes
 * each one whose MobclickAgent config switch reads "off", and initViews builds the pager adapter
 * over whatever remains. isLoading, from Loadable, returns to MainActivity and reports true.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garnevex.wallet.R;
import com.garnevex.wallet.common.Loadable;
import com.garnevex.wallet.module.main.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs are exactly the entries of fragments, in list order. The adapter reads the list live for
 * both count and items.
 */
public class EarnFlowContainerFragment extends ViewFragment implements View.OnClickListener,Loadable{

	private ViewPager pager;
	private TabPageIndicator indicator;

	private FragmentPagerAdapter adapter;
	/**
	 * Sized for the four tabs. The order of this list is the order of the tabs.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(4);

	private Fragment appFragment = new AppListFragment();
	private Fragment taskFragment = new EarnFlowListFragment();
	private Fragment activityFragment =new EarnFlowActivityListFragment();
	private Fragment answerFragment = new EarnFlowFragment();

	/**
	 * All four tabs start present; only onAttach removes any.
	 */
	public EarnFlowContainerFragment() {
		fragments.add(appFragment);
		fragments.add(taskFragment);
		fragments.add(activityFragment);
		fragments.add(answerFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This runs in onAttach, which precedes view creation, so the adapter built in initViews
		// sees the filtered list. A tab is dropped only when the value is exactly "off".
		if (MobclickAgent.getConfigParams(activity, "appTab").equals("off")) {
			fragments.remove(appFragment);
		}
		if (MobclickAgent.getConfigParams(activity, "taskTab").equals("off")) {
			fragments.remove(taskFragment);
		}
		if (MobclickAgent.getConfigParams(activity, "activityTab").equals("off")) {
			fragments.remove(activityFragment);
		}
		if (MobclickAgent.getConfigParams(activity, "answerTab").equals("off")) {
			fragments.remove(answerFragment);
		}
	}

	@Override
	protected void initViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.titles);

		// The child manager keeps the tab fragments inside this fragment rather than in the
		// activity.
		adapter = new EarnFlowPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_earn_flow;
	}

	class EarnFlowPagerAdapter extends FragmentPagerAdapter {

		EarnFlowPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the stored instance. FragmentPagerAdapter asks for a position only when its
			// manager holds no fragment for that position yet.
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is chosen by fragment type, not position, so titles stay correct whichever
			// tabs remain.
			Fragment fragment = fragments.get(position);
			if (fragment instanceof AppListFragment) {
				return getString(R.string.tab_earn_flow_app);
			} else if (fragment instanceof EarnFlowListFragment) {
				return getString(R.string.tab_earn_flow_task);
			} else if (fragment instanceof EarnFlowActivityListFragment) {
				return getString(R.string.tab_earn_flow_activity);
			} else if (fragment instanceof EarnFlowFragment) {
				return getString(R.string.tab_earn_flow_answer);
			}
			// Any other fragment type falls back to the default adapter title.
			return super.getPageTitle(position);
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean isLoading() {
		// The loading state is not checked: every call opens MainActivity and returns true.
		Intent intent = new Intent(getActivity(),MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}
}
