/*
 * Holds a catalog app id, the slot view it was last placed in and whether it is installed; its
 * drawable is looked up by name as apps_ plus the id.
 */
package com.torneto.snakeonscreen.apps;

import android.content.Context;

public class AppIcon {

    int index;
    int viewId;
    boolean hidden;

    public AppIcon(int index) {
        this.index = index;
    }

    public int getIconId(Context context) {

        return context.getResources().getIdentifier("apps_" + index, "drawable", context.getPackageName());
    }
}
