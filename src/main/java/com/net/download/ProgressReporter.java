/*
 * Receives a whole-number percent together with the stream stage it was reached at.
 */
package com.net.download;

/**
 * Listener of HttpRequester: the percent it keeps and the stage of the stream copy.
 */
public interface ProgressReporter {
	void onProgress(int percent, StreamStage stage);
}
