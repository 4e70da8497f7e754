/*
 * Checks where the app puts its banners: main and details get an AdMob AdView as the first child
 * of frameAd, the browser an AdWhirlLayout in adFrame. It then drives AdWrapper and the
 * com.tapfortap.AdMobBanner class directly. Events records each CustomEventBannerListener callback
 * in order, either the received view itself or a marker string, so the second test can compare
 * what each listener got.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.tapfortap.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdsTest extends Fixture {

	static class Events implements CustomEventBannerListener {
		final List<Object> seen = new ArrayList<Object>();

		public void onReceivedAd(View view) { seen.add(view); }
		public void onFailedToReceiveAd() { seen.add("failed"); }
		public void onClick() { seen.add("click"); }
	}

	@Test
	public void bannersGoIntoTheAdFramesAndTapForTapRollsOver() throws Exception {
		MainActivity main = startMain();
		assertTrue(((FrameLayout) main.findViewById(R.id.frameAd)).getChildAt(0) instanceof com.google.ads.AdView);
		BrowserActivity browser = browse(main, R.id.btnBrowseIcd10);
		FrameLayout adFrame = (FrameLayout) browser.findViewById(R.id.adFrame);
		assertTrue(adFrame.getChildAt(0) instanceof AdWhirlLayout);
		BrowserActivity category = open(open(browser, "A00-B99", BrowserActivity.class), "A00-A09", BrowserActivity.class);
		DetailsActivity details = open(category, "A09", DetailsActivity.class);
		assertTrue(((FrameLayout) details.findViewById(R.id.frameAd)).getChildAt(0) instanceof com.google.ads.AdView);

		// AdWhirl's custom event swaps in a Tap for Tap view; its failure rolls AdWhirl over.
		AdWrapper wrapper = new AdWrapper(browser, false, R.id.adFrame, "app", "key");
		AdWhirlLayout layout = (AdWhirlLayout) adFrame.getChildAt(1);
		final List<View> added = new ArrayList<View>();
		// Added children are recorded here because rollover empties the layout again before the
		// assertions run.
		layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) { added.add(child); }
			public void onChildViewRemoved(View parent, View child) {}
		});
		// The Tap for Tap view is added once; the layout is then empty, so the failure reached
		// rollover.
		wrapper.callTapForTap();
		assertEquals(1, added.size());
		assertTrue(added.get(0) instanceof AdView);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void adMobCustomBannerBuildsItsViewOnceForTheLatestListener() throws Exception {
		MainActivity main = startMain();
		// The class is loaded by name through its no-argument constructor; the one instance serves
		// both as the CustomEventBanner and as the Tap for Tap AdViewListener.
		CustomEventBanner banner = (CustomEventBanner) Class.forName("com.tapfortap.AdMobBanner").getDeclaredConstructor().newInstance();
		Events first = new Events(), second = new Events();
		banner.requestBannerAd(first, main, "label", "app", AdSize.BANNER, new MediationAdRequest());
		((AdView.AdViewListener) banner).onReceiveAd();
		banner.requestBannerAd(second, main, "label", "app", AdSize.BANNER, new MediationAdRequest());
		AdView.AdViewListener events = (AdView.AdViewListener) banner;
		// After the second request, callbacks go only to second: the ad, then the failure and the
		// tap, which are recorded as "failed" and "click".
		events.onReceiveAd();
		events.onFailToReceiveAd("none");
		events.onTapAd();
		assertEquals(1, first.seen.size());
		// second received the very view first did, so the second request reused that view and did
		// not build another.
		assertSame(first.seen.get(0), second.seen.get(0));
		assertEquals(List.of("failed", "click"), second.seen.subList(1, 3));
		// The view's layout width is the banner size in pixels for this context.
		assertEquals(AdSize.BANNER.getWidthInPixels(main), ((View) first.seen.get(0)).getLayoutParams().width);
	}
}
