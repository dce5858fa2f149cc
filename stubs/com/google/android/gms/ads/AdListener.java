/*
 * Stand-in for the ad service's listener (the service is not served here). The stand-in ads
 * never load, so nothing calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
