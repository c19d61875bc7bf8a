// Stand-in for the Seekect AirPush SDK's com.seekect.air.sdk.entry.AirPushEntry (not served):
// registration does nothing.
package com.seekect.air.sdk.entry;

import android.content.Context;

public final class AirPushEntry {

	private AirPushEntry() {
	}

	public static void regist(Context context, String version) {
	}
}
