/*
 * Tests the settings screens one by one, each opened through its row by SettingsRow.open. Each
 * test changes controls, commits, then checks UserPreferences, whether the screen finished and,
 * for screens that talk to the watch, the frame the stub Watch got. The count for a frame kind is
 * read just before the commit, so await waits for exactly one more, and assertFrame checks its two
 * values. A refusal shows as a toast, an open screen, and unchanged preferences and frame counts.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.utils.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		SettingsRow.idle();
	}

	/**
	 * Text is set directly. The screens' text watchers run during setText, which the drive-band
	 * test relies on to see a toast per edit.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The value is the wheel's item index, which for hour and minute wheels is the hour or minute
	 * itself, as the stored times show.
	 */
	private static void wheel(Activity screen, int id, int value) {
		((WheelView) screen.findViewById(id)).setCurrentItem(value);
	}

	@Test
	public void callReminderSwitchedOffStoresNoWay() {
		Activity screen = SettingsRow.open(R.id.ring_setting, SettingPhoneRemindActivity.class).get();
		click(screen, R.id.swith_btn);
		SettingsRow.commit(screen);
		assertFalse(UserPreferences.getBoolean("phone_remind"));
		// Switching the call reminder off stores the way as 4. The next tests show ring as 1 and
		// shock as 2.
		assertEquals(4, UserPreferences.getInt("phone_select_state"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void smsReminderKeepsTheWayTappedEvenOnBack() {
		Activity screen = SettingsRow.open(R.id.message_setting, SettingMessageRemindActivity.class).get();
		click(screen, R.id.shock);
		// The tap on shock is saved at once, so leaving by back_touch keeps it and leaves the
		// reminder on.
		screen.findViewById(R.id.back_touch).performClick();
		assertEquals(2, UserPreferences.getInt("message_select_state"));
		assertTrue(UserPreferences.getBoolean("message_remind"));
	}

	@Test
	public void callAndSmsRemindersKeepTheOneWayChosen() {
		Activity phone = SettingsRow.open(R.id.ring_setting, SettingPhoneRemindActivity.class).get();
		click(phone, R.id.shock);
		SettingsRow.commit(phone);
		assertEquals(2, UserPreferences.getInt("phone_select_state"));
		// Each screen keeps only the way chosen last: shock gives 2 on the call screen and ring
		// gives 1 on the SMS screen.
		Activity sms = SettingsRow.open(R.id.message_setting, SettingMessageRemindActivity.class).get();
		click(sms, R.id.ring);
		SettingsRow.commit(sms);
		assertEquals(1, UserPreferences.getInt("message_select_state"));
	}

	@Test
	public void aPhoneOfferingOneWayLetsThatRowBeTapped() {
		// save_de_info picks the offered way: with 1 the shock row is enabled on both screens,
		// with 2 the ring row.
		UserPreferences.putInt("save_de_info", 1);
		Activity phone = SettingsRow.open(R.id.ring_setting, SettingPhoneRemindActivity.class).get();
		assertTrue(phone.findViewById(R.id.shock).isEnabled());
		Activity sms = SettingsRow.open(R.id.message_setting, SettingMessageRemindActivity.class).get();
		assertTrue(sms.findViewById(R.id.shock).isEnabled());
		UserPreferences.putInt("save_de_info", 2);
		sms = SettingsRow.open(R.id.message_setting, SettingMessageRemindActivity.class).get();
		assertTrue(sms.findViewById(R.id.ring).isEnabled());
		// Switching off and back on must not disable the offered row again.
		click(sms, R.id.swith_btn);
		click(sms, R.id.swith_btn);
		assertTrue(sms.findViewById(R.id.ring).isEnabled());
	}

	@Test
	public void eventReminderStoresSwitchTimeDaysWayAndDetail() {
		ActivityController<? extends Activity> opened = SettingsRow.open(R.id.remind_setting, SettingRemindSettingActivity.class);
		Activity screen = opened.get();
		// detail_text starts SettingEditDetail. The test builds it from the started intent, since
		// Robolectric does not start it.
		click(screen, R.id.detail_text);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(SettingEditDetail.class, edit).setup().get();
		type(detail, R.id.edit_text, " take the pills ");
		SettingsRow.commit(detail);
		// The detail is stored on commit. The pause and resume make the reminder screen read it
		// back, trimmed of the typed spaces.
		opened.pause().resume();
		assertEquals("take the pills", ((TextView) screen.findViewById(R.id.text_all)).getText().toString());

		click(screen, R.id.swith_btn_remind1);
		TimePicker time = (TimePicker) screen.findViewById(R.id.remind_time);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		click(screen, R.id.monday);
		click(screen, R.id.friday);
		SettingsRow.commit(screen);
		assertTrue(UserPreferences.getBoolean("remind_switch_status"));
		assertEquals(1, UserPreferences.getInt("remind_notify_mode"));
		assertEquals(7, UserPreferences.getInt("remind_time_hour"));
		assertEquals(30, UserPreferences.getInt("remind_time_mintues"));
		// Each chosen day stores its 1-based place in a week starting on Sunday, and the others
		// store 0. Monday gives 2 in place two and Friday gives 6 in place six.
		assertEquals("0,2,0,0,0,6,0", UserPreferences.getString("remind_day"));
		assertEquals("take the pills", UserPreferences.getString("detail_text_first"));
	}

	@Test
	public void eventReminderKeepsEditsMadeBeforeTheDetailScreen() {
		ActivityController<? extends Activity> opened = SettingsRow.open(R.id.remind_setting, SettingRemindSettingActivity.class);
		Activity screen = opened.get();
		click(screen, R.id.swith_btn_remind1);
		((TimePicker) screen.findViewById(R.id.remind_time)).setCurrentHour(9);
		click(screen, R.id.sunday);
		click(screen, R.id.detail_text);
		// A trip to the detail screen and back must not reload the switch, hour or days over
		// unsaved edits. Sunday alone gives 1 in the first place.
		opened.pause().resume();
		SettingsRow.commit(screen);
		assertTrue(UserPreferences.getBoolean("remind_switch_status"));
		assertEquals(9, UserPreferences.getInt("remind_time_hour"));
		assertEquals("1,0,0,0,0,0,0", UserPreferences.getString("remind_day"));
	}

	@Test
	public void remindWayIsStoredAndSent() throws Exception {
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.remind_way, SettingRemindWayActivity.class).get();
		click(screen, R.id.ring);
		int sent = watch.count(6);
		SettingsRow.commit(screen);
		// On this screen ring is stored as 2, unlike on the call and SMS screens, and 2 is also
		// the frame's second value.
		assertEquals(2, UserPreferences.getInt("select_state"));
		SettingsRow.assertFrame(watch.await(6, sent + 1), 0, 2);
	}

	@Test
	public void stepGoalIsStoredAndSent() throws Exception {
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.step_setting, SettingTargetSetpActivity.class).get();
		// The goal field stays disabled until the switch is turned on.
		assertFalse(screen.findViewById(R.id.text_goal_step).isEnabled());
		click(screen, R.id.swith_btn);
		type(screen, R.id.text_goal_step, "8000");
		int sent = watch.count(3);
		SettingsRow.commit(screen);
		assertEquals(8000, UserPreferences.getInt("goal_step"));
		assertTrue(UserPreferences.getBoolean("target_switch"));
		// The goal goes out as the frame's second value, with 0 first.
		SettingsRow.assertFrame(watch.await(3, sent + 1), 0, 8000);
	}

	@Test
	public void emptiedGoalAndDriveFieldsKeepTheStoredValues() {
		UserPreferences.putInt("goal_step", 6000);
		Activity goal = SettingsRow.open(R.id.step_setting, SettingTargetSetpActivity.class).get();
		click(goal, R.id.swith_btn);
		type(goal, R.id.text_goal_step, "");
		SettingsRow.commit(goal);
		// An emptied goal keeps the stored 6000 and the screen still finishes. An emptied minimum
		// keeps the stored 72 while the maximum 90 is saved.
		assertEquals(6000, UserPreferences.getInt("goal_step"));
		assertTrue(goal.isFinishing());
		Activity drive = SettingsRow.open(R.id.drive_notice, SettingDriveNoticeActivity.class).get();
		type(drive, R.id.heart_min, "");
		type(drive, R.id.heart_max, "90");
		SettingsRow.commit(drive);
		assertEquals(72, UserPreferences.getInt("drive_min_heart"));
		assertEquals(90, UserPreferences.getInt("drive_max_heart"));
	}

	@Test
	public void maxHeartIsStoredAsTextAndSent() throws Exception {
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.heart_setting, SettingHeartRemindActivity.class).get();
		// The limit is kept as text, 152 until changed, and the frame carries it as the number
		// 150.
		assertEquals("152", ((EditText) screen.findViewById(R.id.edit_heart)).getText().toString());
		type(screen, R.id.edit_heart, "150");
		int sent = watch.count(1);
		SettingsRow.commit(screen);
		assertEquals("150", UserPreferences.getString("heart_remind"));
		SettingsRow.assertFrame(watch.await(1, sent + 1), 0, 150);
	}

	@Test
	public void maxHeartOutside40To180IsRefused() {
		Activity screen = SettingsRow.open(R.id.heart_setting, SettingHeartRemindActivity.class).get();
		type(screen, R.id.edit_heart, "181");
		// 181 is refused with a toast, nothing is stored and the screen stays open.
		SettingsRow.commit(screen);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_heart_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("152", UserPreferences.getString("heart_remind"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void automaticHeartIsStored() {
		Activity screen = SettingsRow.open(R.id.heart_switch, SettingAUTOHeartActivity.class).get();
		click(screen, R.id.heart_swith_btn);
		SettingsRow.commit(screen);
		assertTrue(UserPreferences.getBoolean("heart_auto"));
	}

	@Test
	public void sleepWindowsAreStoredAndSent() throws Exception {
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.sleep_setting, SettingSleepRemindActivity.class).get();
		assertEquals(21, ((WheelView) screen.findViewById(R.id.sleep_time_hour)).getCurrentItem());
		wheel(screen, R.id.sleep_noon_time_hour, 13);
		wheel(screen, R.id.sleep_noon_time_min, 30);
		wheel(screen, R.id.sleep_noon_over_time_hour, 15);
		wheel(screen, R.id.sleep_time_hour, 22);
		wheel(screen, R.id.sleep_over_time_hour, 7);
		wheel(screen, R.id.sleep_over_time_min, 15);
		int noon = watch.count(38);
		int night = watch.count(39);
		SettingsRow.commit(screen);
		assertEquals("13:30", UserPreferences.getString("sleep_noon"));
		assertEquals("15:00", UserPreferences.getString("sleep_noon_over"));
		assertEquals("22:00", UserPreferences.getString("sleep_night"));
		assertEquals("07:15", UserPreferences.getString("sleep_night_over"));
		// Frames carry each time as seconds from midnight: 13:30 is 13*3600 + 30*60 = 48600, 15:00
		// is 54000, 22:00 is 79200 and 07:15 is 26100.
		SettingsRow.assertFrame(watch.await(38, noon + 1), 48600, 54000);
		SettingsRow.assertFrame(watch.await(39, night + 1), 79200, 26100);
	}

	@Test
	public void aNightOverMidnightIsKeptButANoonEndingBeforeItStartsIsRefused() throws Exception {
		Watch watch = SettingsRow.watch();
		int night = watch.count(39);
		Activity screen = SettingsRow.open(R.id.sleep_setting, SettingSleepRemindActivity.class).get();
		wheel(screen, R.id.sleep_time_hour, 23);
		wheel(screen, R.id.sleep_over_time_hour, 6);
		// The night from 23:00 to 06:00 crosses midnight and is accepted. A noon end of 11 comes
		// before the noon start, so the commit is refused and no night frame is sent either.
		wheel(screen, R.id.sleep_noon_over_time_hour, 11);
		SettingsRow.commit(screen);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.time_setting_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("21:00", UserPreferences.getString("sleep_night"));
		assertEquals(night, watch.count(39));
		wheel(screen, R.id.sleep_noon_over_time_hour, 13);
		SettingsRow.commit(screen);
		assertEquals("23:00", UserPreferences.getString("sleep_night"));
		assertEquals("06:00", UserPreferences.getString("sleep_night_over"));
		// Once the noon end moves to 13, the same commit stores both night times and sends 82800
		// (23*3600) and 21600 (6*3600).
		SettingsRow.assertFrame(watch.await(39, night + 1), 82800, 21600);
	}

	@Test
	public void alarmIsStoredAndSent() throws Exception {
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.alarm_setting, SettingAlarmSettingActivity.class).get();
		click(screen, R.id.alarm_swith_btn);
		wheel(screen, R.id.remind_time_hour, 7);
		wheel(screen, R.id.remind_time_min, 45);
		int sent = watch.count(9);
		SettingsRow.commit(screen);
		assertTrue(UserPreferences.getBoolean("watch_alarm_switch"));
		assertEquals(7, UserPreferences.getInt("watch_alarm_hour"));
		assertEquals(45, UserPreferences.getInt("watch_alarm_minute"));
		// The alarm frame sends the hour and minute as they are.
		SettingsRow.assertFrame(watch.await(9, sent + 1), 7, 45);
	}

	@Test
	public void alarmSwitchedOffAndLeftByBackIsSavedAsHour25() throws Exception {
		UserPreferences.putBoolean("watch_alarm_switch", true);
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.alarm_setting, SettingAlarmSettingActivity.class).get();
		click(screen, R.id.alarm_swith_btn);
		wheel(screen, R.id.remind_time_hour, 6);
		int sent = watch.count(9);
		// Back alone saves: the switch off and hour 6 are stored, yet the frame sends 25 and 0
		// instead of the stored time.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(UserPreferences.getBoolean("watch_alarm_switch"));
		assertEquals(6, UserPreferences.getInt("watch_alarm_hour"));
		assertTrue(screen.isFinishing());
		SettingsRow.idle();
		SettingsRow.assertFrame(watch.await(9, sent + 1), 25, 0);
	}

	@Test
	public void sedentaryTimeIsStoredAndSent() throws Exception {
		Watch watch = SettingsRow.watch();
		Activity screen = SettingsRow.open(R.id.sedentary_remind, SettingSedentaryRemindActivity.class).get();
		type(screen, R.id.sedentary_time, "45");
		int sent = watch.count(36);
		SettingsRow.commit(screen);
		assertEquals(45, UserPreferences.getInt("sedentary_time"));
		SettingsRow.assertFrame(watch.await(36, sent + 1), 0, 45);
	}

	@Test
	public void antiLossSwitchFreesTheDistanceBarAndBothAreStored() {
		Activity screen = SettingsRow.open(R.id.disconnect_setting, SettingDisconnectActivity.class).get();
		SeekBar distance = (SeekBar) screen.findViewById(R.id.distance_seekbar);
		assertFalse(distance.isEnabled());
		click(screen, R.id.swith_btn);
		assertTrue(distance.isEnabled());
		// The bar's progress is not stored as it is: 20 on the bar is stored as a warning distance
		// of 90.
		distance.setProgress(20);
		SettingsRow.commit(screen);
		assertTrue(UserPreferences.getBoolean("disconnect_remind"));
		assertEquals(90, UserPreferences.getInt("warning_distance"));
	}

	@Test
	public void driveNoticeStoresItsHeartBand() {
		Activity screen = SettingsRow.open(R.id.drive_notice, SettingDriveNoticeActivity.class).get();
		// The maximum starts at 80 and the minimum, as above, at 72.
		assertEquals(80, UserPreferences.getInt("drive_max_heart"));
		click(screen, R.id.swith_btn);
		type(screen, R.id.heart_min, "90");
		// 94 is exactly the minimum 90 plus 4, the smallest maximum this band accepts.
		type(screen, R.id.heart_max, "94");
		SettingsRow.commit(screen);
		assertTrue(UserPreferences.getBoolean("drive_remind"));
		assertEquals(90, UserPreferences.getInt("drive_min_heart"));
		assertEquals(94, UserPreferences.getInt("drive_max_heart"));
	}

	@Test
	public void driveBandEndingUnderStartPlus4IsPointedOutAndNotStored() {
		Activity screen = SettingsRow.open(R.id.drive_notice, SettingDriveNoticeActivity.class).get();
		String warning = RuntimeEnvironment.getApplication().getString(R.string.dirve_notice_heart_gretter_than);
		// No warning shows while only the first digit is typed. 75 is below the stored minimum 72
		// plus 4, which is 76, so the warning shows as soon as it is typed.
		type(screen, R.id.heart_max, "7");
		assertNull(ShadowToast.getLatestToast());
		type(screen, R.id.heart_max, "75");
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(screen, R.id.swith_btn);
		// Committing warns again and keeps 80, yet the switch turned on by the tap is still saved.
		SettingsRow.commit(screen);
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		assertEquals(80, UserPreferences.getInt("drive_max_heart"));
		assertTrue(UserPreferences.getBoolean("drive_remind"));
	}

	@Test
	public void findPhoneAndPhotoSwitchesAreStored() {
		Activity screen = SettingsRow.open(R.id.pic_find_setting, SettingPhotoFindActivity.class).get();
		// Tapping the find switch turns find_phone off, so both switches start on. take_photo is
		// untouched and stays true.
		click(screen, R.id.find_swith_btn);
		SettingsRow.commit(screen);
		assertFalse(UserPreferences.getBoolean("find_phone"));
		assertTrue(UserPreferences.getBoolean("take_photo"));
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		Activity screen = SettingsRow.open(R.id.about_jyou, AboutJanYouActivity.class).get();
		assertEquals(screen.getString(R.string.app_name), ((TextView) screen.findViewById(R.id.about_app_name)).getText().toString());
		// The version shown is the fixed text V1.0, and back_touch finishes the screen.
		assertEquals("V1.0", ((TextView) screen.findViewById(R.id.about_app_version)).getText().toString());
		screen.findViewById(R.id.back_touch).performClick();
		assertTrue(screen.isFinishing());
	}
}
