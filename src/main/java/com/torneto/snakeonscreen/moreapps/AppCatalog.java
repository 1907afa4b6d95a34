/*
 * Chooses which apps from a fixed list to promote and shows them either in a row of image views or
 * as an array of AppInfo entries. A numeric index selects each app's title, description, two
 * package names and a drawable named "apps_" plus the index. init must run before showApps, which
 * reads the stored view ids and the AdUtils instance. buildAppList and showApps both call
 * countMissingApps first, so only apps for which AdUtils.isPackageInstalled is false under both
 * names appear. showApps also rotates its starting point through the list, saving the index and
 * time through Prefs.
 */
package com.torneto.snakeonscreen.moreapps;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torneto.snakeonscreen.Prefs;
import com.torneto.snakeonscreen.R;

import java.util.ArrayList;

public class AppCatalog {
	public static final int DEFAULT_ID = 0;
	/**
	 * View ids supplied by init. Their count sets how many apps showApps can place and how far
	 * each rotation steps.
	 */
	static int[] imageViewIds;
	static AdUtils adUtils;
	/**
	 * Rebuilt on every showApps call with the apps actually placed into a view, in slot order.
	 */
	static ArrayList<AppIcon> shownApps;
	
	/**
	 * This order is the display and rotation order. Each number is the index passed to the lookup
	 * switches below and used in the drawable name.
	 */
	public static final AppIcon[] apps = new AppIcon[] {
		new AppIcon(210), /*donthugme*/ 
		new AppIcon(208), /*unicorn*/
		new AppIcon(207), /*dog*/
		new AppIcon(203), /*crocodile*/
		new AppIcon(0), /*mouse*/
		new AppIcon(202), /*fish*/
		new AppIcon(11), /*lizard*/
		new AppIcon(201), /*cat*/	
		new AppIcon(3), /*ants*/
		new AppIcon(4), /*spider*/
		new AppIcon(6), /*fire*/
		new AppIcon(7), /*gecko*/
		new AppIcon(8), /*cola*/
		new AppIcon(9), /*voice*/	
		new AppIcon(10), /*bug*/
		new AppIcon(200), /*bunny*/
		new AppIcon(12), /*butterfly*/				
		new AppIcon(13), /*earthworm*/	
		new AppIcon(14), /*frog*/	
		new AppIcon(15), /*ladybug*/	
		new AppIcon(16), /*snail*/	
		new AppIcon(17) /*fly*/	
	};

	public static void init(Context context, int[] imageViewIds) {
		AppCatalog.imageViewIds = imageViewIds;
		adUtils = AdUtils.getInstance(context);
	}

	/**
	 * Marks an app hidden when isPackageInstalled is true for its primary name, or for its
	 * fallback name when the primary check is false. It counts the apps that are not hidden. It
	 * writes into the shared apps array, so the flags hold until the next call.
	 */
	private static int countMissingApps(Context context) {
		int result = 0;
		for (int i = 0; i < apps.length; i++) {
			apps[i].hidden = AdUtils.isPackageInstalled(getPackageName(apps[i].index), context);
			if (!apps[i].hidden) apps[i].hidden = AdUtils.isPackageInstalled(getFallbackPackageName(apps[i].index), context);
			if (!apps[i].hidden) result++;
		}

		return result;
	}

	public static AppInfo[] buildAppList(Context context) {
		// One extra slot is kept for the closing entry written after the loop. For example, 22
		// apps with 2 installed gives 20 + 1 = 21 entries: indexes 0 to 19 for apps and 20 for
		// that entry.
		int appCount = countMissingApps(context) + 1;
		AppInfo[] result = new AppInfo[appCount];

		AppIcon currApp;
		int k = 0;
		for (int i = 0; i < apps.length; i++) {
			currApp = apps[i];
			if (!currApp.hidden) {
				result[k] = new AppInfo(context.getResources().getIdentifier("apps_" + currApp.index, "drawable", context.getPackageName()), 
						getTitle(currApp.index),
						getDescription(currApp.index),
						getPackageName(currApp.index),
						getFallbackPackageName(currApp.index));
				k++;
				if (k > result.length - 1)
					break;
			}
		}
		// This entry uses a bundled logo and string resources, and its package names are null,
		// unlike every app entry before it.
		result[result.length - 1] = new AppInfo(R.drawable.j4f_logo, context.getResources().getString(R.string.moreApps_j4fapps_title), context.getResources().getString(R.string.moreApps_j4fapps_desc), null, null);
		return result;
	}

