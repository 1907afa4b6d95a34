/*
 * The menu banner: a MoPub banner view that takes its listener and load call under the app's own
 * names.
 */
package com.torneto.snakeonscreen.houseads;

import android.content.Context;

import com.mopub.mobileads.MoPubView;

public class BannerAds extends MoPubView {

	public interface BannerListener extends MoPubView.BannerAdListener {
	}

	public BannerAds(Context context) {
		super(context);
	}

	public void setListener(BannerListener listener) {
		setBannerAdListener(listener);
	}

	public void load() {
		loadAd();
	}
}
