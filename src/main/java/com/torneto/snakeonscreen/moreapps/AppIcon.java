/*
 * One catalog entry: its index, the view slot it last filled and its hidden flag. The index also
 * names its drawable.
 */
package com.torneto.snakeonscreen.moreapps;

import android.content.Context;

public class AppIcon {
	int index;
	int slot;
	boolean hidden;

	public AppIcon(int id){
		index = id;
	}

	public int getIconResId(Context context) {

		return context.getResources().getIdentifier("apps_" + index, "drawable", context.getPackageName()); 
	}
}
