/*
 * Holds two switches for the find-phone and take-photo features, loads them from find_phone and
 * take_photo on every resume, and stores both only when the commit button is pressed.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Bundle;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingPhotoFindActivity extends BaseActivity implements ActionBarListener {
	private MyActionBar actionBar;
	
	private SwitchButton photoSwitch;
	private SwitchButton findSwitch;
	/**
	 * String resource id shown as the title; 0 when the launching intent omits it.
	 */
	private int ringRemind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_find_value);
		ringRemind = getIntent().getIntExtra("ring_remind", 0);
		initActionBar(ringRemind);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, so an unconfirmed toggle is replaced by the stored value when
		// the screen returns.
		initViews();
	}
	
	private void initActionBar(int nameId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(nameId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}
	
	private void initViews() {
		findSwitch = (SwitchButton)findViewById(R.id.find_swith_btn);
		photoSwitch = (SwitchButton)findViewById(R.id.photo_swith_btn);
		boolean findOn = UserPreferences
				.getBoolean("find_phone");
		// The switch simply mirrors the stored flag.
		if (findOn) {
			findSwitch.setChecked(findOn);
		}else{
			findSwitch.setChecked(findOn);
		}
		
		boolean photoOn = UserPreferences
				.getBoolean("take_photo");
		if (photoOn) {
			photoSwitch.setChecked(photoOn);
		}else{
			photoSwitch.setChecked(photoOn);
		}
		
	}
	@Override
	public void onLeftClick() {
		UserPreferences.putBoolean("find_phone",
				findSwitch.isChecked());
		UserPreferences.putBoolean("take_photo",
				photoSwitch.isChecked());
		finish();
	}

	@Override
	public void onRightClick() {
		// Closes without writing either flag, discarding any toggles.
		finish();
	}

	
	
}
