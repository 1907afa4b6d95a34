/*
 * Opens store, developer and social pages and answers screen, package and ad questions for the
 * ad and more-apps code. Store links follow StoreName (Google Play): the store app through a
 * market:// link, else the Play web page.
 */
package com.torneto.snakeonscreen.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.torneto.snakeonscreen.R;
import com.torneto.snakeonscreen.billing.BillingManager;

public class AdUtils {
	private static AdUtils instance;

	public static AdUtils getInstance(Context context) {
		if (instance == null) instance = new AdUtils();
		return instance;
	}

	public static AdUtils getSocialShare(Context context) {
		return getInstance(context);
	}

	/**
	 * The fallback package is the Samsung store's variant, so the Google Play link uses packageName.
	 */
	public void openStorePage(Activity activity, String packageName, String fallbackPackageName) {
		openLink(activity, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
	}

	public void openApp(Activity activity, String packageName, String fallbackPackageName) {
		openStorePage(activity, packageName, fallbackPackageName);
	}

	public void openDeveloperPage(Activity activity, String developer) {
		openLink(activity, "market://search?q=pub:" + developer, "https://play.google.com/store/apps/developer?id=" + developer);
	}

	private static void openLink(Activity activity, String appUri, String webUri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
		}
	}

	/**
	 * Opens the page in the Facebook app when it is installed, else the page's web address.
	 */
	public static Intent getFacebookIntent(PackageManager pm, String url, String pageId) {
		try {
			pm.getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
		} catch (PackageManager.NameNotFoundException e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
	}

	public static void openTwitter(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_www))));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static int getScreenWidthDp(Context context) {
		return context.getResources().getConfiguration().screenWidthDp;
	}

	public static int getSmallestScreenWidth(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}

	/** Width and height in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static boolean canShowAds(Context context) {
		return !BillingManager.hasRemovedAds(context);
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The drawable's size as decoded for this screen, without loading its pixels. */
	public static Rect getDrawableBounds(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}
}
