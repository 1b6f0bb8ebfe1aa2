/*
 * The guide's last page, showing a grid of recommended apps with a download button. It shares the
 * activity's recommendedApps list with its adapter and starts icon loading on a background thread.
 * refreshHandler redraws the grid as icons arrive.
 */
package com.welvinor.angelababy;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

final class DownloadPage extends LinearLayout {
    public GridView grid;
    AppListAdapter adapter;
    Handler refreshHandler;
    private Button downloadButton;
    final GuideActivity activity;

    public DownloadPage(GuideActivity activity, Context ctx) {
        super(ctx);
        // Handler's no-argument constructor binds to the constructing thread's Looper, so
        // refreshes are delivered on that thread, where the grid can be updated.
        refreshHandler = new DownloadPageHandler(this);
        this.activity = activity;
        View view = LinearLayout.inflate(ctx, R.layout.guide03, this);
        grid = (GridView) view.findViewById(R.id.grid);
        downloadButton = (Button) view.findViewById(R.id.download_btn);
        adapter = new AppListAdapter(activity, activity.recommendedApps);
        grid.setAdapter(adapter);

        new Thread(new IconLoadDispatcher(this, refreshHandler)).start();

        downloadButton.setOnClickListener(new DownloadClickListener(this));
    }
}