	public static void showApps(final Activity activity) {
		// 120,000 ms, that is, two minutes between rotations.
		final int rotationInterval = 120000;
		long rotationTime = Prefs.getOtherGamesRotationTime(activity);
		// Long.MIN_VALUE from Prefs is treated as no time saved yet. The clock starts now and is
		// stored, so the first rotation can happen only two minutes later.
		if (rotationTime == Long.MIN_VALUE) {
			rotationTime = System.currentTimeMillis();
			Prefs.setOtherGamesRotationTime(activity);
		}

		int startIndex = Prefs.getOtherGamesRotationIndex(activity);
		if ((System.currentTimeMillis() - rotationTime) > rotationInterval) {
			// Advances by one less than the number of views, so with nothing hidden the last app
			// of one row leads the next. It wraps to 0 rather than taking a remainder. For
			// example, with 22 apps and 4 views, 18 becomes 21, then 21 becomes 24, which is past
			// 21, so it resets to 0.
			startIndex = startIndex + (imageViewIds.length - 1);
			if (startIndex > apps.length - 1) {
				startIndex = 0;
			}
			Prefs.setOtherGamesRotationIndex(activity, startIndex);
			Prefs.setOtherGamesRotationTime(activity);
		}
		// Refreshes the hidden flags before choosing, since an app may have been installed since
		// the last call.
		countMissingApps(activity);
		shownApps = new ArrayList<AppIcon>();

		// Every slot starts invisible, so any slot the loop below leaves unfilled stays hidden.
		for (int i = 0; i < imageViewIds.length; i++) {
			ImageView otherGames = (ImageView) activity.findViewById(imageViewIds[i]);
			otherGames.setVisibility(View.INVISIBLE);
		}

		int i = 0;
		int k = 0;
		// Walks the list at most once around from startIndex, wrapping at the end, and stops early
		// once every view has an app. i counts steps taken, and k counts views used.
		while (i < apps.length && k < imageViewIds.length) {
			if (startIndex > apps.length - 1) {
				startIndex = 0;
			}
			final AppIcon icon = apps[startIndex];
			if (!icon.hidden) {
				ImageView otherGames = (ImageView) activity.findViewById(imageViewIds[k]);
				if (otherGames != null) {
					shownApps.add(icon);
					otherGames.setImageResource(icon.getIconResId(activity));
					otherGames.setVisibility(View.VISIBLE);
					otherGames.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The listener captures this icon, so each view opens its own app,
							// with both package names passed to AdUtils.
							adUtils.openApp(activity, getPackageName(icon.index), getFallbackPackageName(icon.index));

						}
					});
					// Records which view currently shows this icon.
					icon.slot = imageViewIds[k];
				}
				// k advances even when the view is missing, so that slot is skipped rather than
				// reused.
				k++;
			}
			i++;
			startIndex++;
		}
		
	}

	/**
	 * Unknown indexes return the text "null", not a null reference. The title and package lookups
	 * below behave the same way.
	 */
	private static final String getDescription(int index) {
		switch (index) {
		case 0: return "Realistic effect of mouse on the screen. Scare all of your friends!";
		case 3: return "Very realistic Ants walks on the screen of your phone.";
		case 4: return "Frightful spider walking on the screen of your phone!";
		case 6: return "Fire simulator on the screen of your phone.";
		case 7: return "Gecko is walking on the screen of your phone.";
		case 8: return "Drink a virtual Cola using your mobile phone or a tablet";
		case 9: return "Change your voice into voice of child, alien, robot or cyborg.";
		case 10: return "Throw animated bugs on the screen of your mate's phone.";		 
		case 11: return "Crawling lizard on the screen of your phone.";
		case 12: return "A butterfly is flying on the screen of your phone.";
		case 13: return "Slithery earthworm on the screen of your phone or tablet";
		case 14: return "A green frog walks on the screen of your phone";
		case 15: return "Ladybug walking on the screen of your phone - cool effect!";
		case 16: return "A snail is crawling on the screen of your phone.";		 
		case 17: return "Flies walking on the screen of your phone or tablet.";
		case 200: return "A bunny is hopping on the screen of your phone. Realistic animation.";
		case 201: return "Cute cat walking and meowing on the screen of your phone. Realistic animation.";
		case 202: return "A golden fish swimming in your phone. Realistic simulation.";
		case 203: return "A giant crocodile walking on the screen of your phone.";
		case 207: return "Add a virtual doggie to your phone.";		 
		case 208: return "A magical unicorn walking on your phone. Realistic animation.";
		case 210: return "Help the group of six animals get away from the hug of the girl!";		 
		}
		return "null";
	}

	private static final String getTitle(int index) {
		switch (index) {
		case 0: return "Mouse on Screen Scary Joke";
		case 3: return "Ants on screen funny joke";
		case 4: return "Spider in phone funny joke";
		case 6: return "Fire Phone Screen effect";
		case 7: return "Gecko in Phone scary joke";
		case 8: return "Virtual Cola drinking";
		case 9: return "Easy Voice Changer";
		case 10: return "Bug in Phone funny joke";		 
		case 11: return "Lizard in phone funny joke";
		case 12: return "Butterfly in Phone lovely joke";
		case 13: return "Earthworm in phone slimy joke";
		case 14: return "Frog walking on screen joke";
		case 15: return "Ladybug in Phone Funny joke";
		case 16: return "Snail in Phone best joke";		 
		case 17: return "Fly in phone funny joke";
		case 200: return "Bunny in Phone cute joke";
		case 201: return "Cat walks in phone cute joke";
		case 202: return "Fish in Phone Aquarium Joke";
		case 203: return "Crocodile in Phone Big Joke";
		case 207: return "Dog on screen: Woof woof joke";		 
		case 208: return "Unicorn on screen: Neighing joke";
		case 210: return "Don't Hug Me";		 
		}
		return "null";
	}


	/**
	 * Primary package name for an index. It is checked first for installation and passed first
	 * when opening an app.
	 */
	public static final String getPackageName(int index) {
		switch (index) {
		case DEFAULT_ID: return "com.torneto.mouseonscreen";
		case 1: return "com.torneto.snakeonscreen";
		case 3: return "com.torneto.antsonscreen";
		case 4: return "com.torneto.spiderinphone";
		case 6: return "com.torneto.firephonescreen";
		case 7: return "com.jut4fun.geckoinphone";
		case 8: return "com.torneto.virtualcola";
		case 9: return "com.torneto.simplevoicechanger";
		case 10: return "com.torneto.buginphone";		 
		case 11: return "com.torneto.lizardinphone";
		case 12: return "com.torneto.butterflyinphone";
		case 13: return "com.torneto.earthworminphone";
		case 14: return "com.torneto.frogwalkingonscreen";
		case 15: return "com.torneto.ladybuginphone";
		case 16: return "com.torneto.snailinphone";		 
		case 17: return "com.torneto.flyinphone";
		case 200: return "com.just4funmobile.bunnyinphone";
		case 201: return "com.just4funmobile.catwalksinphone";
		case 202: return "com.torneto.fishinphone";
		case 203: return "com.just4funmobile.crocodileinphone";
		case 207: return "com.just4funmobile.dogonscreen";		 
		case 208: return "com.just4funmobile.unicornonscreen";
		case 210: return "com.just4funmobile.donthugme";		 
		}
		return "null";
	}
	/**
	 * Second name, checked only when the primary is not found installed. For several indexes it is
	 * the same as the primary.
	 */
	public static final String getFallbackPackageName(int index) {
		switch (index) {
		case DEFAULT_ID: return "com.sam.mouseonscreen";
		case 1: return "com.torneto.snakeonscreen";
		case 3: return "com.torneto.antsonscreen";
		case 4: return "com.sam.spiderinphone";
		case 6: return "com.sam.firephonescreen";
		case 7: return "com.jut4fun.geckoinphone";
		case 8: return "com.sam.virtualcola";
		case 9: return "com.sam.simplevoicechanger";
		case 10: return "com.sam.buginphone";		 
		case 11: return "com.sam.lizardinphone";
		case 12: return "com.torneto.butterflyinphone";
		case 13: return "com.torneto.earthworminphone";
		case 14: return "com.torneto.frogwalkingonscreen";
		case 15: return "com.torneto.ladybuginphone";
		case 16: return "com.torneto.snailinphone";		 
		case 17: return "com.sam.flyinphone";
		case 200: return "com.just4funmobile.bunnyinphone";
		case 201: return "com.just4funmobile.catwalksinphone";
		case 202: return "com.torneto.fishinphone";
		case 203: return "com.just4funmobile.crocodileinphone";
		case 207: return "com.just4funmobile.dogonscreen";		 
		case 208: return "com.just4funmobile.unicornonscreen";
		case 210: return "com.just4funmobile.donthugme";		 
		}
		return "null";
	}
}
