/*
 * Stages that HttpRequester reports to its ProgressReporter while reading a response.
 */
package com.net.download;

public enum StreamStage {
	PREPARE,TRANSFORMING, END, WAIT, NOTIFY;
	

}
