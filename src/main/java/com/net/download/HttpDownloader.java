/*
 * Starts file downloads on background threads after checking the device's active network, and
 * opens the HTTP streams those threads read. downloadAsync stores the listener, builds a
 * DownloadTask and starts a new thread for it. The task calls back into open, which sends the
 * request with a new DefaultHttpClient, reports PREPARE with the content length and returns the
 * body stream.
 */
package com.net.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public final class HttpDownloader {

	/**
	 * This field is static, so each new HttpDownloader replaces the context that every instance
	 * uses for its network check.
	 */
	private static Context appContext;
	boolean debug = true;
	private int timeout = 5000;
	private String charset = HTTP.UTF_8;
	/**
	 * open reads this field to report PREPARE. Each downloadAsync call replaces it, so overlapping
	 * downloads report PREPARE to the latest listener.
	 */
	private ProgressListener listener;

	public HttpDownloader(Context context) {
		appContext = context;
	}
	
	public final InputStream open(String url, HttpMethod method) throws IOException {
		HttpUriRequest request = null;

		switch (method) {
		case POST:
			// POST sends an empty form body.
			List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					formParams);
			HttpPost post = new HttpPost(url);
			request = post;
			post.setEntity(formEntity);
			break;
		case GET:
			String getUrl = url;
			if (url.indexOf("?") < 0) {
				getUrl += "?";
			}
			request = new HttpGet(getUrl);
		}
		if (request == null)
			throw new NullPointerException("HttpUriRequest request 为null");
		
		InputStream stream = null;
		HttpClient client = new DefaultHttpClient();
		if (debug)
			Log.v("project.rising.httpserver.Httpserver", "method:"+method.getValue() + "  url:" + url);
		HttpResponse response = client.execute(request);
		
		if (response != null) {
			// An error status fails the download like a lost connection, before PREPARE.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				throw new NetworkException();
			HttpEntity entity = response.getEntity();
			// HttpEntity reports a negative length when the size is unknown, and that value is
			// passed on as it is.
			long contentLength = entity.getContentLength();
			if (this.listener != null)
				this.listener.onProgress(TransferType.DOWNLOAD,
						TransferState.PREPARE, contentLength);
			stream = entity.getContent();
		}
		return stream;
	}
	

	/**
	 * DownloadTask takes the URL and the file path in the opposite order.
	 */
	public final void downloadAsync(String url, String filePath,
			ProgressListener listener) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean canDownload = false;
		// With no active network, canDownload stays false and the method returns without any
		// listener callback.
		if (activeNetworkInfo != null) {
            canDownload = activeNetworkInfo.isAvailable();
        }
		
		// downloads are skipped on a CMWAP mobile connection
		if (canDownload) {
            // getExtraInfo may return null. Calling equalsIgnoreCase on the literal makes that
            // case false instead of throwing.
            if (activeNetworkInfo.getTypeName().equalsIgnoreCase("mobile") && "cmwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo())){
            	canDownload = false;
            }
		}
		
		if (!canDownload)
			return;
        this.listener = listener;
		if (this.listener == null)
			Log.i("project.rising.httpserver.Httpserver",
                    "getDataAsyn()  listener is null");
		DownloadTask task = new DownloadTask(this, filePath, listener,
                url);
        Thread thread = new Thread(task);
		thread.start();

	}
}
