// Stand-in for the Appnext SDK (ad services are not rebuilt here): why an ad did not come.
package com.appnext.core;

public class AppnextError {
	public static final String NO_ADS = "No Ads";

	private final String message;

	public AppnextError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
