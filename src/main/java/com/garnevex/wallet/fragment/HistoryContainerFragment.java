/*
 * Hosts two history lists in a tabbed pager. The constructor builds one list fragment per history
 * type. View setup then wires a pager adapter that serves those fragments, and a tab indicator
 * that takes titles and tab styling from the same adapter. Tab 0 holds type 1000 and tab 1 holds
 * type 2000, matching the coin and order tab titles. The loading check sends the user back to the
 * main screen instead of reporting a status.
 */
package com.garnevex.wallet.fragment;

import android.content.Intent;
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
import com.garnevex.wallet.common.Loadable;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.presenter.StatisticsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 货币历史记录和订单历史记录入口
 *
 */
public class HistoryContainerFragment extends ViewFragment implements Loadable {

    /**
     * Set only in initViews, so it stays null until the view is created.
     */
    private ViewPager pager;
    private com.viewpagerindicator.TabPageIndicator tabIndicator;
    private FragmentPagerAdapter pagerAdapter;
    private StatisticsPresenter presenter = new StatisticsPresenter();
    /**
     * Filled in the constructor before any view exists, so the adapter's count and the tab
     * positions are fixed at two from the start.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(2);

    public HistoryContainerFragment() {
        pageName = "我的钱包";
        // Order matters: the first call becomes position 0, the coin tab, and the second becomes
        // position 1, the order tab.
        addFragment(1000);
        addFragment(2000);
    }

    /**
     * Passes the type under the key "type", which the list fragment's setArguments override reads
     * to build its presenter and pick its empty-state text.
     */
    private void addFragment(int type) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        fragments.add(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        initViews(v);
        return v;
    }

    @Override
    protected void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabIndicator = (com.viewpagerindicator.TabPageIndicator) view.findViewById(R.id.titles);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The indicator reads titles and tabs from the pager's adapter, so the adapter must be set
        // first.
        tabIndicator.setViewPager(pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_container;
    }

    /**
     * Each call starts MainActivity with CLEAR_TOP, which finishes the activities above an
     * existing MainActivity in the task, and then returns true.
     */
    @Override
    public boolean isLoading() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        return true;
    }

    /**
     * Serves the prebuilt fragments by position and, as a TabDecorator, lets the indicator style
     * each tab's text view.
     */
    class HistoryPagerAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.TabDecorator {
        HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence name;
            switch (position) {
                case 0:
                    name = getString(R.string.tab_coin_history);
                    break;
                case 1:
                    name = getString(R.string.tab_order_history);
                    break;
                default:
                    // Positions past 1 fall back to the base adapter's title; with two fragments
                    // they are never requested.
                    name = super.getPageTitle(position);

            }
            return name;
        }

        @Override
        public void decorateTab(int position, TextView textView) {
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
                // A failure while loading the color list is swallowed, and the tab keeps its
                // default text color.
                try {
                    ColorStateList colors =  getResources().getColorStateList(R.color.selector_history_tab_color);
                    if(colors!=null) {
                        textView.setTextColor(colors);
                    }
                } catch (Exception e) {
                }
                // Positions 0 and 1 get the left and right tab backgrounds; any other position
                // keeps its current background.
                switch (position) {
                    case 0:
                        textView.setBackgroundResource(R.drawable.selector_history_tab_left);
                        break;
                    case 1:
                        textView.setBackgroundResource(R.drawable.selector_history_tab_right);
                        break;
                }
            }
        }
    }

}
