/*
 * Holds one download's source URLs, target path, title, notification and progress fields.
 * DownloadQueue matches tasks by url and starts only those in state 0, moving them to state 1.
 */
package com.welvinor.angelababy;

import android.app.Notification;

public final class DownloadTask {

	final SoftwareService service;
	String downloadUrl;
	boolean done;
	long startTime;
	long elapsed;
	public String name;
	Notification notification;
	int notificationId;
	public String url;
	public int state;
	public String path;
	private boolean paused;  
	public String title;
	

	DownloadTask(SoftwareService softwareService, int notificationId, String url,String path, String title, String downloadUrl,String name) {
		this.service = softwareService;
		this.startTime = 0;

		this.notificationId = notificationId;
		// With an id of zero or less, notification stays null and is still passed to the service
		// when the task is enqueued.
		if (this.notificationId > 0) {
			this.notification = new Notification();
		}
		this.url = url;
		this.path = path;
		this.elapsed = 0;
		this.paused = false;
		this.title = title;
		this.downloadUrl = downloadUrl;
		this.name = name;
	}
}
