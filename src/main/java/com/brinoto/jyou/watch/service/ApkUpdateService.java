/*
 * Runs the in-app update flow. onCreate registers UpdateReceiver for connectivity, package and
 * check actions, builds the update prompt and reads the brand and manufacture meta-data;
 * checkUpdate starts UpdateCheckTask on a worker thread at most once a day. showDownloadProgress
 * shows a progress dialog, starts ApkDownloadTask on a new thread and posts a download
 * notification. ApkUpdateHandler then updates these from the shared package-private fields before
 * installApk opens the installer. Dialogs use the system alert window type because a service has
 * no activity window to attach them to.
 */
package com.brinoto.jyou.watch.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aceband.jyou.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;


public class ApkUpdateService extends Service {
	
	/**
	 * Overwritten in onCreate; brand and manufacture become null when the key is absent or the
	 * lookup throws.
	 */
	String packageName = "";
	String brand = "";
	String manufacture = "";
	
	Dialog updateDialog;
	
	/**
	 * Broadcast when the download notification is tapped, and included in the receiver's filter in
	 * onCreate, so the tap reaches UpdateReceiver.
	 */
	String showDownloadAction = "com.znjssb.ACTION_SHOW_DOWNLOAD";
	
	Dialog progressDialog;
	NotificationCompat.Builder notificationBuilder;
	ProgressBar progressBar;
	String downloadUrl = null;
	boolean downloadCancelled = false;
	boolean downloadFinished = false;
	/**
	 * All download notifications use this id, so each notify replaces the previous one instead of
	 * stacking.
	 */
	int notificationId = 1;
	/**
	 * Percentage from 0 to 100, read by ApkUpdateHandler for both the dialog bar and the
	 * notification.
	 */
	int downloadProgress;
	String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
	/**
	 * Must be set before installApk or handler message 3 runs, since new File(null) throws
	 * NullPointerException.
	 */
	String apkPath = null;
    /**
     * Created during service construction on the main thread, so the handler's dialog and
     * notification work runs there.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new ApkUpdateHandler(this);
	
	/**
	 * A single runnable instance; each showDownloadProgress call runs it on a fresh thread.
	 */
	private Runnable downloadTask = new ApkDownloadTask(this); 
	
	NotificationManager notificationManager;
	
	private UpdateReceiver updateReceiver;
	
	/**
	 * Reads a meta-data string from this service's own manifest entry. Any failure, including a
	 * missing key, is swallowed and yields null.
	 */
	private String getMetaData(String key) {
		String value = null;
		
		PackageManager pm = getPackageManager();
		try {
			ServiceInfo info = pm.getServiceInfo(new ComponentName(getApplicationContext(), ApkUpdateService.class), PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				value = info.metaData.getString(key);
			}
		} catch (Exception e) {
		}
		
		return value;
	}
	
	private Field findField(Object object, String name) {
		return findField(object.getClass(), name);
	}
	
