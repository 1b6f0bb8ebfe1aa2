/*
 * The GET and POST choices for HttpRequester's request methods.
 */
package com.net.download;

public enum RequestMethod {
	POST("POST"), GET("GET");

	private String value;

	private RequestMethod(String value) {
		this.value = value;
	}
}
