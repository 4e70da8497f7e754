// Stand-in for the AdWhirl SDK's manager: no configuration server is reached.
package com.adwhirl;

public class AdWhirlManager {
	public static void setConfigExpireTimeout(long timeout) {
	}

	public void resetRollover() {
	}
}
