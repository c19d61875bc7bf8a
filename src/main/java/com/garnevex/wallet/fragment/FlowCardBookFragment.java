/*
 * Hosts four flow-card history lists in a tabbed ViewPager. The constructor builds the page
 * fragments once. initViews connects a child-fragment pager adapter to the tab indicator and can
 * jump to the tab named by the "type" argument. The inner adapter supplies page titles and tab
 * styling, keyed by the same position constants.
 */
package com.garnevex.wallet.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class FlowCardBookFragment extends ViewFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These constants are list indices into fragments and positions in getPageTitle and
     * decorateTab at once, so their order must match the add calls in the constructor.
     */
    public static final int TAB_BUY = 0;
    public static final int TAB_SELL = 1;
    public static final int TAB_EXCHANGE = 2;
    public static final int TAB_GIFT = 3;

    private com.viewpagerindicator.TabPageIndicator indicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<Fragment>(4);

    public FlowCardBookFragment() {
        super();
        pageName = "流量卡账本-框架";
        // The page at position i gets FlowHistoryFragment(i + 1), so the buy tab at 0 passes 1 and
        // the gift tab at 3 passes 4.
        fragments.add(new FlowHistoryFragment(1));
        fragments.add(new FlowHistoryFragment(2));
        fragments.add(new FlowHistoryFragment(3));
        fragments.add(new FlowHistoryFragment(4));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(this.getLayoutId(), container, false);
        this.initViews(v);
        return v;
    }

    @Override
    protected void initViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        indicator = (com.viewpagerindicator.TabPageIndicator) v.findViewById(R.id.titles);
        // The child fragment manager keeps the page fragments under this fragment rather than
        // under the activity.
        adapter = new TabPagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        try {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                // "type" arrives as a string; if it is missing or not numeric, parseInt throws,
                // the exception is printed, and the pager stays on the first tab.
                int tab = Integer.parseInt(arguments.getString("type"));
                // Tab 0 is skipped because the pager already starts there, and values at or past
                // the page count are ignored: "2" opens the exchange tab, while "7" stays on buy.
                if (tab != TAB_BUY && tab < adapter.getCount()) {
                    indicator.setCurrentItem(tab);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_flowcardbook;
    }

    /**
     * These page and refresh callbacks are required by the implemented listener interfaces and
     * react to nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRefresh() {
    }

    class TabPagerAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.TabDecorator {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance, so each page fragment exists once for each
            // FlowCardBookFragment.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
            case TAB_BUY:
                return "买入";
            case TAB_SELL:
                return "售出";
            case TAB_EXCHANGE:
                return "兑换";
            case TAB_GIFT:
                return "赠送";
            default:
                // Positions beyond the four constants fall back to the base adapter's title.
                return super.getPageTitle(position);
            }
        }

        @Override
        public void decorateTab(int position, TextView textView) {
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
                try {
                    // A failure to load the colour list is swallowed, and the tab keeps its
                    // default text colour.
                    ColorStateList colorStateList = getResources().getColorStateList(R.color.selector_history_tab_color);
                    if (colorStateList != null) {
                        textView.setTextColor(colorStateList);
                    }
                } catch (Exception ignore) {
                }
                // The first tab gets the left selector, the last the right one, and the two inner
                // tabs share the middle one.
                switch (position) {
                case TAB_BUY:
                    textView.setBackgroundResource(R.drawable.selector_coinbook_tab_left);
                    break;
                case TAB_SELL:
                    textView.setBackgroundResource(R.drawable.selector_coinbook_tab_middle);
                    break;
                case TAB_EXCHANGE:
                    textView.setBackgroundResource(R.drawable.selector_coinbook_tab_middle);
                    break;
                case TAB_GIFT:
                    textView.setBackgroundResource(R.drawable.selector_coinbook_tab_right);
                    break;
                }
            }
        }
    }
}
