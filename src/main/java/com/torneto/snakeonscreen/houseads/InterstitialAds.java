/*
 * The in-game interstitial: a MoPub interstitial that takes its listener and ready check under the
 * app's own names.
 */
package com.torneto.snakeonscreen.houseads;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAds extends MoPubInterstitial {

	public interface InterstitialListener extends MoPubInterstitial.InterstitialAdListener {
	}

	public InterstitialAds(Activity activity, String adUnitId) {
		super(activity, adUnitId);
	}

	public void setListener(InterstitialListener listener) {
		setInterstitialAdListener(listener);
	}

	public boolean isLoaded() {
		return isReady();
	}
}
