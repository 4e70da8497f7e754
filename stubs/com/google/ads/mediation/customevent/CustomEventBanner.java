// Stand-in for the AdMob SDK's custom-event banner interface, which AdMob calls by class name.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/**
 * The real interface extends CustomEvent, which adds destroy(); this stub lacks it.
 */
public interface CustomEventBanner {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParam, AdSize adSize, MediationAdRequest request);
}
