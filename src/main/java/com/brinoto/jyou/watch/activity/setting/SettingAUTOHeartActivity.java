/*
 * Shows one switch for automatic heart-rate measurement. Each time the screen resumes, the switch
 * is loaded from the stored "heart_auto" preference. The left action-bar button writes the switch
 * state back and closes, and the right button closes without saving. The title resource id comes
 * from the "ring_remind" extra.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Bundle;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingAUTOHeartActivity extends BaseActivity implements ActionBarListener{

	private MyActionBar actionBar;
	private SwitchButton heartSwitch;
	private int titleId;
	private boolean autoHeart = false;         //自动心率开关，默认为关闭
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_reat_value);
		titleId = getIntent().getIntExtra("ring_remind", 0);
		setupTitleBar(titleId);
	}
	
	private void setupTitleBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		heartSwitch = (SwitchButton) findViewById(R.id.heart_swith_btn);
		boolean heartAuto = UserPreferences.getBoolean("heart_auto");
		
		// Both branches pass the stored value through, so the switch mirrors the preference.
		// Reading it in onResume refreshes it whenever the screen comes back to the front.
		if(heartAuto)  {
			heartSwitch.setChecked(heartAuto);
		}else{
			heartSwitch.setChecked(heartAuto);
		}
	}

	@Override
	public void onLeftClick() {
		// Saves the switch's current checked state before closing, so any toggle made on screen is
		// kept.
		UserPreferences.putBoolean("heart_auto", heartSwitch.isChecked());
		finish();
	}

	@Override
	public void onRightClick() {
		finish();
	}
	
}
