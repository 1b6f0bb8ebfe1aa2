/*
 * Binds the shared list of recommended apps to grid cells, one cell per app showing its icon, its
 * name and a checkbox tied to its selected flag. Cells are recycled through a ViewHolder kept as
 * the view's tag. Each bind reads the current icon bitmap and falls back to a bundled drawable
 * while the download is still pending.
 */
package com.welvinor.angelababy;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The same list object the activity fills, so a notifyDataSetChanged after the list changes is
     * enough to show new items.
     */
    private List<AppInfo> items;
    /**
     * Scratch holder for the cell being bound, reassigned on every getView call.
     */
    private ViewHolder holder;
    final GuideActivity activity;

    public AppListAdapter(GuideActivity activity, List<AppInfo> list) {
        this.activity = activity;
        items = list;
        inflater = (LayoutInflater) activity.context
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * Returns the position itself, not the AppInfo, so callers that need the app must index the
     * list.
     */
    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {
        // A null convertView means no recycled cell is available, so one is inflated and its child
        // views are looked up once and stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.items);
            holder.title = (TextView) convertView
                    .findViewById(R.id.name);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo item = items.get(position);
        String txt;
        // Logs whether the icon has arrived for this position, with the position number appended
        // to the message.
        if (item.icon.bitmap != null)
            txt = "==== icon is ok" + position;
        else
            txt = "=== icon is empty" + position;
        Log.d("shangqu",
                txt);
        // A fresh listener on every bind, so the checkbox writes into the item now shown at this
        // position. Set before setChecked, so the last app's listener doesn't take this state.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, item));
        holder.checkBox.setChecked(item.selected);
        // Falls back to the bundled icon until IconLoader has stored a bitmap; the refresh that
        // IconLoader triggers rebinds the cell with the real image.
        if (item.icon.bitmap == null)
            holder.image.setImageResource(R.drawable.icon);
        else
            holder.image.setImageBitmap(item.icon.bitmap);
        holder.title.setText(item.name);

        return convertView;
    }
}
