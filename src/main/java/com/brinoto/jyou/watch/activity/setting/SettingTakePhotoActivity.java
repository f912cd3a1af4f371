/*
 * Settings screen with two switches, one for taking photos and one for its smart mode. Switch
 * states are read from preferences on every resume, and they are written back and broadcast when
 * the commit button is pressed. Cancel closes the screen without saving.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingTakePhotoActivity extends BaseActivity implements
		ActionBarListener {
	private MyActionBar actionBar;
	private SwitchButton photoSwitch;
	private SwitchButton smartSwitch;
	private int titleId;

	private void setupActionBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}

	private void bindSwitches() {
		smartSwitch = (SwitchButton) findViewById(R.id.smart_switch);
		photoSwitch = (SwitchButton) findViewById(R.id.photo_swith_btn);

		// Rebinding in onResume reloads the saved values each time, so a toggle that was never
		// committed is reset when the screen resumes.
		photoSwitch.setChecked(UserPreferences.getBoolean("take_photo"));

		smartSwitch.setChecked(UserPreferences
				.getBoolean("take_photo_mode"));
		// The smart switch row and its divider line are made visible here at runtime.
		findViewById(R.id.smart_switch_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.smart_switch_layout_line).setVisibility(
				View.VISIBLE);
	}

	@Override
	public void onLeftClick() {
		UserPreferences.putBoolean("take_photo", photoSwitch.isChecked());

		UserPreferences.putBoolean("take_photo_mode",
				smartSwitch.isChecked());

		Intent intent = new Intent("com.sunwaylife.jyou.ACTION_SWITCH_TO_PHOTO_MODEL");
		// Only the smart mode state goes into the broadcast; the photo switch state is only
		// stored.
		intent.putExtra("isChecked", smartSwitch.isChecked());
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onRightClick() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo);
		titleId = this.getIntent().getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindSwitches();
	}

}
