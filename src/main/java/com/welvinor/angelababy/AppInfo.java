/*
 * Holds one recommended app parsed from a JSON object, and offers a static helper that fetches an
 * image over HTTP and decodes it. The constructor also creates the app's IconHolder, whose bitmap
 * is filled later by IconLoader through downloadBitmap.
 */
package com.welvinor.angelababy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

final class AppInfo {
    final GuideActivity activity;
    public int id;

    public String name;
    public String downloadUrl;
    public IconHolder icon;
    public boolean selected;
    public String description;

    /**
     * Uses the opt getters, so a missing key gives 0 for the id and an empty string for the text
     * fields instead of throwing. Every app starts selected, so it is downloaded unless its
     * checkbox is cleared.
     */
    public AppInfo(GuideActivity activity, JSONObject obj) {
        this.activity = activity;
        id = obj.optInt("aid");
        name = obj.optString("name");
        downloadUrl = obj.optString("downurl");
        String iconUrl = obj.optString("picurl");
        icon = new IconHolder(this, iconUrl);
        description = obj.optString("desc");
        selected = true;
    }

    /**
     * Returns null when the URL is malformed or the connection fails. Otherwise it returns
     * whatever BitmapFactory.decodeStream yields, which is null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bmp = null;
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null)
            return null;
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
