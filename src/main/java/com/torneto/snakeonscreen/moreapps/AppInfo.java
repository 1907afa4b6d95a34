/*
 * Holds one list entry's icon resource, title, description and both package names. The closing
 * entry from buildAppList carries null package names.
 */
package com.torneto.snakeonscreen.moreapps;

public class AppInfo {

	public String packageName;
	public String fallbackPackageName;
	public int iconResId;
	public String title;
	public String description;

	public AppInfo(int iconResId, String title, String description,
			String packageName, String fallbackPackageName) {
		this.packageName = packageName;
		this.fallbackPackageName = fallbackPackageName;
		this.iconResId = iconResId;
		this.title = title;
		this.description = description;
	}
}
