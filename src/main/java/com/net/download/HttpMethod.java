/*
 * The GET and POST choices for HttpDownloader.open, with their names for logging.
 */
package com.net.download;

public enum HttpMethod {
	POST("POST"), GET("GET");

	private String label;

	private HttpMethod(String label) {
		this.label = label;
	}

	public final String getValue() {
		return this.label;
	}
}
