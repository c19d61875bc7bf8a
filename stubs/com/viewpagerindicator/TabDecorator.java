// Stand-in for a ViewPagerIndicator fork's adapter-side interface (the fork is not served): a pager
// adapter implementing it styles each tab that TabPageIndicator makes for it.
package com.viewpagerindicator;

import android.widget.TextView;

public interface TabDecorator {
	/** Styles the tab of this page (called once per tab when the tabs are made). */
	void decorateTab(int position, TextView tab);
}
