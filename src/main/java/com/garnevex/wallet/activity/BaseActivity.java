/*
 * Routes activity results to fragments, including fragments nested in child fragment managers.
 * onActivityResult decodes a fragment position from the request code and passes the low 16 bits to
 * the top-level fragment at that position. handleResult then walks each fragment's children
 * recursively and uses the same position at every level.
 */
package com.garnevex.wallet.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BaseActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

	private static final String TAG = "BaseActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = fm.getFragments();
		if (fm.getFragments() == null) {
			return;
		}
		// upper 16 bits hold the 1-based fragment index
		int index = requestCode >> 16;
		// An index of 0 means the request was not started by a fragment, so nothing is forwarded.
		// For example, 0x20005 gives index 2, and fragments.get(1) receives code 5.
		if (index > 0) {
			if (index <= fragments.size()) {
				Fragment frag = fragments.get(index - 1);
				if (frag != null) {
					frag.onActivityResult(requestCode & 0xffff, resultCode,
							data);
				}
			}
			for (Fragment fragment : fragments) {
				handleResult(fragment, requestCode, resultCode, data);
			}

		}

	}

	private void handleResult(Fragment frag, int requestCode, int resultCode,
			Intent data) {
		if (frag == null) {
			return;
		}
		int index = requestCode >> 16;
		if (index > 0) {
			List<Fragment> fragments = frag.getChildFragmentManager()
					.getFragments();
			if (fragments == null) {
				return;
			}
			if (index <= fragments.size() && fragments.get(index - 1) != null) {
				fragments.get(index - 1).onActivityResult(requestCode & 0xffff,
						resultCode, data);
			}
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					handleResult(fragment, requestCode, resultCode, data);
				}
			}

		}
	}

}
