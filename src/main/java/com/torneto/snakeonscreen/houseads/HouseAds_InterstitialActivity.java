/*
 * The in-house backup ad screen. LoadingActivity shows the backup ad in its own layout and reads
 * only closeButtonPositions from here: for each backup ad image index, where the close button's
 * centre sits, as fractions of the image width and height.
 */
package com.torneto.snakeonscreen.houseads;

import android.app.Activity;

public class HouseAds_InterstitialActivity extends Activity {
	public static final float[][] closeButtonPositions = {{0.92f, 0.08f}, {0.92f, 0.08f}, {0.92f, 0.08f}};
}
