// Stand-in for the AdWhirl SDK's rotating ad layout: it has no networks to rotate through, so it
// shows only what the app's own custom event puts into it.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public final AdWhirlManager adWhirlManager = new AdWhirlManager();

	private int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;

	public AdWhirlLayout(Activity activity, String appId) {
		super(activity);
	}

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	/**
	 * Drops the interface, so adWhirlGeneric is never called; the AdWhirl SDK keeps it and calls
	 * it for custom events.
	 */
	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
	}

	/** Moves on to the next network; with none left, the layout is emptied. */
	public void rollover() {
		removeAllViews();
	}

	/** Schedules the next rotation; with no networks there is nothing to rotate to. */
	public void rotateThreadedDelayed() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth), MeasureSpec.getMode(widthMeasureSpec)),
				MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight), MeasureSpec.getMode(heightMeasureSpec)));
	}
}
