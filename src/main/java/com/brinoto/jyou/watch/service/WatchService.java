/*
 * Foreground service that owns the phone's Bluetooth LE link to the watch and routes events to it.
 * onCreate builds a GattManager over the BleScanner adapter, starts a PhoneCallListener on call
 * state and registers WatchServiceReceiver for watch-state, settings, phone and app-message
 * actions. It then pins a foreground notification and finally sends message 3 to
 * WatchServiceHandler. The helper objects are all built with this service and share its
 * package-private flags, counters and connection. Bound clients receive WatchBinder, and connect,
 * sendBytes and disconnectWatch wrap the GattManager.
 */
package com.brinoto.jyou.watch.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.aceband.jyou.R;
import com.brinoto.ble.BleScanner;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;



@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class WatchService extends Service {
	/**
	 * Static, so one single thread serves every instance and runs submitted tasks one after
	 * another, in submission order.
	 */
	static Executor executor = Executors.newSingleThreadExecutor();
    public static boolean autoConnect = true;


    public static int timeout = 10000;


    private AlertDialog.Builder dialogBuilder;
    AlertDialog confirmDialog;

    private BluetoothAdapter bluetoothAdapter;
    GattManager bleConnection;

    int notificationId = 1234;
    private NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * Flags and counters read and written by the helper objects built with this service; this file
     * only initialises them.
     */
    boolean findPhoneRinging = false;
    boolean cameraActive = true;
    boolean lostAlertShown = false;
    boolean statusFlag = false;
    boolean modeFlag = false;
    int farRssiCount = 0;
    int nearMaxHeartCount = 0;
    int nearMinHeartCount = 0;
    WatchServiceHandler scanHandler = new WatchServiceHandler(this);
    ServiceStateHolder stateHolder = new ServiceStateHolder(this);
    List heartReadings = new ArrayList();
    PhoneStateListener phoneStateListener = new PhoneCallListener(this);
    Vibrator vibrator;
    private TelephonyManager telephonyManager;
    /**
     * Returned to every client from onBind.
     */
    private final IBinder binder = new WatchBinder(this);
    public BroadcastReceiver actionReceiver = new WatchServiceReceiver(this);

    /**
     * bleConnection is created in onCreate, so this and the other connection methods need the
     * service to have been created first.
     */
    public void disconnectWatch() {
        bleConnection.disconnect();
    }

    /**
     * Allows one message dialog at a time: while confirmDialog is showing, a new request returns
     * early and its message is dropped. The dialog is not cancelable, so only the OK button,
     * handled by ResetClickListener, closes it.
     */
    public void showMessageDialog(int resourceId) {
        dialogBuilder = new AlertDialog.Builder(this);
        AlertDialog dialog = confirmDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.info);
        dialogBuilder.setMessage(resourceId);
        dialogBuilder.setPositiveButton(R.string.ok, new ResetClickListener(this));

        confirmDialog = dialogBuilder.create();
        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        confirmDialog.show();
    }

    public boolean connect(String address) {
        // Returns false without trying when Bluetooth is off; otherwise it returns whatever
        // GattManager.connect reports.
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        return bleConnection.connect(address);
    }

    /**
     * The connection check is a static call on GattManager; with no connection, nothing is written
     * and false is returned.
     */
    public boolean sendBytes(byte[] send_data) {
        boolean bRet = false;
        if (GattManager.isConnected()) {
            bRet = bleConnection.writeData(send_data);
        }
        return bRet;
    }

    /**
     * Reuses notificationId 1234, so repeated disconnects replace one notification, kept separate
     * from the foreground notification's id 1000. Defaults of 0 mean no sound, vibration or
     * lights, and FLAG_ONLY_ALERT_ONCE keeps a replacement from alerting again.
     */
    public void showDisconnectNotification() {
        Application application = getApplication();
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(application.getApplicationInfo().icon);
        notificationBuilder.setContentTitle(getResources().getString(R.string.disconnect_watch_title));
        notificationBuilder.setContentText(getResources().getString(R.string.disconnect_watch_content));
        notificationBuilder.setTicker(getResources().getString(R.string.disconnect_watch_title));
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setDefaults(0);
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Looks up the contact whose stored number equals phoneNumber exactly, so the same number
     * written another way matches nothing and null is returned. loadInBackground runs the query
     * synchronously on the calling thread, and only the first matching row's display name is used.
     */
    final String queryContactName(String phoneNumber) {
        String phoneName = null;

        CursorLoader cursorLoader = new CursorLoader(this);
        cursorLoader.setUri(Phone.CONTENT_URI);
        cursorLoader.setSelection(Phone.NUMBER + "=?");
        cursorLoader.setSelectionArgs(new String[]{phoneNumber});
        cursorLoader.setProjection(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NUMBER});
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor.moveToFirst()) {
            phoneName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        }
        cursor.close();

        return phoneName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Marks cameraActive as true in the OURINFO preferences on every service start.
        getApplicationContext().getSharedPreferences("OURINFO", Context.MODE_PRIVATE).edit().putBoolean("cameraActive", true).commit();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        bluetoothAdapter = BleScanner.getAdapter();
        bleConnection = new GattManager(getApplicationContext(), bluetoothAdapter);

        // Reset the noon time once the stored day value is out of date
        int oldNoonDate = UserPreferences.getIntWithDefault("noon_date", 0);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so MONTH 2 and DATE 7 in year Y give Y*10000+207. The
        // value grows every day, so a larger value means a newer day.
        int curNoonDate = c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE);
        // With no stored noon_date, the default 0 is smaller than any real value, so the first
        // start always resets noon_time.
        if (curNoonDate > oldNoonDate) {
            UserPreferences.putInt("noon_time", 0);
        }

        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Stopped in onDestroy with LISTEN_NONE, so the listener does not outlive the service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // ACTION_TIME_TICK reaches only receivers registered at runtime, as this one is.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunwaylife.jyou.ACTION_REBOOT_TO_UPGRADE");
        filter.addAction("com.sunwaylife.jyou.ACTION_REBOOT_TO_LOW_POWER");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.brinoto.jyou.ACTION_ENABLE_NOTIFICATION");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_WATCH_START");
        filter.addAction("com.brinoto.jyou.ACTION_CLOSE_CONNECT");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_WATCH_END");
        filter.addAction("work_alarm");
        filter.addAction("work_remind_send");

        filter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");

        filter.addAction("com.brinoto.jyou.ACTION_FIND_PHONE");
        filter.addAction("com.brinoto.jyou.ACTION_TAKE_PHOTO");

        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART");
        filter.addAction("com.brinoto.jyou.ACTION_STATE_CONNECTED");
        filter.addAction("com.brinoto.jyou.ACTION_OPEN_HEART");
        filter.addAction("com.brinoto.jyou.ACTION_CLOSE_HEART");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_WATCH_RSSI");
        filter.addAction("connect_device_action");

        filter.addAction("com.brinoto.jyou.ACTION_SEND_REMIND_WAY_TO_WATCH");
        filter.addAction("com.brinoto.jyou.ACTION_SEND_TIME_TO_WATCH");
        filter.addAction("com.brinoto.jyou.ACTION_SEND_TARGET_STEP_TO_WATCH");
        filter.addAction("com.brinoto.jyou.ACTION_SEND_HEART_TARG_TO_WATCH");
        filter.addAction("com.brinoto.jyou.ACTION_SEND_ALARM_TO_WATCH");
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");

        // These message actions are the ones the accessibility services in this package broadcast,
        // restricted to this app.
        filter.addAction("com.sunwaylife.jyou.ACTION_WECHAT_MESSAGE_NOTIFY");
        filter.addAction("com.sunwaylife.jyou.ACTION_QQ_MESSAGE_NOTIFY");
        filter.addAction("com.sunwaylife.jyou.ACTION_FACEBOOK_MESSAGE_NOTIFY");
        filter.addAction("com.sunwaylife.jyou.ACTION_SKYPE_MESSAGE_NOTIFY");
        filter.addAction("com.sunwaylife.jyou.ACTION_TWITTER_MESSAGE_NOTIFY");
        filter.addAction("com.sunwaylife.jyou.ACTION_WHATSAPP_MESSAGE_NOTIFY");
        filter.addAction("com.sunwaylife.jyou.ACTION_LINE_MESSAGE_NOTIFY");

        filter.addAction("com.sunwaylife.jyou.ACTION_READ_CURRENT_STEP");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME");
        filter.addAction("com.brinoto.jyou.ACTION_READ_HISTORY_STEP");
        filter.addAction("com.brinoto.jyou.ACTION_READ_HISTORY_SLEEP");
        filter.addAction("com.sunwaylife.jyou.ACTION_SWITCH_TO_PHOTO_MODEL");

        filter.addAction("com.sunwaylife.jyou.ACTION_SEND_SEDENTARY_TIME");
        filter.addAction("cancle_notification");

        filter.addAction("com.sunwaylife.jyou.ACTION_READ_HISTORY_SLEEP_COUNT");
        filter.addAction("com.sunwaylife.jyou.ACTION_CHANGE_USER_ID");
        
        // Must stay balanced with the unregisterReceiver call in onDestroy.
        registerReceiver(actionReceiver, filter);
        
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.notification);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.app_name_desc));
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // startForeground with id 1000 keeps the service in the foreground with this notification,
        // which opens MainActivity when tapped.
        startForeground(1000, notification);
        // Sent last, after the connection object, listener, receiver and foreground notification
        // are all in place.
        scanHandler.obtainMessage(3).sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(actionReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        LogUtil.logErrorWithTag("devlog", "onDestroy() WatchService"); 
    }

	/**
	 * Only logs; nothing is released here.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

        LogUtil.logErrorWithTag("devlog", "onDestroy() WatchService"); 	
	}

    /**
     * START_STICKY asks the system to recreate the service after it is killed, without
     * redelivering the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
