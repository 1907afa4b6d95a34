/*
 * Binds an array of AppInfo rows to list rows, showing each row's icon, title and description.
 * getView reuses a recycled row only when it carries a ViewHolder tag, otherwise inflates a new
 * one, then fills it from the array at the given position.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.snakeonscreen.apps.AppInfo;

public class AppListAdapter extends ArrayAdapter<AppInfo> {

    /**
     * The same array passed to the superclass; getView reads rows from it directly by position.
     */
    private AppInfo[] apps;
    private Resources r;
    private String label = null;
    private Context context;

    public AppListAdapter(Context context, int txtViewResourceId,
                          AppInfo[] appsList) {
        super(context, txtViewResourceId, appsList);
        this.apps = appsList;
        r = context.getResources();
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row without a holder tag is not reused, since the cast below needs one.
        if (rowView == null || rowView.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.rowlay, null);

            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.imageview_icon);
            holder.title = (TextView) rowView.findViewById(R.id.textview_title);
            holder.description = (TextView) rowView.findViewById(R.id.textview_description);
            rowView.setTag(holder);
        }

        final AppInfo o = apps[position];
        // A null entry leaves the row untouched, so a recycled row keeps its earlier contents.
        if (o != null) {
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.title.setText(o.title);
            holder.description.setText(o.description);
            holder.icon.setImageResource(o.iconRes);
        }

        return rowView;
    }

    /**
     * Caches the child views so a reused row skips three lookups by id.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
    }
}
