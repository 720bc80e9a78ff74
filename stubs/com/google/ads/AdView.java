// Stand-in for the legacy AdMob SDK's AdView, an ad service that no registry serves: it shows no
// ads and holds only what the app calls.
package com.google.ads;

public class AdView {
	/**
	 * Does nothing here, unlike the SDK's AdView, which frees the ad's resources.
	 */
	public void destroy() {
	}
}
