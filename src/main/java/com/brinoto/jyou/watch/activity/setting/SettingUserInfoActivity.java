/*
 * Shows the stored user profile and avatar and opens an editing screen for each editable field.
 * The avatar is replaced by picking or shooting an image, cropping it and saving the result. Views
 * are rebound and refilled from preferences on every resume, so values changed on the editing
 * screen appear on return. Commit shows a progress dialog that cannot be cancelled and starts a
 * background check thread that reports back through the handler.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.background.UserCheckThread;
import com.brinoto.jyou.watch.model.common.User;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SettingUserInfoActivity extends BaseActivity implements
		View.OnClickListener, ActionBarListener {
	private MyActionBar actionBar;
	private int titleId;
	private RelativeLayout photoRow;
	private RelativeLayout nickNameRow;
	private RelativeLayout emailRow;
	private RelativeLayout nameRow;
	private RelativeLayout phoneRow;
	private RelativeLayout sexRow;
	private RelativeLayout ageRow;
	private RelativeLayout heightRow;
	private RelativeLayout weightRow;
	private TextView nickNameText;
	private TextView nameText;
	private TextView emailText;
	private TextView phoneText;
	private TextView sexText;
	private TextView ageText;
	private TextView heightText;
	private TextView weightText;
	private RelativeLayout passwordRow;

	private ImageView logoView;
	/**
	 * Created in bindViews, so each resume replaces it with a new dialog.
	 */
	Dialog progressDialog;
	/**
	 * Passed to the user check thread in onLeftClick; it is how the thread's outcome reaches this
	 * screen.
	 */
	public Handler handler = new UserInfoHandler(this);

	private void setupActionBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar.showCommit(R.drawable.setting_user_info_save_button);
		actionBar.setOnActionBarListener(this);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra, which the crop request asks for by setting
	 * return-data. The bitmap is stored as PNG bytes, and PNG is lossless, so the quality value 30
	 * has no effect. Without extras, nothing changes.
	 */
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(getResources(), photo);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 30, baos);
			UserPreferences.saveAvatar(baos.toByteArray());
			logoView.setBackgroundDrawable(drawable);
		}
	}

	private void bindViews() {
		User user = UserPreferences.getUserInfo();
		
		photoRow = (RelativeLayout) findViewById(R.id.user_photo);
		logoView = (ImageView) findViewById(R.id.user_logo);
		nameRow = (RelativeLayout) findViewById(R.id.user_name);
		nickNameRow = (RelativeLayout) findViewById(R.id.user_nick_name);
		emailRow = (RelativeLayout) findViewById(R.id.user_emial);
		phoneRow = (RelativeLayout) findViewById(R.id.user_phone);
		sexRow = (RelativeLayout) findViewById(R.id.user_sex);
		ageRow = (RelativeLayout) findViewById(R.id.user_age);
		heightRow = (RelativeLayout) findViewById(R.id.user_height);
		weightRow = (RelativeLayout) findViewById(R.id.user_weight);
		passwordRow = (RelativeLayout) findViewById(R.id.change_password);

		nameText = (TextView) findViewById(R.id.user_name_text);
		nickNameText = (TextView) findViewById(R.id.user_nick_name_text);
		emailText = (TextView) findViewById(R.id.user_email_text);
		phoneText = (TextView) findViewById(R.id.user_phone_text);
		sexText = (TextView) findViewById(R.id.user_sex_text);
		ageText = (TextView) findViewById(R.id.user_age_text);
		heightText = (TextView) findViewById(R.id.user_height_text);
		weightText = (TextView) findViewById(R.id.user_weight_text);
		
		logoView.setBackgroundDrawable(UserPreferences.getAvatar());
		// The nick name falls back to the user name when it is null or empty.
		nameText.setText(user.getUserName());
		if (user.getUserNickName() != null
				&& !user.getUserNickName().equals(""))
			nickNameText.setText(user.getUserNickName());
		else
			nickNameText.setText(user.getUserName());
		emailText.setText(user.getEmail());
		phoneText.setText(user.getPhone());
		// isSex true shows the male label and false shows the female label.
		sexText.setText(user.isSex() ? getResources().getString(
				R.string.sex_mal) : getResources().getString(R.string.sex_fmal));
		// Each number is joined to an empty string so the CharSequence overload of setText is
		// called; a bare int would be taken as a string resource id.
		ageText.setText("" + user.getAge());
		heightText.setText("" + user.getHeight());
		weightText.setText("" + user.getWeight());

		// The name and email rows get no listener, so they are display only.
		photoRow.setOnClickListener(this);
		nickNameRow.setOnClickListener(this);
		phoneRow.setOnClickListener(this);
		sexRow.setOnClickListener(this);
		ageRow.setOnClickListener(this);
		heightRow.setOnClickListener(this);
		weightRow.setOnClickListener(this);
		passwordRow.setOnClickListener(this);

		createProgressDialog();
	}

	/**
	 * The dialog cannot be dismissed by back or by an outside touch, so it stays until code closes
	 * it.
	 */
	private void createProgressDialog() {
		progressDialog = new Dialog(SettingUserInfoActivity.this,
				R.style.loading_dialog);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.setCancelable(false);
	}

	/**
	 * Item clicks go to AvatarPickListener and the cancel button goes to DialogDismissListener.
	 */
	private void showAvatarPicker() {
		new AlertDialog.Builder(SettingUserInfoActivity.this)
				.setTitle(R.string.set_logo)
				.setItems(getResources().getStringArray(R.array.select_pic),
						new AvatarPickListener(SettingUserInfoActivity.this))
				.setNegativeButton(R.string.logo_cancle,
						new DialogDismissListener(SettingUserInfoActivity.this)).show();
	}

	@Override
	public void onLeftClick() {
		progressDialog.show();
		// The check sends the profile stored in preferences, not the values shown on screen.
		User userInfo = UserPreferences.getUserInfo();
		new UserCheckThread(getApplicationContext(), userInfo, handler).start();
	}

	/**
	 * Requests a square crop with aspect 1:1, scaled to 340 by 340 pixels and returned inline as a
	 * bitmap; the result comes back under request code 2.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2); // 启动系统的裁剪功能
	}

	@Override
	public void onRightClick() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are skipped for every request code, but super is still called.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0: // 相册跳转
				// The URI of the picked image is passed straight to the crop step.
				Uri pickedImageUri = data.getData();
				cropImage(pickedImageUri);
				break;
			// Request 1 expects the photo at the fixed file faceImage.jpg in the public DCIM
			// folder and crops that file; when no SD card is mounted, it shows a toast instead.
			case 1:
				if (AppUtil.isSdCardMounted()) {
					File dir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File file = new File(dir, "faceImage.jpg");
					Uri cropImageUri = Uri.fromFile(file);
					cropImage(cropImageUri);
				} else {
					Toast.makeText(
							SettingUserInfoActivity.this,
							getResources().getString(R.string.find_sd),
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// A null intent from the crop step leaves the avatar unchanged.
				if (data != null) {
					handleCropResult(data);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		// One intent is reused here. Every branch except the photo row targets
		// SettingChangeUserInfo, passing the title resource under "ring_remind" and a field key
		// under "user", e.g. "user_age" for the age row.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_photo:
			showAvatarPicker();
			break;
		case R.id.user_nick_name:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.user_nick_name);
			intent.putExtra("user", "user_nick_name");
			startActivity(intent);
			break;
		case R.id.user_phone:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.user_phone);
			intent.putExtra("user", "user_phone");
			startActivity(intent);
			break;
		case R.id.user_sex:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.user_sex);
			intent.putExtra("user", "user_sex");
			startActivity(intent);
			break;
		case R.id.user_age:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.user_age);
			intent.putExtra("user", "user_age");
			startActivity(intent);
			break;
		case R.id.user_height:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.user_height);
			intent.putExtra("user", "user_height");
			startActivity(intent);
			break;
		case R.id.user_weight:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.user_weight);
			intent.putExtra("user", "user_weight");
			startActivity(intent);
			break;
		case R.id.change_password:
			intent.setClass(SettingUserInfoActivity.this,
					SettingChangeUserInfo.class);
			intent.putExtra("ring_remind", R.string.change_password);
			// The password row passes the key "user_change_password", which differs from its view
			// id name.
			intent.putExtra("user", "user_change_password");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_user_info_value);
		// The title resource id comes from the caller and is 0 when absent.
		titleId = this.getIntent().getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate on the first start, so the content view is set before the
		// views are looked up.
		bindViews();
	}

}
