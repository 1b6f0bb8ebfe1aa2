/*
 * Runs app downloads one after another from a shared queue and reports them through notifications.
 * onStartCommand turns each download intent into a DownloadTask on the queue. The download thread
 * reports through onProgress, which writes the size, the byte count, the failure flag and the
 * task's done flag. pollDownloads reads those on the main thread, updates the notification, and
 * once the task is done installs or reports it and starts the next. currentItem, fileSize,
 * received and failed are the state the two threads share, and they describe only one task at a
 * time.
 */
package com.welvinor.angelababy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.net.download.HttpDownloader;
import com.net.download.ProgressListener;
import com.net.download.TransferState;
import com.net.download.TransferType;

import java.io.File;
import java.util.Queue;

/**
 * Downloads the apps that the guide asks for, one at a time, each with its own notification, and
 * hands each finished file to the package installer.
 */
public final class SoftwareService extends Service implements ProgressListener {
	/**
	 * Static, so it is shared by every instance of the service. pollDownloads removes each
	 * finished task from it.
	 */
	static Queue<DownloadTask> downloadQueue;
	DownloadTask currentItem;
	HttpDownloader downloader;
	Handler progressHandler = new ServiceHandler(this);
	Runnable startTask = new ServiceTickRunnable(this);
	private final Handler messageHandler = new ServiceMessageHandler(this);
	private DownloadQueue queue;
	private NotificationManager notificationManager;
	/**
	 * Counter for notification ids. Only requests that ask for a notification take the next one.
	 */
	private int lastNotificationId;
	/*
	 * 当前下载的大小、已下载的字节数和是否失败，由下载线程写入
	 */
	private volatile long fileSize;
	private volatile long received;
	private volatile boolean failed;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloader = new HttpDownloader(this);
		queue = new DownloadQueue(this);
		// The first poll runs 2 s after creation; onDestroy removes it if it is still pending.
		progressHandler.postDelayed(startTask, 2000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "download".equals(intent.getStringExtra("start"))) {
			String name = intent.getStringExtra("name");
			String url = intent.getStringExtra("url");
			// With notify set, ids run 1, 2, 3 in request order. Without it the id is 0.
			int id = intent.getBooleanExtra("notify", false) ? ++lastNotificationId : 0;
			// The file is named after the app in the private files directory, so two requests for
			// the same name write to the same path.
			String path = new File(getFilesDir(), name + ".apk").getPath();
			queue.enqueue(new DownloadTask(this, id, url, path, name, url, name));
		}
		// The system does not recreate the service after killing it unless intents are still
		// pending, so queued work is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops a pending poll so it cannot run against a destroyed service.
		progressHandler.removeCallbacks(startTask);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called on the download thread for the current item. The first ERROR ends the item as
	 * failed and is told to the user on the main thread.
	 */
	@Override
	public void onProgress(TransferType type, TransferState state, long bytesComplete) {
		// Read once, because pollDownloads on the main thread may set currentItem to null between
		// the checks.
		DownloadTask item = currentItem;
		// Events after an ERROR or FINISHED are dropped, so a later FINISHED cannot turn a failure
		// into a success.
		if (item == null || item.done)
			return;
		if (type == TransferType.ERROR) {
			failed = true;
			item.done = true;
			// The failure text is posted to messageHandler instead of being shown here, since this
			// code runs on the download thread.
			messageHandler.obtainMessage(0,
					getString(R.string.download_failed, item.title)).sendToTarget();
		} else if (state == TransferState.PREPARE) {
			// For PREPARE the third value is the total size (2500 for a 2500-byte file), not a
			// count of bytes received.
			fileSize = bytesComplete;
			received = 0;
		} else if (state == TransferState.STARTED) {
			item.startTime = System.currentTimeMillis();
		} else if (state == TransferState.DOWNLOADING) {
			// Each DOWNLOADING event carries one block, not a running total. Blocks of 1024, 1024
			// and 452 add up to 2500.
			received += bytesComplete;
		} else if (state == TransferState.FINISHED) {
			// Time from STARTED to FINISHED, in milliseconds.
			item.elapsed = System.currentTimeMillis() - item.startTime;
			item.done = true;
		}
	}

	static void processMessage(SoftwareService service, String text) {
		Toast.makeText(service, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Run every 2 s: shows the current item's progress, or once it is done takes it off the queue,
	 * installs it unless it failed, and starts the next.
	 */
	static void pollDownloads(SoftwareService service) {
		DownloadTask item = service.currentItem;
		if (item == null)
			return;
		if (!item.done) {
			long size = service.fileSize;
			// The multiplication is done on a long before dividing, so large files do not
			// overflow: 150000 of 300000 bytes gives 50. A size of 0, before PREPARE arrives,
			// shows 0 instead of dividing by zero.
			service.updateNotification(item, size > 0 ? (int) (service.received * 100 / size) : 0,
					item.title);
			return;
		}
		// A done task leaves the static queue here, on the main thread, not on the download
		// thread.
		downloadQueue.remove(item);
		service.currentItem = null;
		// A failed task keeps its progress at 0 and is never handed to the installer.
		if (service.failed) {
			service.updateNotification(item, 0,
					service.getString(R.string.download_failed, item.title));
		} else {
			service.updateNotification(item, 100,
					service.getString(R.string.download_done, item.title));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(item.path)),
					"application/vnd.android.package-archive");
			// Needed because a Service has no activity task of its own in which to start the
			// installer.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(install);
		}
		// Reset so that the next task does not start out marked as failed.
		service.failed = false;
		service.queue.setRunning(false);
		service.queue.startNext();
	}

	/**
	 * Null notifications are ignored. The content view starts at 0 of 100, the same scale that
	 * updateNotification uses.
	 */
	void showDownloadNotification(Notification notification, String title, int id) {
		if (notification == null)
			return;
		notification.icon = R.drawable.icon;
		notification.tickerText = title;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		notification.contentView.setTextViewText(R.id.title, title);
		notification.contentView.setProgressBar(R.id.progress, 100, 0, false);
		notificationManager.notify(id, notification);
	}

	private void updateNotification(DownloadTask item, int progress, String text) {
		// Tasks created without a notification are skipped.
		if (item.notification == null)
			return;
		item.notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
		item.notification.contentView.setTextViewText(R.id.title, text);
		// Posting again with the same id replaces the notification already shown instead of adding
		// a new one.
		notificationManager.notify(item.notificationId, item.notification);
	}
}
