/*
 * Turns broadcasts received by the watch service into actions on the connected watch and the
 * phone. Each action string is tested by its own if, so one intent can match several blocks: a
 * time tick can feed the reminder, the hourly heart request and the hourly count request, and a
 * heart update feeds both heart blocks. Most blocks build a command with AppUtil.buildPacket and
 * pass it to WatchService.sendBytes, or queue title/body text through SendProfilePacketsRunnable
 * on the shared WatchService.executor. Others start reader or sync threads, flip the static
 * WatchService.autoConnect flag, post numbered messages to scanHandler, or raise sound, vibration
 * and dialogs. The receiver keeps no state of its own; counters and buffers such as farRssiCount,
 * nearMaxHeartCount and heartReadings live on the service and carry over between broadcasts.
 */
package com.brinoto.jyou.watch.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.AudioCameraActivity;
import com.brinoto.jyou.watch.activity.CameraActivity;
import com.brinoto.jyou.watch.command.HistoryDataReaderThread;
import com.brinoto.jyou.watch.command.HistoryRecordReaderThread;
import com.brinoto.jyou.watch.command.SaveUserRecordThread;
import com.brinoto.jyou.watch.command.SendProfilePacketsRunnable;
import com.brinoto.jyou.watch.command.SyncSettingsThread;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.DisconnectSoundPlayer;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Created with the service it serves; every handler reads and writes that service's fields
 * directly.
 */
class WatchServiceReceiver extends BroadcastReceiver {

	/**
	 * The only route out of this receiver: packets, threads, dialogs and handler messages all go
	 * through this reference.
	 */
	final WatchService service;