	// Walks up the class hierarchy looking for a declared field with the given name
	private Field findField(Class<?> clazz, String name) {
		Class<?> currentClass = clazz;
		// getDeclaredField finds private fields but not inherited ones, hence the climb. The loop
		// stops before Object and returns null when no class in the chain declares the name.
		while (currentClass != Object.class) {
			try {
				return currentClass.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				currentClass = currentClass.getSuperclass();
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when the field is absent or cannot be set, so each ProgressBar write below
	 * simply has no effect where that field does not exist.
	 */
	private void setFieldValue(Object object, String name, Object value) {
		Field field = findField(object, name);
		if (field != null) {
			makeAccessible(field);
			
			try {
				field.set(object, value);
			} catch (IllegalAccessException e) {
			}
		}
	}
	
	/**
	 * setAccessible is only called when the field or its declaring class is not public.
	 */
	private void makeAccessible(Field field) {
		if (!Modifier.isPublic(field.getModifiers()) ||
				!Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}
	
	/**
	 * Builds the update prompt without showing it; handler message 4 shows it. The system alert
	 * window type lets it appear from the application context.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle(R.string.update_download_title);
		builder.setMessage(R.string.update_download_content);
		builder.setPositiveButton(R.string.update_download, new UpdateConfirmListener(this));
		builder.setNegativeButton(R.string.logo_cancle, new UpdateDismissListener(this));
		updateDialog = builder.create();
		updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
	
	/**
	 * Creates every object the handler's download messages use: progressBar, progressDialog,
	 * notificationManager and notificationBuilder. It must run before messages 1, 2, 3 or 5 are
	 * sent, or those cases dereference null.
	 */
	final void showDownloadProgress() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle(R.string.update_download_progress);
		
		LinearLayout layout = new LinearLayout(getApplicationContext());
		
		progressBar = new ProgressBar(getApplicationContext());
		// Force the progress bar out of indeterminate-only mode through its private fields
		setFieldValue(progressBar, "mIndeterminateOnly", false);
		setFieldValue(progressBar, "mOnlyIndeterminate", false);
		// A maximum of 100 matches the percentage kept in downloadProgress.
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		progressBar.setMinimumHeight(10);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = 30;
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.bottomMargin = 30;
		// Overrides the MATCH_PARENT height with a fixed 30 pixels; the margins are also in
		// pixels.
		lp.height = 30;
		
		layout.addView(progressBar, lp);
		
		builder.setView(layout);
		
		builder.setNegativeButton(android.R.string.cancel, new DownloadCancelListener(this));
		builder.setPositiveButton(android.R.string.ok, new DownloadResumeListener(this));
		progressDialog = builder.create();
		progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Outside taps cannot dismiss the dialog, so only its buttons close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// Cleared before the thread starts, so a cancel from an earlier download does not carry
		// over.
		downloadCancelled = false;
		new Thread(downloadTask).start();
		
		// These are assigned after the download thread starts. Handler messages that use them are
		// processed on the main thread, so when this method runs there, those messages wait until
		// it returns.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(showDownloadAction);
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		Application application = getApplication();
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(application.getApplicationInfo().icon);
		notificationBuilder.setContentTitle(getResources().getString(R.string.update_download_apk));
		notificationBuilder.setContentText(getResources().getString(R.string.update_download_progress));
		notificationBuilder.setTicker(getResources().getString(R.string.update_download_apk));
		notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setProgress(100, 0, false);
		// Posts the notification at 0 of 100; the handler later reposts it under the same id.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}
	
	/**
	 * Does nothing if the file is missing. FLAG_ACTIVITY_NEW_TASK is required to start an activity
	 * from a non-activity context.
	 */
	final void installApk() {
		File file = new File(apkPath);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			getApplicationContext().startActivity(intent);
		}
	}
	
	// Checks at most once a day, unless forced
	void checkUpdate(Context context, boolean force) {
		// The day is formatted as yyyyMMdd in Locale.US, so the key changes exactly when the
		// calendar day changes, whatever the device locale.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String curDate = sdf.format(calendar.getTime());
		
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);
		// A stored day that differs from today starts a check and records today; on the same day a
		// check starts only when force is true.
		if (!sp.getString("date", "").equals(curDate)) {
			new Thread(new UpdateCheckTask(this, this, force)).start();
			// The day is written as soon as the thread starts, not when the check finishes, so a
			// failed check is not repeated that day unless forced. commit writes synchronously.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("date", curDate);
			editor.commit();
		} else {
			if (force) {
				new Thread(new UpdateCheckTask(this, this, force)).start();
			}
		}
	}

	/**
	 * Returning null means clients cannot bind; the service is used only in started mode.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The receiver must be registered before any of its actions can arrive, and showUpdateDialog
	 * must run before handler message 4 shows updateDialog.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(showDownloadAction);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction("check_update_version");
		updateReceiver = new UpdateReceiver(this);
		registerReceiver(updateReceiver, filter);
		
		showUpdateDialog();
		
		packageName = getPackageName();
		brand = getMetaData("brand");
		manufacture = getMetaData("manufacture");
	}
	
	/**
	 * Balances the registerReceiver call made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(updateReceiver);
	}
	
	/**
	 * If the process is killed, the system restarts the service and redelivers the last start
	 * intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_REDELIVER_INTENT;
	}
}
