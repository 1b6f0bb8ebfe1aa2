/*
 * Writes a checkbox's state into the selected flag of the one app it was created for;
 * DownloadClickListener reads that flag when downloads start.
 */
package com.welvinor.angelababy;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AppListAdapter adapter;
    private final AppInfo item;

    CheckChangeListener(AppListAdapter adapter, AppInfo app) {
        this.adapter = adapter;
        item = app;
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        item.selected = checked;
    }
}
