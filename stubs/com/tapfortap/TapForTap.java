// Stand-in for the Tap for Tap SDK's entry point: no server is reached.
package com.tapfortap;

import android.content.Context;

public class TapForTap {
	public static void initialize(Context context, String appId) {
	}
}
