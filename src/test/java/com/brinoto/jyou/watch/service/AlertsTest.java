/*
 * Runs WatchService against the Watch from stubs and checks each alert it relays: ringing calls,
 * SMS, chat-app notifications, the watch's find-phone button, the out-of-range and disconnect
 * alarms, the driving heart alarm and the weekly event reminder. connectedWatch starts the service
 * with a saved watch in range and waits until it has connected. message then rebuilds what the
 * watch got as a type, a name and a text from its 0x2C frames. startService records every
 * MediaPlayer the service creates in players, so tests can check the alarm sound. rssi and remind
 * feed the service the inputs that trigger the range and reminder paths.
 */
package com.brinoto.jyou.watch.service;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.Contacts;
import stubs.Watch;
import stubs.WatchFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call, SMS and app messages to the watch, find phone, anti-loss, drive notice, event reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	/**
	 * Set by startService; tests reach the service's vibrator and alert flags through this field.
	 */
	WatchService service;
	/**
	 * MediaPlayers in the order they were created; index 0 is the first alarm sound the service
	 * plays.
	 */
	List players = new ArrayList();

	static void idle(int seconds) {
		// Advances the main looper's clock by the given number of seconds and runs all work due by
		// then; 0 runs only the work that is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The app's WatchService as the system creates it; its alarm sound is a 2 s clip. */
	WatchService startService() {
		// Every player reports a duration of 2000 ms, so each prepared sound behaves as a
		// two-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		service = Robolectric.buildService(WatchService.class).create().get();
		return service;
	}

	/** As WatchLinkTest: the saved watch is in range at start; returns once the settings push is done. */
	Watch connectedWatch() throws Exception {
		Watch watch = Watch.appear("C0:11:22:33:44:66", "JYou W1");
		UserPreferences.putString("watch_mac", watch.mac);
		startService();
		idle(21);
		// Waits for the first frame of command 36 to reach the watch; the idle that follows runs
		// whatever handling of it was posted.
		assertNotNull(watch.await(36, 1));
		idle(0);
		return watch;
	}

	/** The n-th message the watch got (seven 0x2C frames each) as "type name|text". */
	static String message(Watch watch, int n) throws Exception {
		// A message spans seven 0x2C frames, so the n-th is complete once 7n frames have arrived;
		// n = 2 uses frames 7 to 13, counting from 0.
		assertNotNull(watch.await(0x2C, 7 * n));
		List frames = new ArrayList();
		for (Object frame : watch.received()) {
			if (((WatchFrame) frame).cmd == 0x2C) {
				frames.add(((WatchFrame) frame).raw);
			}
		}
		// Byte 4 of the first frame is the type, the second frame holds the name, and the
		// remaining five frames hold the text.
		return ((byte[]) frames.get(7 * n - 7))[4] + " " + payload(frames, 7 * n - 6, 1) + "|"
				+ payload(frames, 7 * n - 5, 5);
	}

	static String payload(List frames, int from, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < from + count; i++) {
			// Each frame contributes 16 payload bytes, at offsets 3 to 8 and 10 to 19, so a name
			// fits in 16 bytes and a text in 80; NUL padding is dropped after decoding as UTF-8.
			out.write((byte[]) frames.get(i), 3, 6);
			out.write((byte[]) frames.get(i), 10, 10);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8).replace("\0", "");
	}

	/** The SMS_RECEIVED broadcast of one GSM SMS-DELIVER PDU with UCS-2 text. */
	static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0);
		pdu.write(0x04);
		// The address length counts digits, not bytes, and excludes the plus sign.
		pdu.write(digits.length());
		// The type-of-address byte depends only on whether the number starts with a plus.
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per byte with the second digit in the high nibble, and an odd
		// count is padded with F: 13 becomes 0x31, and a final lone 5 becomes 0xF5.
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(0x08);
		pdu.write(new byte[] { 0x42, 0x10, 0x51, 0x01, 0x03, 0x00, 0x00 }, 0, 7);
		// UTF-16BE gives two bytes per character here, and the single length byte counts those
		// bytes, so a text must stay under 128 characters. For example, Dinner at 7? is 12
		// characters and 24 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		return intent;
	}

	static AlertDialog dialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Checks that the newest dialog is showing and carries the expected message, then returns
		// it so the caller can press its buttons.
		assertEquals(dialog.getContext().getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	void rssi(int value, int times) {
		for (int i = 0; i < times; i++) {
			// The reading travels as a plain int extra on the service's RSSI update broadcast and
			// is sent as many times as asked; the idle afterwards lets the receiver handle every
			// copy.
			service.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_RSSI").putExtra("rssi", value));
		}
		idle(0);
	}

	/** The event reminder set as SettingRemindSettingActivity stores it, for today shifted by days and minutes. */
	static void remind(int dayShift, int minuteShift) throws Exception {
		// Waits out the last two seconds of a minute, so the minute read below is the one the
		// following time tick sees.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			Thread.sleep(200);
		}
		Calendar now = Calendar.getInstance();
		UserPreferences.putBoolean("remind_switch_status", true);
		UserPreferences.putInt("remind_time_hour", now.get(Calendar.HOUR_OF_DAY));
		// The minute wraps at 60 through the modulo, while the hour is stored unchanged.
		UserPreferences.putInt("remind_time_mintues", (now.get(Calendar.MINUTE) + minuteShift) % 60);
		// Calendar counts Sunday as 1 through Saturday as 7; shifting Saturday by one day gives (7
		// + 1 - 1) % 7 + 1 = 1, which is Sunday.
		int day = (now.get(Calendar.DAY_OF_WEEK) + dayShift - 1) % 7 + 1;
		StringBuilder days = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			// Seven comma-separated slots, where the chosen day holds its own number and the rest
			// hold 0: day 3 gives 0,0,3,0,0,0,0.
			days.append(i > 1 ? "," : "").append(i == day ? i : 0);
		}
		UserPreferences.putString("remind_day", days.toString());
	}

	// phone_remind, message_remind and find_phone are on from the app's first start.

	@Test
	public void ringingCallSendsContactNameOrPhoneCallWithTheNumber() throws Exception {
		Contacts.install().add("Zhang Wei", "13800138000");
		Watch watch = connectedWatch();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// A number saved in the contacts goes out with the contact's name and type 0.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		assertEquals("0 Zhang Wei|13800138000", message(watch, 1));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Returning to idle first lets the second ring count as a new call. 10086 is not in the
		// contacts, so the phone_call string is sent as the name.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		// A name of two characters or fewer goes out with a leading space.
		assertEquals("0  " + service.getString(R.string.phone_call) + "|10086", message(watch, 2));
	}

	@Test
	public void smsSendsSenderNameAndText() throws Exception {
		Contacts.install().add("Li Na", "13800138000");
		Watch watch = connectedWatch();
		// The sender matches the saved 13800138000 once the +86 is removed, so the contact's name
		// is sent; SMS messages use type 1.
		service.sendBroadcast(sms("+8613800138000", "Dinner at 7?"));
		idle(0);
		assertEquals("1 Li Na|Dinner at 7?", message(watch, 1));
	}

	@Test
	public void eachAppsNotificationGoesToTheWatchWithItsType() throws Exception {
		Watch watch = connectedWatch();
		Object[][] apps = { { MyWeChatAccessibilityService.class, "com.tencent.mm" },
				{ MyQQAccessibilityService.class, "com.tencent.mobileqq" },
				{ FaceBookAccessibilityService.class, "com.facebook.orca" },
				{ SkypeAccessibilityService.class, "com.skype.raider" },
				{ TwitterAccessibilityService.class, "com.twitter.android" },
				{ WhatsappAccessibilityService.class, "com.whatsapp" } };
		for (int i = 0; i < apps.length; i++) {
			// Each app's reader is built and fed a notification event directly. The package name
			// picks the app, and the types run from 2 for WeChat to 7 for WhatsApp in list order.
			AccessibilityService reader = (AccessibilityService) Robolectric.buildService((Class) apps[i][0]).create().get();
			AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
			event.setPackageName((String) apps[i][1]);
			event.getText().add("Ann: see you at " + i);
			reader.onAccessibilityEvent(event);
			idle(0);
			// Text before the first colon is the name, and the rest, without its leading space, is
			// the text.
			assertEquals((i + 2) + " Ann|see you at " + i, message(watch, i + 1));
		}
	}

	@Test
	public void chatNotificationEndingAtTheColonGoesOutWithAnEmptyText() throws Exception {
		Watch watch = connectedWatch();
		String[] actions = { "WECHAT", "QQ", "FACEBOOK" };
		for (int i = 0; i < actions.length; i++) {
			// Chat notifications can also arrive as broadcasts carrying the message extra. Ann:
			// with nothing after the colon sends an empty text, with types 2 to 4 in list order.
			service.sendBroadcast(new Intent("com.sunwaylife.jyou.ACTION_" + actions[i] + "_MESSAGE_NOTIFY")
					.putExtra("message", "Ann:"));
			idle(0);
			assertEquals((i + 2) + " Ann|", message(watch, i + 1));
		}
	}

	@Test
	public void watchButtonRingsThePhoneUntilPressedAgainOrOk() throws Exception {
		Watch watch = connectedWatch();
		// The first press raises the find_things dialog, the vibration and the first player; the
		// second press dismisses all three and releases the player.
		watch.press(Watch.FIND_PHONE);
		idle(0);
		AlertDialog dialog = dialog(R.string.find_things);
		assertTrue(shadowOf(service.vibrator).isVibrating());
		assertTrue(((MediaPlayer) players.get(0)).isPlaying());

		watch.press(Watch.FIND_PHONE);
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(shadowOf(service.vibrator).isVibrating());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) players.get(0)).getState());

		watch.press(Watch.FIND_PHONE);
		idle(0);
		// The third press creates a second player; pressing OK stops it, and waitUntil polls until
		// findPhoneRinging drops.
		dialog(R.string.find_things).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> !service.findPhoneRinging);
		assertFalse(shadowOf(service.vibrator).isVibrating());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) players.get(1)).getState());
	}

	@Test
	public void watchOutOfRangeAlarmsOnceUntilOkAndADropAlarms() throws Exception {
		UserPreferences.putBoolean("disconnect_remind", true);
		// With a distance of 90 and the watch reporting -95, the range alarm trips once those
		// readings arrive.
		UserPreferences.putInt("warning_distance", 90);
		Watch watch = connectedWatch();
		watch.rssi = -95;
		AppFlow.waitUntil(() -> service.lostAlertShown);
		AlertDialog dialog = dialog(R.string.watch_find);
		assertTrue(shadowOf(service.vibrator).isVibrating());
		assertTrue(((MediaPlayer) players.get(0)).isPlaying());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> !service.lostAlertShown);

		watch.rssi = -60;
		// A dropped link while disconnect_remind is on posts notification 1234 with the disconnect
		// title.
		watch.disconnect();
		idle(1);
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(service.getString(R.string.disconnect_watch_title),
				shadowOf(manager).getNotification(1234).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void heartHeldAtTheDriveBandSendsTheFatigueAlarm() throws Exception {
		UserPreferences.putBoolean("drive_remind", true);
		UserPreferences.putInt("drive_max_heart", 80);
		UserPreferences.putInt("drive_min_heart", 72);
		Watch watch = connectedWatch();
		for (int i = 0; i < 9; i++) {
			// Five readings at the top of the band and then four at the bottom send no command 7.
			// The tenth reading sends it with d() of 1 and starts the alarm sound.
			watch.sendHeart(i < 5 ? 80 : 72);
		}
		idle(0);
		assertNull(watch.lastCommand(7));
		watch.sendHeart(72);
		idle(0);
		assertEquals(1, watch.lastCommand(7).d());
		assertTrue(((MediaPlayer) players.get(0)).isPlaying());
	}

	@Test
	public void eventReminderGoesToTheWatchAtItsTime() throws Exception {
		Watch watch = connectedWatch();
		UserPreferences.putString("detail_text_first", "Take the pills");
		// remind(0, 0) sets the reminder for today at the current minute, so the next time tick
		// matches it.
		remind(0, 0);
		service.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(0);
		assertEquals("8 事件提醒|Take the pills", message(watch, 1));
	}

	@Test
	public void smsNumberLosesOnlyALeading86() throws Exception {
		Contacts.install();
		Watch watch = connectedWatch();
		// With no contacts, the number itself is the name. Only a +86 prefix is cut; +44 and a
		// bare 86 are left as sent.
		service.sendBroadcast(sms("+8613900001111", "a"));
		service.sendBroadcast(sms("+4420123456", "b"));
		service.sendBroadcast(sms("8613900001111", "c"));
		idle(0);
		assertEquals("1 13900001111|a", message(watch, 1));
		assertEquals("1 +4420123456|b", message(watch, 2));
		assertEquals("1 8613900001111|c", message(watch, 3));
	}

	@Test
	public void rssiAlarmsOnTheFifthReadingInARowAtOrPastTheWarningDistance() throws Exception {
		UserPreferences.putInt("warning_distance", 90);
		startService();
		// Five readings of 95, which is past 90, raise nothing while disconnect_remind is off.
		rssi(95, 5);
		assertFalse(service.lostAlertShown);

		UserPreferences.putBoolean("disconnect_remind", true);
		// Once the setting is enabled, 89 breaks the streak of 95s, so four 90s are not enough,
		// and the fifth 90 in a row shows the dialog; 90 itself counts as past the distance.
		rssi(95, 4);
		rssi(89, 1);
		rssi(90, 4);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		rssi(90, 1);
		AlertDialog dialog = dialog(R.string.watch_find);
		// While the dialog is showing, another full streak adds no second dialog; after OK clears
		// lostAlertShown, the next streak shows a new one.
		rssi(100, 5);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFlow.waitUntil(() -> !service.lostAlertShown);
		rssi(100, 5);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void reminderMatchesItsWeekdayHourAndMinuteOnly() throws Exception {
		Watch watch = connectedWatch();
		UserPreferences.putString("detail_text_first", "early");
		// A reminder for tomorrow and one for the next minute both miss the current tick. Only the
		// one for this minute is sent, which is why message 1 carries "on time".
		remind(1, 0);
		service.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		remind(0, 1);
		service.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(0);
		UserPreferences.putString("detail_text_first", "on time");
		remind(0, 0);
		service.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(0);
		assertEquals("8 事件提醒|on time", message(watch, 1));
	}
}
