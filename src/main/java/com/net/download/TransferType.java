/*
 * The kind of event a ProgressListener call reports: error, download or upload.
 */
package com.net.download;

public enum TransferType {
    ERROR("error"),

	DOWNLOAD("download"),

	UPLOAD("upload");
	
	private String label;
	
	private TransferType(String label) {
		this.label = label;
	}
}
