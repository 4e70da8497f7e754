// Stand-in for the AdMob SDK's listener of a custom-event banner.
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Lacks inherited callbacks such as onPresentScreen.
 */
public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();
}
