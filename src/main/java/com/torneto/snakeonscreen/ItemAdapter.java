/*
 * Fills list rows with an icon, title and description taken from an AppInfo array. It uses the
 * view-holder pattern: a recycled row keeps its looked-up child views in its tag, so only new rows
 * are inflated and searched.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.snakeonscreen.moreapps.AppInfo;

public class ItemAdapter extends ArrayAdapter<AppInfo> {

    /**
     * Same array passed to the superclass; getView indexes it directly instead of calling getItem.
     */
    private AppInfo[] items;

    public ItemAdapter(Context context, int textviewrowid, AppInfo[] data) {
        super(context, textviewrowid, data);
        items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row without a tag is treated like a missing one and re-inflated, so the cast
        // below always finds a ViewHolder.
        if (row == null || row.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so root layout params from the row XML are not applied.
            row = inflater.inflate(R.layout.rowlay, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView)row.findViewById(R.id.imageview_icon);
            holder.title = (TextView)row.findViewById(R.id.textview_title);
            holder.description = (TextView)row.findViewById(R.id.textview_description);
            row.setTag(holder);
        }
        AppInfo item = items[position];
        // A null entry leaves the row's views as they were, so a recycled row keeps the previous
        // item's text and icon.
        if(item != null) {
            ViewHolder tag = (ViewHolder)row.getTag();
            tag.title.setText(item.title);
            tag.description.setText(item.description);
            tag.icon.setImageResource(item.iconResId);
        }
        return row;
    }

    /**
     * Caches the three child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
    }

}
