// Stand-in for the Tap for Tap SDK's banner view: it has no ad network to ask, so every load fails.
package com.tapfortap;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public interface AdViewListener {
		void onReceiveAd();

		void onFailToReceiveAd(String message);

		void onTapAd();
	}

	public boolean autoRollover = true;

	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void loadAds() {
		// Failure is reported at once inside loadAds, whereas the real SDK answers after a network
		// request.
		if (listener != null)
			listener.onFailToReceiveAd("no ad network in this build");
	}
}
