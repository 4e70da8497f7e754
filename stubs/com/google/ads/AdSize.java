// Stand-in for the AdMob SDK's AdSize: no ad service is reached from this build.
package com.google.ads;

import android.content.Context;

public class AdSize {
	/**
	 * Only BANNER is defined here; the real class also offers sizes such as IAB_MRECT and
	 * SMART_BANNER.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int widthDp, heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	public int getWidthInPixels(Context context) {
		return toPixels(context, widthDp);
	}

	public int getHeightInPixels(Context context) {
		return toPixels(context, heightDp);
	}

	private static int toPixels(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
