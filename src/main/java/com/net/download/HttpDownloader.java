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
	 * This is static, so every constructor call replaces the context that all instances use in
	 * downloadAsync.
	 */
	private static Context appContext;
	boolean debug = true;
	private int timeout = 5000;
	private String charset = HTTP.UTF_8;
	private ProgressListener listener;

	public HttpDownloader(Context paramContext) {
		appContext = paramContext;
	}
	
	public final InputStream open(String url, HttpMethod method) throws IOException {
		HttpUriRequest localAbstractHttpMessage = null;

		switch (method) {
		// POST sends an empty form body, so the URL carries all of the input.
		case POST:
			List<BasicNameValuePair> localArrayList = new ArrayList<BasicNameValuePair>();
			UrlEncodedFormEntity localUrlEncodedFormEntity = new UrlEncodedFormEntity(
					localArrayList);
			HttpPost localHttpPost = new HttpPost(url);
			localAbstractHttpMessage = localHttpPost;
			localHttpPost.setEntity(localUrlEncodedFormEntity);
			break;
		case GET:
			String getUrl = url;
			if (url.indexOf("?") < 0) {
				getUrl += "?";
			}
			HttpGet localHttpGet = new HttpGet(getUrl);
			localAbstractHttpMessage = localHttpGet;
		}
		if (localAbstractHttpMessage == null)
			throw new NullPointerException("HttpUriRequest request 为null");
		
		InputStream stream = null;
		HttpClient client = new DefaultHttpClient();
		if (debug)
			Log.v("project.rising.httpserver.Httpserver", "method:"+method.getValue() + "  url:" + url);
		HttpResponse localHttpResponse = client.execute(localAbstractHttpMessage);
		
		if (localHttpResponse != null) {
			// An error status fails the download like a lost connection, before PREPARE.
			if (localHttpResponse.getStatusLine().getStatusCode() / 100 != 2)
				throw new NetworkException();
			HttpEntity localHttpEntity = localHttpResponse.getEntity();
			long contentLength = localHttpEntity.getContentLength();
			// PREPARE carries the entity length, which is negative when the server sends no
			// length.
			if (this.listener != null)
				this.listener.onProgress(TransferType.DOWNLOAD,
						TransferState.PREPARE, contentLength);
			stream = localHttpEntity.getContent();
		}
		// Returns null when there is no response. The caller owns the stream and must close it.
		return stream;
	}
	

	/**
	 * paramString1 is the URL and paramString2 is the file path. DownloadTask takes them in the
	 * opposite order.
	 */
	public final void downloadAsync(String paramString1, String paramString2,
			ProgressListener listener) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager)appContext.getSystemService("connectivity")).getActiveNetworkInfo();
        boolean isWap = false;
		// With no active network, flag stays false and the method returns without any listener
		// callback.
		if (activeNetworkInfo != null) {
            isWap = activeNetworkInfo.isAvailable();
        }
		boolean flag = isWap;
		
		// downloads are skipped on a CMWAP mobile connection
		if (flag) {
			boolean isWap1 = true;
            if (activeNetworkInfo.getTypeName().equalsIgnoreCase("mobile") && "cmwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo())){
            	isWap1 = false;
            }
            flag = isWap1;
		}
		
		if (!flag)
			return;
        // The listener is stored on this shared instance, so open() reports PREPARE to whichever
        // caller set it most recently.
        this.listener = listener;
		if (this.listener == null)
			Log.i("project.rising.httpserver.Httpserver",
                    "getDataAsyn()  listener is null");
		DownloadTask runable = new DownloadTask(this, paramString2, listener,
                paramString1);
        // Every call runs on its own new thread, so all callbacks arrive off the caller's thread.
        Thread thread = new Thread(runable);
		thread.start();

	}
}
