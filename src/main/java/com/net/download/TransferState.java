/*
 * States sent with a TransferType to ProgressListener; when paired with ERROR, they say which step
 * failed.
 */
package com.net.download;

public enum TransferState {
    STARTED("started"),

	DOWNLOADING("downloading"),

	UPLOADING("uploading"),

	FINISHED("finished"),

	PREPARE("prepare"),

	FILEERROR("fileStreamNotCreated"),

	SERVERCONNECTERROR("servletNotConnect"),

	PAUSE("pause");
	
	private String value;
	
	private TransferState(String value) {
		this.value = value;
	}
}
