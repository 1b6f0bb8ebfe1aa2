/*
 * Receives download progress and errors from HttpDownloader and DownloadTask.
 */
package com.net.download;

public interface ProgressListener {
	void onProgress(TransferType type, TransferState state, long bytesComplete);
}
