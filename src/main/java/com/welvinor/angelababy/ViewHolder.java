/*
 * Caches the child views of one grid cell and is stored as the cell's tag, so a recycled cell is
 * not searched again.
 */
package com.welvinor.angelababy;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewHolder {
    public TextView title;

    public ImageView image;

    public CheckBox checkBox;

    public LinearLayout container;
}
