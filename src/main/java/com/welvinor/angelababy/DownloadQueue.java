/*
 * Keeps pending download tasks in a list held in a static field of SoftwareService and starts them
 * one at a time. enqueue adds a task and shows its notification. If nothing is running, it then
 * calls startNext. startNext peeks at the head of the list and hands its download URL and path to
 * the service's downloader. An empty list stops the service instead. While running is true,
 * startNext does nothing, so setRunning(false) must be called before the next task can start.
 */
package com.welvinor.angelababy;

import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public final class DownloadQueue {
	private boolean running;
	final SoftwareService service;
	DownloadQueue(SoftwareService service) {
		super();
		this.service = service;
		this.running = false;
		// Replaces the shared static list, so any tasks queued before this constructor ran are
		// dropped.
		SoftwareService.downloadQueue = new LinkedList<DownloadTask>();
	}

	private synchronized Queue<DownloadTask> getQueue() {
		return SoftwareService.downloadQueue;
	}

	/**
	 * Tasks count as duplicates when their url matches, ignoring path and downloadUrl; if
	 * iteration throws, it reports false.
	 */
	private  static boolean containsTask(DownloadTask task) {
		boolean found = false;
		try {

			for(DownloadTask item : SoftwareService.downloadQueue){
				Log.e("ttt",item.url);
				if ((item != null) 
						&& (item.url != null) 
						&& (item.url.equals(task.url))) {
					found = true;
					break;
				}
			}		

			return found;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void startNext() {
		if (!running) {
			this.setRunning(true);
			if (getQueue().isEmpty()) {
				this.service.stopSelf();
			} else {
				// peek leaves the task in the list, so containsTask still sees it while it
				// downloads.
				DownloadTask task = getQueue().peek();
				this.service.currentItem = task;
				Log.d("tttt", "===start download item and item url is " + task.url + " item state is " + task.state);
				// Only a task in state 0 starts, moving to state 1; any other state just clears
				// running.
				if ((task != null) && (task.state == 0)) {
					task.state = 1;
					this.service.downloader.downloadAsync(task.downloadUrl, task.path, this.service);
				} else {
					this.setRunning(false);
				}
			}
		}
	}

	public final void enqueue(DownloadTask task) {
		if(!containsTask(task)){
			getQueue().add(task);
			this.service.showDownloadNotification(task.notification, task.title, task.notificationId);
			if(!this.running) {
				startNext();
			}
		} else {
			Log.v("SoftwareService","存在该下载"+task.url);
			// A duplicate is not queued, and the file at the new task's path is deleted.
			File file = new File(task.path);//删除已下载的
			file.delete();
		}
	}

	public final synchronized void setRunning(boolean running) {
		this.running = running;
	}
}
