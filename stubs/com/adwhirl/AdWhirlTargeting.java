// Stand-in for the AdWhirl SDK's targeting settings: there is no server to target.
package com.adwhirl;

public class AdWhirlTargeting {
	public static void setTestMode(boolean testMode) {
	}
}
