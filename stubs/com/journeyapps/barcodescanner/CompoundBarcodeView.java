// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.CompoundBarcodeView (the
// version the code needs is not served): shows the view finder; there is no camera preview and
// nothing is decoded.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CompoundBarcodeView extends FrameLayout {
	private final ViewfinderView viewFinder;

	public CompoundBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewFinder = new ViewfinderView(context, null);
		addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewfinderView getViewFinder() {
		return viewFinder;
	}
}
