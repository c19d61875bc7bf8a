// Stand-in for a ViewPagerIndicator fork's adapter-side interface, under the obfuscated name the
// code uses (com.viewpagerindicator.k; the fork is not served): a pager adapter implementing it
// styles each tab that the indicator h makes for it.
package com.viewpagerindicator;

import android.widget.TextView;

public interface k {
	/** Styles the tab of this page (called once per tab when the tabs are made). */
	void a(int position, TextView tab);
}
