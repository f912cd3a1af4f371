/*
 * Robolectric tests drive the user profile screens through the running app. They open the edit
 * screen with the extras a profile row passes, type into its fields and tap its commit area. They
 * then check toasts, stored preferences and the stub cloud server's copy of the user. The helpers
 * divide the flow: change opens an edit screen directly, and edit follows a profile row to the
 * screen it starts. answer replies to the activity's pending for-result start, which is how the
 * photo pick, the crop and the camera steps get their results.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.CloudServer;

import static com.brinoto.jyou.watch.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingUserInfoActivityTest {

	@Before
	public void servers() throws Exception {
		AppFlow.servers();
	}

	/** The edit screen as a profile row opens it. */
	private static SettingChangeUserInfo change(String key) throws Exception {
		// "ring_remind" carries the title's string resource and "user" selects the field the
		// screen edits; the tests pass keys such as "user_age", "user_sex" and
		// "user_change_password" and get different checks for each.
		Intent intent = new Intent(AppFlow.app(), SettingChangeUserInfo.class).putExtra("ring_remind", R.string.user_info).putExtra("user", key);
		return (SettingChangeUserInfo) AppFlow.open(intent);
	}

	/**
	 * The cast fails if the row started anything other than SettingChangeUserInfo.
	 */
	private static SettingChangeUserInfo edit(Activity info, int row) throws Exception {
		info.findViewById(row).performClick();
		return (SettingChangeUserInfo) AppFlow.open(shadowOf(info).getNextStartedActivity());
	}

	/**
	 * Takes the next pending for-result start and asserts its request code. It then delivers
	 * resultCode and data to the same activity as if the started screen had finished, and returns
	 * the started intent so the caller can inspect it.
	 */
	private static Intent answer(Activity activity, int requestCode, int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
		return request.intent;
	}

	@Test
	public void profileShowsTheStoredValuesAndTheSaveIconUploadsTheEdits() throws Exception {
		// The account exists both on the stub server and locally, with the email stored
		// separately, so the profile opens logged in and the upload can be checked against the
		// server's record.
		String id = CloudServer.addUser("walker", "walker@mail.example", "secret1");
		UserPreferences.saveAccount(id, "walker", "secret1");
		UserPreferences.putString("user_email", "walker@mail.example");
		Activity main = AppFlow.startApp();
		AppFlow.settingsTab(main).findViewById(R.id.user_info).performClick();
		SettingUserInfoActivity info = (SettingUserInfoActivity) AppFlow.open(shadowOf(main).getNextStartedActivity());
		assertEquals("walker@mail.example", ((TextView) info.findViewById(R.id.user_email_text)).getText().toString());
		assertEquals("walker", ((TextView) info.findViewById(R.id.user_nick_name_text)).getText().toString());

		// Each edit commits only its own screen; the server copy is read after the profile's own
		// commit, so these values must reach it through that upload.
		SettingChangeUserInfo change = edit(info, R.id.user_nick_name);
		type(change, R.id.edit_text_nickname, "Walk");
		change.findViewById(R.id.commit_touch).performClick();
		change = edit(info, R.id.user_height);
		type(change, R.id.edit_int, "180");
		change.findViewById(R.id.commit_touch).performClick();
		change = edit(info, R.id.user_sex);
		// The male choice is what the server later records as userSex "1".
		change.findViewById(R.id.sex_mal_line).performClick();
		change.findViewById(R.id.commit_touch).performClick();
		assertTrue(change.isFinishing());

		info.findViewById(R.id.user_photo).performClick();
		// Item 0 is the gallery pick, answered with request code 0; the picked image then goes to
		// a crop started with request code 2, whose result returns a 34x34 bitmap in "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answer(info, 0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
		Intent crop = answer(info, 2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(34, 34, Bitmap.Config.ARGB_8888)));
		// The crop must work on the exact URI the gallery returned.
		assertEquals("content://media/external/images/7", crop.getData().toString());

		info.findViewById(R.id.commit_touch).performClick();
		// The success toast and the server record are read only once the profile has closed.
		AppFlow.waitUntil(info::isFinishing);
		assertEquals(info.getString(R.string.update_userInfo_success), ShadowToast.getTextOfLatestToast());
		Map user = CloudServer.user("walker");
		assertEquals("Walk", user.get("nickName"));
		assertEquals("180", user.get("userHeight"));
		assertEquals("1", user.get("userSex"));
		assertFalse(((String) user.get("userPhoto")).isEmpty());
	}

	@Test
	public void sexStartsFromTheStoredChoice() throws Exception {
		// Committing without touching the choice must keep true, so the screen has to start from
		// the stored value.
		UserPreferences.putBoolean("user_sex", true);
		SettingChangeUserInfo change = change("user_sex");
		change.findViewById(R.id.commit_touch).performClick();
		assertTrue(UserPreferences.getBoolean("user_sex"));
	}

	@Test
	public void editsCheckTheirValues() throws Exception {
		// Each row holds a key, the input's view id, the typed text and the expected error toast.
		// Ids are kept as strings so the rows fit one array. A lone space counts as an empty
		// nickname, and a 7-digit phone, age 3, height 99 and weight 176 are all rejected.
		String[][] cases = {
				{ "user_nick_name", String.valueOf(R.id.edit_text_nickname), " ", String.valueOf(R.string.update_user_info_empty) },
				{ "user_phone", String.valueOf(R.id.edit_int), "1380013", String.valueOf(R.string.phone_number_error) },
				{ "user_age", String.valueOf(R.id.edit_int), "3", String.valueOf(R.string.age_number_error) },
				{ "user_height", String.valueOf(R.id.edit_int), "99", String.valueOf(R.string.height_number_error) },
				{ "user_weight", String.valueOf(R.id.edit_int), "176", String.valueOf(R.string.weight_number_error) } };
		for (String[] c : cases) {
			SettingChangeUserInfo change = change(c[0]);
			type(change, Integer.parseInt(c[1]), c[2]);
			change.findViewById(R.id.commit_touch).performClick();
			// The key is the assertion message, so a failure names its case.
			assertEquals(c[0], change.getString(Integer.parseInt(c[3])), ShadowToast.getTextOfLatestToast());
			assertFalse(change.isFinishing());
		}
		// The rejected age was never stored, so the read falls back to 0.
		assertEquals(0, UserPreferences.getInt("user_age"));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		UserPreferences.saveAccount("3", "walker", "secret1");
		SettingChangeUserInfo change = change("user_change_password");
		// The correct old password with the five-character "new12" gives the registration password
		// error; a valid new password with a wrong old one gives the old-password error instead.
		type(change, R.id.edit_text, "secret1");
		type(change, R.id.edit_text_two, "new12");
		change.findViewById(R.id.commit_touch).performClick();
		assertEquals(change.getString(R.string.regist_password_error), ShadowToast.getTextOfLatestToast());
		type(change, R.id.edit_text, "wrong12");
		type(change, R.id.edit_text_two, "newpass1");
		change.findViewById(R.id.commit_touch).performClick();
		assertEquals(change.getString(R.string.check_old_password), ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", UserPreferences.getString("user_password"));
		// Only the old password is retyped; the second field still holds "newpass1".
		type(change, R.id.edit_text, "secret1");
		change.findViewById(R.id.commit_touch).performClick();
		assertEquals("newpass1", UserPreferences.getString("user_password"));
		assertTrue(change.isFinishing());
	}

	@Test
	public void avatarFromTheCameraNeedsAnSdCardAndACancelChangesNothing() throws Exception {
		// With storage removed, the camera branch finds no SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SettingUserInfoActivity info = (SettingUserInfoActivity) AppFlow.open(new Intent(AppFlow.app(), SettingUserInfoActivity.class)
				.putExtra("ring_remind", R.string.user_info));
		info.findViewById(R.id.user_photo).performClick();
		// Item 1 is the camera, which is started with request code 1 and the IMAGE_CAPTURE action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = answer(info, 1, Activity.RESULT_CANCELED, null);
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		assertNull(shadowOf(info).getNextStartedActivityForResult());

		info.findViewById(R.id.user_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A successful capture without storage shows the find_sd toast, starts no crop and leaves
		// the stored image empty.
		answer(info, 1, Activity.RESULT_OK, null);
		assertEquals(info.getString(R.string.find_sd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		assertEquals("", UserPreferences.getString("image"));
	}
}
