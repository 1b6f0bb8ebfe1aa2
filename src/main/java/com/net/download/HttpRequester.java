/*
 * Performs synchronous GET or POST requests and delivers the body either into a file or as a byte
 * array. Both public methods go through execute, which builds the request, sends it on a lazily
 * created static client and throws for a non-2xx status. logContentLength then reports PREPARE,
 * and copyStream copies the body, reporting TRANSFORMING for each block and END at the finish, and
 * closes both streams. Progress goes to progressListener only when it is set.
 */
package com.net.download;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class HttpRequester {
	public boolean debug = true;
	private String charset = HTTP.UTF_8;
	private ProgressReporter progressListener;
	/**
	 * Sent as it is with each progress report; this class only reads it.
	 */
	protected int progressPercent;
	private int socketTimeout = 3000;
	private int connectTimeout = 10000;
	
	/**
	 * The client is static and created once. The first execute call fixes charset and timeouts
	 * from that instance's fields, and all later instances reuse that client and its connection
	 * pool.
	 */
	private static HttpClient sharedClient;

	private void copyStream(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] byteArray = new byte[1024];
			int read = input.read(byteArray);
			
			while(-1 != read ){
				output.write(byteArray, 0, read);
				if (this.progressListener != null) {
					this.progressListener.onProgress(this.progressPercent,
							StreamStage.TRANSFORMING);
				}
				read = input.read(byteArray);
			}
			if (this.progressListener != null) {
				this.progressListener.onProgress(this.progressPercent,
						StreamStage.END);
			}
		} finally{
			if (null != output) {
				try {
					output.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	private void logContentLength(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Length");
		if (header != null) {
			String length = header.getValue();
			System.out.println("下载的文件大小：" + length);
			// The parsed value is discarded, but a non-numeric header makes Long.valueOf throw
			// NumberFormatException out of the public method.
			Long.valueOf(length).longValue();
		}
		
		if (this.progressListener != null) {
			this.progressListener.onProgress(this.progressPercent,
					StreamStage.PREPARE);
		}
	}

	private HttpResponse execute(RequestMethod method,
			String url, Map<String, String> params) throws IOException {

		HttpUriRequest request = null;
		
		switch (method) {
		case POST:
			request = new HttpPost(url);
			List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
			// Null params give an empty form, and values are encoded with charset.
			if (params != null) {
				Iterator<String> keys = params.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					formparams.add(new BasicNameValuePair(key, params
							.get(key)));
				}
			}
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					formparams, charset);
			((HttpPost) request).setEntity(urlEncodedFormEntity);
			break;
		case GET:
			if (null != params && !params.isEmpty()) {
				StringBuilder builder = new StringBuilder(url);
				Iterator<String> keys = params.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					if (url.contains("?")) {
						builder.append("&");
						builder.append(key).append("=")
								.append(URLEncoder.encode(params.get(key),charset));
					} else {
						builder.append("?");
						builder.append(key).append("=")
								.append(URLEncoder.encode(params.get(key),charset));
						// url now contains "?", so the following keys are joined with "&"
						url = url + builder;
					}
				}
				// builder holds the finished URL. url, changed inside the loop, only drives the "?"
				// test.
				url = builder.toString();
			}
			if (this.debug) {
				System.out.println("request url:" + url);
			}
			request = new HttpGet(url);
			break;
		}
		
		if (sharedClient == null) {
			BasicHttpParams clientParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(clientParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(clientParams, charset);
			HttpProtocolParams.setUseExpectContinue(clientParams, true);
			// The connection-manager timeout is how long a request waits for a pooled connection,
			// in milliseconds. The connect and read timeouts are set next.
			ConnManagerParams.setTimeout(clientParams, this.socketTimeout);
			HttpConnectionParams.setConnectionTimeout(clientParams,
					this.connectTimeout);
			HttpConnectionParams.setSoTimeout(clientParams, 10000);
			HttpConnectionParams.setSocketBufferSize(clientParams, 8192);
			HttpClientParams.setRedirecting(clientParams, true);
			HttpProtocolParams
					.setUserAgent(
							clientParams,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// The thread-safe manager lets requests from several threads share the single static
			// client.
			ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(
					clientParams, schemeRegistry);
			sharedClient = new DefaultHttpClient(connectionManager, clientParams);
		}

		HttpResponse response = sharedClient.execute(request);
		// An error status is thrown, not returned as the body. Its body is read away first, which
		// frees the pooled connection.
		int status = response.getStatusLine().getStatusCode();
		if (status / 100 != 2) {
			response.getEntity().consumeContent();
			throw new IOException("HTTP status " + status);
		}
		return response;

	}

	/**
	 * The file at filePath is created or truncated before the request, so a failed request, an
	 * error status too, leaves it empty.
	 */
	public final void downloadToFile(RequestMethod method,
			String url, String filePath) throws IOException {
		FileOutputStream fileOutput = new FileOutputStream(filePath);
		try {
			HttpResponse response = execute(method, url, null);
			logContentLength(response);
			InputStream input = response.getEntity().getContent();
			// copyStream closes fileOutput itself. The second close in finally has no effect on a
			// closed FileOutputStream and covers failures that happen before the copy.
			copyStream(input, fileOutput);
		} finally {
			fileOutput.close();
		}
	}

	public final byte[] requestBytes(RequestMethod method,
			String url, Map<String, String> params) throws IOException {
		HttpResponse response = execute(method, url, params);
		logContentLength(response);
		InputStream input = response.getEntity().getContent();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copyStream(input, output);
		// copyStream has already closed output, but closing a ByteArrayOutputStream has no effect.
		// toByteArray therefore still returns the whole body, which is held in memory.
		return output.toByteArray();
	}
}
