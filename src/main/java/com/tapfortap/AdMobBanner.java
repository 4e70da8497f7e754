/*
 * Adapts the com.tapfortap AdView to AdMob's custom-event banner mediation. The first request
 * builds a single view sized to the requested AdSize, and later requests reuse that view. The
 * view's receive, fail and tap callbacks go to whichever mediation listener the latest request
 * stored, so requestBannerAd must run before any callback arrives.
 */
package com.tapfortap;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobBanner implements AdView.AdViewListener, CustomEventBanner {
	private AdView adView;

	private CustomEventBannerListener listener;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, final String label, final String serverParam, final AdSize adSize, final MediationAdRequest request) {
		if (this.adView == null) {
			if (serverParam != null) {
				// The server parameter is used as the initialization key, and initialization is
				// skipped when it is null.
				TapForTap.initialize(activity, serverParam);
			}
			this.adView = new AdView(activity);
			this.adView.autoRollover = false;
			// AdSize converts its size to pixels for this activity's screen density.
			this.adView.setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidthInPixels(activity), adSize.getHeightInPixels(activity)));
			this.adView.setListener(this);
		}
		// The listener is replaced on every request, even when the view is reused.
		this.listener = listener;
	}

	@Override
	public void onReceiveAd() {
		this.listener.onReceivedAd(this.adView);
	}

	@Override
	public void onFailToReceiveAd(final String message) {
		// The failure message is dropped because the mediation listener takes no argument here.
		this.listener.onFailedToReceiveAd();
	}

	@Override
	public void onTapAd() {
		this.listener.onClick();
	}
}
