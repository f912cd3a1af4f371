/*
 * Service that runs the first-time data download. Each start sets running to true; it then posts
 * message 18 if the stored user net id is empty, or else marks is_sync_data, shows three progress
 * notifications and runs FirstSyncTask on a new thread. The task and CancelReceiver report back
 * through handler, using the three notification ids as message arg2. The task's counters and pages
 * sit in static fields so FirstSyncTask can read and reset them directly.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.model.common.Page;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class JYouFirstDataSyncService extends Service {
	NotificationCompat.Builder stepNotification;
	NotificationCompat.Builder sleepNotification;
	NotificationCompat.Builder heartNotification;
	NotificationManager notificationManager;
	/**
	 * The three ids are distinct so each data type keeps its own notification slot.
	 */
	int stepNotificationId = 0;
	int sleepNotificationId = 1;
	int heartNotificationId = 2;
	/**
	 * Read from the sync thread between pages and records; when false the loops stop.
	 */
	boolean running = true;
	SyncNotifyHandler handler = new SyncNotifyHandler(this, this);
	/**
	 * The same instance is handed to a new Thread on every start.
	 */
	private Runnable syncRunnable = new FirstSyncTask(this);
	static int stepSynced;
	static int sleepSynced;
	static int heartSynced;
	static int retryCount;
	static int pageSize;
	static Page stepPage;
	static Page sleepPage;
	static Page heartPage;
	public BroadcastReceiver cancelReceiver = new CancelReceiver(this);

	/**
	 * Posts one notification per data type, each with a determinate bar at 0 of 100 and no default
	 * sound, vibration or lights. The builders are kept in fields.
	 */
	private void showSyncNotifications() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Application application = getApplication();
		// Step
		stepNotification = new NotificationCompat.Builder(this);
		stepNotification.setSmallIcon(application.getApplicationInfo().icon);
		stepNotification.setContentTitle(getResources().getString(
				R.string.step_sync_title));
		stepNotification.setContentText(getResources().getString(
				R.string.step_sync_ongoing));
		stepNotification.setTicker(getResources().getString(
				R.string.step_sync_title));
		stepNotification.setDefaults(0);
		stepNotification.setPriority(Notification.PRIORITY_HIGH);
		stepNotification.setProgress(100, 0, false);
		stepNotification.build().flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(stepNotificationId,
				stepNotification.build());
		// Sleep
		sleepNotification = new NotificationCompat.Builder(this);
		sleepNotification.setSmallIcon(application.getApplicationInfo().icon);
		sleepNotification.setContentTitle(getResources().getString(
				R.string.sleep_sync_title));
		sleepNotification.setContentText(getResources().getString(
				R.string.sleep_sync_ongoing));
		sleepNotification.setTicker(getResources().getString(
				R.string.sleep_sync_title));
		sleepNotification.setDefaults(0);
		sleepNotification.setPriority(Notification.PRIORITY_HIGH);
		sleepNotification.setProgress(100, 0, false);
		notificationManager.notify(sleepNotificationId,
				sleepNotification.build());
		// Heart
		heartNotification = new NotificationCompat.Builder(this);
		heartNotification.setSmallIcon(application.getApplicationInfo().icon);
		heartNotification.setContentTitle(getResources().getString(
				R.string.heart_sync_title));
		heartNotification.setContentText(getResources().getString(
				R.string.heart_sync_ongoing));
		heartNotification.setTicker(getResources().getString(
				R.string.heart_sync_title));
		heartNotification.setDefaults(0);
		heartNotification.setPriority(Notification.PRIORITY_HIGH);
		heartNotification.setProgress(100, 0, false);
		notificationManager.notify(heartNotificationId,
				heartNotification.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cancle_notification");
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(cancelReceiver, intentFilter);
		LogUtil.logErrorWithTag("JYouFirstDataSyncService", "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cancelReceiver);
		LogUtil.logErrorWithTag("JYouFirstDataSyncService", "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		running = true;
		// Only an empty net id skips the sync; message 18 goes to the handler instead.
		if ("".equals(UserPreferences.getUserNetId())) {
			handler.obtainMessage(18).sendToTarget();
		} else {
			UserPreferences.putBoolean("is_sync_data", true);
			showSyncNotifications();
			new Thread(syncRunnable).start();
		}
		// START_NOT_STICKY: the system does not recreate the service if its process is killed.
		return START_NOT_STICKY;
	}
}
