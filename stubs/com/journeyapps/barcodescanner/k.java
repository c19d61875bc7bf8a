// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.CaptureManager, under the
// obfuscated name the code uses (k): there is no camera, so the lifecycle calls have nothing to
// start, stop or save and no result is ever decoded.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class k {
	/** CaptureManager(Activity, barcode view) */
	public k(Activity activity, CompoundBarcodeView barcodeView) {
	}

	/** initializeFromIntent(Intent, Bundle) */
	public void a(Intent intent, Bundle savedInstanceState) {
	}

	/** decode() */
	public void b() {
	}

	/** onResume() */
	public void c() {
	}

	/** onPause() */
	public void d() {
	}

	/** onDestroy() */
	public void e() {
	}

	/** onSaveInstanceState(Bundle) */
	public void a(Bundle outState) {
	}
}
