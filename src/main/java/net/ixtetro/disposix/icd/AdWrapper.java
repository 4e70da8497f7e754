/*
 * Places an AdWhirl rotation layout, capped at 320x50 dp, in the centre of a FrameLayout the
 * caller supplies, and serves Tap for Tap banners into that rotation through callTapForTap. The
 * constructor does all the setup. callTapForTap swaps the layout's contents for a fresh Tap for
 * Tap view. That view's callbacks then either reset rollover and resume rotation, or roll over to
 * the next network. Setup exceptions are only printed, so later calls assume the constructor got
 * far enough to create the layout.
 */
package net.ixtetro.disposix.icd;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.tapfortap.AdView;
import com.tapfortap.TapForTap;

public class AdWrapper implements AdWhirlLayout.AdWhirlInterface, AdView.AdViewListener  {

	private AdWhirlLayout adWhirlLayout = null;
	private Activity parentActivity = null;
	private boolean mIabEnabled = true;
	private final int adFrameIdent;
	
	public void adWhirlGeneric()
	{ 
	}
	
	/**
	 * Replaces whatever the AdWhirl layout shows with a new full-size Tap for Tap view and starts
	 * its load. The outcome comes back through onReceiveAd or onFailToReceiveAd.
	 */
	public void callTapForTap()
	{
		Log.d("MED_ABBREV", "callTapForTap called"); 
		AdView tftAdView = new AdView(parentActivity); 
		// The listener is attached before loadAds so that no callback is missed.
		tftAdView.setListener(this);
		ViewGroup.LayoutParams layoutParams  = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		tftAdView.setLayoutParams(layoutParams);
		
		
		// removeAllViewsInLayout does not request a new layout pass, which is why the layout is
		// invalidated after the new view is added.
		adWhirlLayout.removeAllViewsInLayout();
		adWhirlLayout.addView(tftAdView);
		tftAdView.loadAds(); 
		adWhirlLayout.invalidate();
	}
	

	 public AdWrapper(Activity activity, boolean bIabEnabled, int adFrameId, String tapForTapAppId, String adWhirlAppId) {

		parentActivity = activity;
		
		adFrameIdent = adFrameId;
		mIabEnabled = bIabEnabled; 
		
		try {
			TapForTap.initialize(parentActivity, tapForTapAppId);
			// 1000 * 60 * 5 = 300000 ms, so the cached AdWhirl configuration expires after five
			// minutes.
			AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
			AdWhirlTargeting.setTestMode(false);

			adWhirlLayout = new AdWhirlLayout(parentActivity, adWhirlAppId);
			float fScale = activity.getResources().getDisplayMetrics().density;
			// Converts dp to pixels, and the + 0.5 rounds to the nearest pixel. At density 1.5
			// this gives 320 * 1.5 + 0.5 = 480.5, so 480 wide, and 75.5, so 75 high.
			int width = (int)(320.0 * fScale + 0.5);
			int height = (int)(50.0 * fScale + 0.5);
			              
			// 320x50
			adWhirlLayout.setMaxHeight(height);
			adWhirlLayout.setMaxWidth(width);

		    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

			adWhirlLayout.setLayoutParams(layoutParams);
			adWhirlLayout.setGravity(Gravity.CENTER);

			adWhirlLayout.setAdWhirlInterface(this);
		
			// adFrameId must name a FrameLayout in the activity's current content. A missing view
			// or a wrong type ends up in the catch below.
			FrameLayout layout = (FrameLayout)parentActivity.findViewById(adFrameId);

			layout.addView(adWhirlLayout);
			layout.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	 }

	 /**
	  * Mirrors onFailToReceiveAd: AdWhirl is asked to move on to the next network.
	  */
	 public void didFailToReceiveAd(String message) {
		 adWhirlLayout.rollover();
	 }
   
	 /**
	  * Mirrors onReceiveAd.
	  */
	 public void didReceiveAd() { 
	 	 // Let AdWhirl know that the rollover completed successfully  
	 	 adWhirlLayout.adWhirlManager.resetRollover();
	 	 // Restart the cycle  
	 	 adWhirlLayout.rotateThreadedDelayed();

	 }
	 
	 /**
	  * Runs only when mIabEnabled is true. It empties the frame and collapses it with GONE, so the
	  * frame takes no space.
	  */
	 private void hideAdFrame(int adFrameId) {
		 if (mIabEnabled) {
				FrameLayout adLayout = (FrameLayout)parentActivity.findViewById(adFrameId);
				adLayout.removeAllViews();
				adLayout.setVisibility(View.GONE);
		 
		 }
	 }

	public void onFailToReceiveAd(String message) {
		adWhirlLayout.rollover();
	}

	public void onReceiveAd() {
		adWhirlLayout.adWhirlManager.resetRollover();
 	 	adWhirlLayout.rotateThreadedDelayed();
	}

	/**
	 * Taps on the Tap for Tap view are ignored.
	 */
	public void onTapAd() {
		
	}
	 
}
