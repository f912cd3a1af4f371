/*
 * Service that, on each start, queues an UpSyncTask and then a DownSyncTask for the stored user on
 * a dedicated HandlerThread, each to run one second later.
 */
package com.brinoto.jyou.watch.service.androidService;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.brinoto.jyou.watch.background.DownSyncTask;
import com.brinoto.jyou.watch.background.UpSyncTask;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class JYouNormalDataSyncService extends Service {
	private HandlerThread syncThread;
	private Handler syncHandler;
	private String userId;
	private Handler resultHandler = new UploadResultHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read once at creation, so a later login is not seen until the service is recreated.
		userId = UserPreferences.getUserNetId();
		syncThread = new HandlerThread("data-sync");
		syncThread.start();
		syncHandler = new Handler(syncThread.getLooper());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper discards tasks that are still queued.
		syncThread.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		syncHandler.postDelayed(new UpSyncTask(getApplicationContext(), userId,
				resultHandler), 1000L);
		// Same delay on the same looper, so this runs after the upload task.
		syncHandler.postDelayed(new DownSyncTask(getApplicationContext(),
				userId), 1000L);
		// If the process is killed, the system restarts the service and delivers the last intent
		// again.
		return START_REDELIVER_INTENT;
	}
}