	WatchServiceReceiver(WatchService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_CHANGE_USER_ID")) {
			String id = UserPreferences.getUserNetId();
			// Byte 0 holds the command and bytes 1 to 16 hold the digest. If the id is empty, or
			// hashing throws, those 16 bytes keep their initial zero value and the packet is still
			// sent.
			byte[] needSend = new byte[1 + 16];
			needSend[0] = 53;
			if (!TextUtils.isEmpty(id)) {
				try {
					// An MD5 digest is always 16 bytes long, which matches the length copied into
					// the packet.
					MessageDigest messageDigest = MessageDigest.getInstance("MD5");
					messageDigest.update(id.getBytes("UTF-8"));
					// (0,16)是拷贝的范围,1是放到目标的下标 ,16是拷贝的大小
					System.arraycopy(messageDigest.digest(), 0, needSend, 1, 16);
				} catch (Exception e) {
				}
			}
			service.sendBytes(needSend);
		}

		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_READ_HISTORY_SLEEP_COUNT")) {
			// Same request that the minute-zero time tick sends further down: command 50 with both
			// arguments zero.
			byte[] data = AppUtil.buildPacket((byte) 50, 0, 0);
			service.sendBytes(data);
		}
		if (intent.getAction().equals("cancle_notification")) {
			// The extra defaults to false, so the service stops only when the sender sets it to
			// true.
			boolean exit_bg = intent.getBooleanExtra("exit_bg", false);
			if (exit_bg) {
				service.stopSelf();
			}
		}
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_SEND_SEDENTARY_TIME")) {
			// A missing "time" extra sends 0.
			byte[] data = AppUtil.buildPacket((byte) 36, 0, intent.getIntExtra("time", 0));
			service.sendBytes(data);
		}

		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_SWITCH_TO_PHOTO_MODEL")) {
			byte[] data = AppUtil.buildPacket((byte) 37,
					0,intent.getBooleanExtra("isChecked", false)?1:0);
			service.sendBytes(data);
		}

		if (intent.getAction().equals("com.brinoto.jyou.ACTION_READ_HISTORY_SLEEP")) {
			int count = intent.getIntExtra("count", 0);
			// Reading happens on a new thread with the requested count; onReceive returns before
			// any data arrives.
			new HistoryRecordReaderThread(service, count).start();
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_READ_HISTORY_STEP")) {
			int count = intent.getIntExtra("count", 0);
			new HistoryDataReaderThread(service, count).start();
		}
		if (intent.getAction().endsWith("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME")) {
			byte[] data = AppUtil.buildPacket((byte) 38,
					intent.getIntExtra("start_time", 43200), intent.getIntExtra("end_time", 50400));
			service.sendBytes(data);
		}
		if (intent.getAction().endsWith("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME")) {
			byte[] data = AppUtil.buildPacket((byte) 39,
					intent.getIntExtra("start_time", 68400), intent.getIntExtra("end_time", 28800));
			service.sendBytes(data);
		}
		/*-- 微信来电／来信 --*/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_WECHAT_MESSAGE_NOTIFY")) {
			String messageCon = intent.getStringExtra("message");

			// The text before the first colon becomes the title. For "Ann: hi" the index is 3, so
			// the title is "Ann" and the body starts at 3+2=5, giving "hi". The +2 skips the colon
			// and the space after it.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);

				// Titles of one or two characters get a leading space before they are sent.
				if (title.length() <= 2) {
					title = " " + title;
				}
				// Math.min keeps the start inside the string when the colon is the last character.
				// For "Al:" the start is min(4,3)=3, so the body is empty.
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));

				LogUtil.logError("--- title:" + title + " mess:" + mess);
				// The byte argument marks the message source. This branch uses 2, SMS uses 1 and
				// the other chat branches use 3 to 8.
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 2,title,mess));
			} else {
				// With no colon, the whole text becomes the body under a fixed title.
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 2," 微信",messageCon));
			}
		}
		/*-- QQ来电/来信 --*/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_QQ_MESSAGE_NOTIFY")) {
			String messageCon = intent.getStringExtra("message");

			// Same title/body split as the branch above, sent as type 3.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);
				if (title.length() <= 2) {
					title = " " + title;
				}
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));
				LogUtil.logError("--- title:" + title + " mess:" + mess);
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 3,title,mess));
			} else {
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 3," QQ",messageCon));
			}
		}
		/** Facebook **/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_FACEBOOK_MESSAGE_NOTIFY")) {
			String messageCon = intent.getStringExtra("message");
			// Same split, type 4.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);

				if (title.length() <= 2) {
					title = " " + title;
				}
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));
				LogUtil.logError("--- title:" + title + " mess:" + mess);
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 4,title,mess));
			} else {
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 4," Facebook",messageCon));
			}
		}
		/** Skype **/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_SKYPE_MESSAGE_NOTIFY")) {
			String messageCon = intent.getStringExtra("message");

			// Same split, type 5.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);

				if (title.length() <= 2) {
					title = " " + title;
				}
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));

				LogUtil.logError("--- title:" + title + " mess:" + mess);
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 5,title,mess));
			} else {
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 5," Skype",messageCon));
			}
		}
		/** Twitter **/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_TWITTER_MESSAGE_NOTIFY")) {
			String messageCon = intent.getStringExtra("message");
			// Same split, type 6.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);

				if (title.length() <= 2) {
					title = " " + title;
				}
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));

				LogUtil.logError("--- title:" + title + " mess:" + mess);
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 6,title,mess));
			} else {
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 6," Twitter",messageCon));
			}
		}
		/** WhatsApp **/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_WHATSAPP_MESSAGE_NOTIFY")) {
			String messageCon = intent.getStringExtra("message");

			// Same split, type 7.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);
				if (title.length() <= 2) {
					title = " " + title;
				}
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));
				LogUtil.logError("--- title:" + title + " mess:" + mess);
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 7,title,mess));
			} else {
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 7," WhatsApp",messageCon));
			}
		}
		/** Line **/
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_LINE_MESSAGE_NOTIFY")){
			String messageCon = intent.getStringExtra("message");
			// Same split, type 8, which is also the type the weekly event reminder below uses.
			int index = messageCon.indexOf(":");
			if (index != -1) {
				String title = messageCon.substring(0, index);
				if (title.length() <= 2) {
					title = " " + title;
				}
				String mess = messageCon.substring(Math.min(index + 2, messageCon.length()));
				LogUtil.logError("--- title:" + title + " mess:" + mess);
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 8,title,mess));
			} else {
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 8," Line",messageCon));
			}
		}

		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_READ_CURRENT_STEP")) {
			byte[] data = AppUtil.buildPacket((byte) 27, 0, 0);
			service.sendBytes(data);
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_ENABLE_NOTIFICATION")) {
			service.bleConnection.enableNotification();
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_CLOSE_CONNECT")) {
			// autoConnect is left false when the disconnect happens. ACTION_UPDATE_WATCH_END,
			// connect_device_action and Bluetooth turning on set it back to true.
			WatchService.autoConnect = false;
			service.disconnectWatch();
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_WATCH_END")) {
			WatchService.autoConnect = true;
			// scanHandler message 3 is also posted on every disconnect broadcast and when
			// Bluetooth turns on.
			service.scanHandler.obtainMessage(3).sendToTarget();
		}
		// 连接指定设备
		if (intent.getAction().equals("connect_device_action")) {
			WatchService.autoConnect = true;
			String mac = intent.getStringExtra("extra_device_mac");
			service.connect(mac);
		}

		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			boolean sms = UserPreferences.getBoolean("message_remind");
			if (sms) {
				Bundle bundle = intent.getExtras();
				SmsMessage messageInfo = null;
				StringBuffer message = new StringBuffer();
				String phoneNumber = null;
				if (bundle != null) {
					// A long SMS arrives as several PDUs. Their bodies are joined in order, and
					// the sender is taken from the last one.
					Object[] pdus = (Object[]) bundle.get("pdus");
					for (Object pdu : pdus) {
						messageInfo = SmsMessage.createFromPdu((byte[]) pdu);
						message.append(messageInfo.getDisplayMessageBody());
						phoneNumber = messageInfo.getOriginatingAddress();
					}
				}
				// A leading +86 is removed before the contact lookup, so "+8613800000000" is
				// looked up as "13800000000".
				if (phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.substring(3);
				}
				// When a contact matches, its name replaces the number as the title sent to the
				// watch.
				String contactName = service.queryContactName(phoneNumber);
				LogUtil.logError("------>msm name :" + contactName + " phoneNumber" + phoneNumber);
				if (contactName != null) {
					phoneNumber = contactName;
				}

				if (phoneNumber.length() <= 2) {
					phoneNumber = " " + phoneNumber;
				}
				String mess = message.toString();
				// An empty body is swapped for fixed placeholder text, so this branch never sends
				// an empty body.
				if (null == mess || "".equals(mess)) {
					mess = "空消息";
				}
				WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 1,phoneNumber,mess));
			}
		}
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_REBOOT_TO_UPGRADE")
				|| intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_WATCH_START")) {
			WatchService.autoConnect = false;
			// Both reboot branches send command 14 with the same two constants, in opposite order.
			// The sleep holds the thread running onReceive for one second before disconnecting.
			byte[] dataPacket = AppUtil.buildPacket((byte) 14, 0x12345678, 0xFEDCBA98);
			service.sendBytes(dataPacket);
			try {
				Thread.sleep(1000);
				service.disconnectWatch();
			} catch (Exception e) {
			}

		}
		if (intent.getAction().equals("com.sunwaylife.jyou.ACTION_REBOOT_TO_LOW_POWER")) {
			WatchService.autoConnect = false;
			byte[] dataPacket = AppUtil.buildPacket((byte) 14, 0xFEDCBA98, 0x12345678);
			service.sendBytes(dataPacket);
			try {
				// Unlike the branch above, this one pauses without disconnecting afterwards.
				Thread.sleep(500);
			} catch (Exception e) {
			}

		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_CLOSE_HEART")) {
			// Command 13 takes 0 here and 1 in the open branch. The hourly automatic request below
			// also sends 1.
			byte[] dataPacket = AppUtil.buildPacket((byte) 13, 0, 0);
			service.sendBytes(dataPacket);
		} else if (intent.getAction().equals("com.brinoto.jyou.ACTION_OPEN_HEART")) {
			byte[] dataPacket = AppUtil.buildPacket((byte) 13, 0, 1);
			service.sendBytes(dataPacket);
		}
		if (intent.getAction().equals("work_alarm")) {
			// This action is also broadcast by the heart-range alarm further down, which makes the
			// watch receive command 7.
			byte[] dataPacket = AppUtil.buildPacket((byte) 7, 0, 1);
			service.sendBytes(dataPacket);
		}
		// The system sends TIME_TICK once a minute, so this check runs every minute while the
		// switch is on.
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK) && UserPreferences.getBoolean("remind_switch_status")) {
			String[] split = UserPreferences.getString("remind_day").split(",");
			Calendar currentDate = Calendar.getInstance();
			int minute = UserPreferences.getInt("remind_time_mintues");
			int hour = UserPreferences.getInt("remind_time_hour");
			if (hour == currentDate.get(Calendar.HOUR_OF_DAY) && minute == currentDate.get(Calendar.MINUTE)) {
				// Each entry is compared with Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is
				// Saturday. With remind_day "2,4", a match on a Monday sends the reminder. A day
				// listed twice sends it twice.
				for (int i = 0; i < split.length; i++) {
					if (split[i].equals(String.valueOf(currentDate.get(Calendar.DAY_OF_WEEK)))) {
						String content = UserPreferences.getString("detail_text_first");
						// An empty saved text is replaced by fixed placeholder text.
						if ("".equals(content))content="未知提醒";
						WatchService.executor.execute(new SendProfilePacketsRunnable(service,(byte) 8,"事件提醒",content));
					}
				}

			}
		}
		// Minute zero limits this to once per hour. The heart request uses the same packet as
		// ACTION_OPEN_HEART.
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK) && Calendar.getInstance(Locale.US).get(Calendar.MINUTE) == 0
				&& UserPreferences.getBoolean("heart_auto")) {
			// 自动每小时查询一次心率
			byte[] dataPacket = AppUtil.buildPacket((byte) 13, 0, 1);
			service.sendBytes(dataPacket);
			new Thread(new KeepAliveTask(this)).start();
		}
		// Runs every hour whether or not heart_auto is set.
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK) && Calendar.getInstance(Locale.US).get(Calendar.MINUTE) == 0) {
			byte[] data = AppUtil.buildPacket((byte) 50, 0, 0);
			service.sendBytes(data);
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
			boolean disconnect = UserPreferences.getBoolean("disconnect_remind");
			if (disconnect) {
				// Message 2 is posted only when disconnect_remind is set; message 3 is posted on
				// every disconnect.
				service.scanHandler.obtainMessage(2).sendToTarget();
			}
			service.scanHandler.obtainMessage(3).sendToTarget();
		}

		if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_CONNECTED")) {
			// On connect, sound and the service notification are cleared before settings are
			// synced on a new thread.
			DisconnectSoundPlayer.stopSound();
			service.notificationManager.cancel(service.notificationId);
			new SyncSettingsThread(service.getApplicationContext(), service).start();
		}
		/*-------------------查找手机-----------------*/
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_FIND_PHONE")) {
			boolean findPhone = UserPreferences.getBoolean("find_phone");
			if (findPhone) {
				// 震动，并播放声音提醒
				service.vibrator.vibrate(3001);
				DisconnectSoundPlayer.playSound(service.getApplication());

				// findPhoneRinging alternates between broadcasts: the first shows the dialog, the
				// next dismisses it.
				if (!service.findPhoneRinging) {
					service.showMessageDialog(R.string.find_things);
					service.findPhoneRinging = true;
				} else {// 如果正在响铃关闭响铃，关闭弹窗
					service.confirmDialog.dismiss();
					service.vibrator.cancel();
					DisconnectSoundPlayer.stopSound();
					service.findPhoneRinging = false;
				}

			}

		}

		if (intent.getAction().equals("com.brinoto.jyou.ACTION_TAKE_PHOTO")) {
			boolean takePhoto = UserPreferences.getBoolean("take_photo");
			if (takePhoto) {
				SharedPreferences sp = context.getSharedPreferences("OURINFO", Context.MODE_PRIVATE);
				// The key defaults to true, so the broadcast below is sent only when false was
				// stored.
				service.cameraActive = sp.getBoolean("cameraActive", true);
				if (service.cameraActive) {
					Intent cameraIntent = new Intent();
					// take_photo_mode picks AudioCameraActivity when true and CameraActivity
					// otherwise. NEW_TASK is needed to start an activity from a receiver's
					// context.
					cameraIntent.setClass(context, UserPreferences.getBoolean("take_photo_mode")
							? AudioCameraActivity.class : CameraActivity.class);
					cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					cameraIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					context.startActivity(cameraIntent);
				} else if (!service.cameraActive) {
					// The intent parameter is reassigned here, so every later check in this method
					// tests the new action.
					intent = new Intent();
					intent.setAction("com.brinoto.jyou.ACTION_TACKPICTURE");
					context.sendBroadcast(intent);
				}

			}
		}

		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_WATCH_RSSI")) {
			int currentRssi = intent.getIntExtra("rssi", 0);
			boolean lostRemind = UserPreferences.getBoolean("disconnect_remind");
			// A reading at or above the stored threshold counts as far. Five in a row vibrate and
			// play sound, then the count restarts. Any nearer reading, or the reminder being off,
			// sets the count back to 0.
			if (currentRssi >= UserPreferences.getIntWithDefault("warning_distance", 0) && lostRemind) {
				service.farRssiCount++;
				if (service.farRssiCount == 5) {
					service.vibrator.vibrate(3001);
					DisconnectSoundPlayer.playSound(service.getApplication());
					// lostAlertShown is never cleared in this receiver, so the dialog appears at
					// most once from here.
					if (!service.lostAlertShown) {
						service.showMessageDialog(R.string.watch_find);
						service.lostAlertShown = true;
					}
					service.farRssiCount = 0;
				}
			} else {
				service.farRssiCount = 0;
			}
		}

		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing extra gives 0, which falls to the default case.
			int bleStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			switch (bleStatus) {
			case BluetoothAdapter.STATE_OFF:
				LogUtil.logErrorWithTag("WatchService", "BLE Status: STATE_OFF");
				break;

			case BluetoothAdapter.STATE_ON:
				LogUtil.logErrorWithTag("WatchService", "BLE Status: STATE_ON");
				WatchService.autoConnect = true;
				service.scanHandler.obtainMessage(3).sendToTarget();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				WatchService.autoConnect = false;
				LogUtil.logErrorWithTag("WatchService", "BLE Status: STATE_TURNING_OFF");
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				LogUtil.logErrorWithTag("WatchService", "BLE Status: STATE_TURNING_ON");
				break;
			default:
				break;
			}
		}

		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART")) {
			if (UserPreferences.getBoolean("drive_remind")) {
				try {
					int curHeart = intent.getIntExtra("extra_current_heart", 0);
					int maxHeart = UserPreferences.getInt("drive_max_heart");
					int minHeart = UserPreferences.getInt("drive_min_heart");
					LogUtil.logErrorWithTag("jdoe", "heart :" + curHeart + " maxkeep:" + service.nearMaxHeartCount + " minkeep:"
							+ service.nearMinHeartCount);

					// A reading counts as near the maximum within ±2. With a maximum of 120,
					// readings from 118 to 122 add one. A miss resets the count only while it is 1
					// to 4, so once it reaches 5 it stays.
					if (curHeart >= (maxHeart - 2) && curHeart <= (maxHeart + 2)) {
						service.nearMaxHeartCount++;
					} else if (service.nearMaxHeartCount > 0 && service.nearMaxHeartCount < 5) {
						service.nearMaxHeartCount = 0;
					}

					// After five near-maximum readings, the minimum band is tracked. With a
					// minimum of 80, readings from 78 to 82 add to nearMinHeartCount. Above 122 or
					// below 78 both counts reset. Readings from 83 to 117 change nothing.
					if ((service.nearMaxHeartCount >= 5)) {
						if (curHeart > (maxHeart + 2)) {
							service.nearMaxHeartCount = 0;
							service.nearMinHeartCount = 0;
						} else if (curHeart >= (maxHeart - 2) || curHeart <= (minHeart + 2)) {
							if (curHeart <= (minHeart + 2) && curHeart >= (minHeart - 2)) {
								service.nearMinHeartCount++;
							} else if (curHeart < (minHeart - 2)) {
								service.nearMaxHeartCount = 0;
								service.nearMinHeartCount = 0;
							}
						}
					}

					// Five near-maximum readings followed by five near-minimum readings play
					// sound, broadcast work_alarm and reset both counts.
					if (service.nearMaxHeartCount >= 5 && service.nearMinHeartCount >= 5) {
						service.nearMaxHeartCount = 0;
						service.nearMinHeartCount = 0;
						DisconnectSoundPlayer.playSound(service.getApplication());
						service.sendBroadcast(new Intent("work_alarm"));
					}

					// Readings that stay in the maximum band keep raising the count, so it is
					// pulled back to 5 once it passes 100.
					if (service.nearMaxHeartCount > 100) {
						service.nearMaxHeartCount = 5;
					}
				} catch (Exception e) {
				}
			} else {
				// Turning the driving reminder off clears any partial progress.
				service.nearMaxHeartCount = 0;
				service.nearMinHeartCount = 0;
			}

		}

		// The disconnect broadcast carries no heart extra, so it reads as 0 and flushes any
		// readings collected so far.
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART")
				|| intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
			String currentDay = AppUtil.formatDateTimeDisplay(new Date());
			int currentHeart = intent.getIntExtra("extra_current_heart", 0);
			LogUtil.logError("---> WatchService receive heart :" + currentHeart);
			// Nonzero readings are buffered. The first zero writes them out, for example
			// ["72","75","80"] becomes "72-75-80", saved under the current date and time, and the
			// buffer is then emptied.
			if (currentHeart != 0) {
				service.heartReadings.add(String.valueOf(currentHeart));
			} else if (currentHeart == 0 && !service.heartReadings.isEmpty()) {
				StringBuffer buffer = new StringBuffer();
				for (String string : (List<String>) service.heartReadings) {
					buffer.append(string).append("-");
				}
				String str = buffer.toString();
				if (!str.equals("") && str != null) {
					// The buffer is not empty when this runs, so the trailing dash is always
					// removed.
					str = str.substring(0, (str.length() - 1));
				} else {
					str = null;
				}
				new SaveUserRecordThread(str, currentDay).start();
				service.heartReadings.clear();
			}
		}

		/*--- 步数目标 ---*/
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_SEND_TARGET_STEP_TO_WATCH")) {
			// A missing goal is sent as 0.
			byte[] dataPacket = AppUtil.buildPacket((byte) 3, 0,
					UserPreferences.getIntWithDefault("goal_step", 0));
			service.sendBytes(dataPacket);
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_SEND_HEART_TARG_TO_WATCH")) {
			int heartTarget = intent.getIntExtra("heart_targ_date", 0);
			// A zero or missing target sends nothing.
			if (heartTarget != 0) {
				byte[] dataPacket = AppUtil.buildPacket((byte) 1, 0, heartTarget);
				service.sendBytes(dataPacket);
			}
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_SEND_REMIND_WAY_TO_WATCH")) {
			int remindWay = UserPreferences.getIntWithDefault("select_state", 0);
			// A stored value of 0 sends nothing.
			if (remindWay != 0) {
				byte[] dataPacket = AppUtil.buildPacket((byte) 6, 0, remindWay);
				service.sendBytes(dataPacket);
			}
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_SEND_TIME_TO_WATCH")) {
			byte[] dataPacket = AppUtil.buildTimeFrame();
			// sendBytes reports success, and that result picks which toast is shown.
			if (service.sendBytes(dataPacket)) {
				Toast.makeText(context, R.string.sync_time_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.sync_time_fail, Toast.LENGTH_SHORT).show();
			}
		}
		if (intent.getAction().equals("com.brinoto.jyou.ACTION_SEND_ALARM_TO_WATCH")) {
			int hour = UserPreferences.getInt("watch_alarm_hour");
			int minute = UserPreferences.getInt("watch_alarm_minute");
			if (UserPreferences.getBoolean("watch_alarm_switch")) {
				// Hour and minute are read either way but are sent only while the alarm switch is
				// on.
				byte[] data = AppUtil.buildPacket( (byte) 9, hour, minute);
				service.sendBytes(data);
			} else {
				// hour 25 turns the watch alarm off
				byte[] data = AppUtil.buildPacket( (byte) 9, 25, 0);
				service.sendBytes(data);
			}
		}
	}
}
