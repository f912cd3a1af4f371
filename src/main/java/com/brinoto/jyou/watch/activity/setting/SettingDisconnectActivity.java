/*
 * Edits the disconnect reminder, which is a switch stored as "disconnect_remind" and a seek bar
 * stored as "warning_distance". The distance is stored as bar progress plus 70. onResume reloads
 * both each time the screen shows and enables the bar only when the reminder is on. The left
 * action-bar button saves both values. Releasing the bar also saves the distance at once, so a
 * dragged distance is kept even when leaving through the right button.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingDisconnectActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ActionBarListener {
	
	private MyActionBar actionBar;
	private TextView switchLabel;
	private int titleId;
	private SwitchButton disconnectSwitch;
	
	SeekBar seekBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disconnect_value);
		titleId = getIntent().getIntExtra("ring_remind", 0);
		
		setupTitleBar(titleId);
		
		seekBar = (SeekBar) findViewById(R.id.distance_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
	}
	
	private void setupTitleBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar .setTitle(titleId);
		actionBar .showCommit(R.drawable.commit_btn);
		actionBar .setOnActionBarListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		switchLabel = (TextView)findViewById(R.id.disconnect_choose);
		switchLabel.setText(titleId);

		disconnectSwitch = (SwitchButton) findViewById(R.id.swith_btn);
		boolean isDisconnect = UserPreferences.getBoolean("disconnect_remind");
		disconnectSwitch.setChecked(isDisconnect);                              //更新switchbutton状态
		// The bar's enabled state starts from the stored switch value. Changes made after that go
		// to SettingDisconnectListener.
		seekBar.setEnabled(isDisconnect);
		disconnectSwitch.setOnCheckedChangeListener(new SettingDisconnectListener(this));
		// With no stored value the distance is 100, which is shown as progress 30.
		int distance = UserPreferences.getIntWithDefault("warning_distance", 100);
		// Progress is the distance minus 70, so a stored 85 gives progress 15. onLeftClick and
		// onStopTrackingTouch add the 70 back.
		seekBar.setProgress(distance-70);
	}

	@Override
	public void onLeftClick() {
		UserPreferences.putBoolean("disconnect_remind", disconnectSwitch.isChecked());           //保存开关状态
		UserPreferences.putInt("warning_distance", seekBar.getProgress()+70);
		finish();
	}

	@Override
	public void onRightClick() {
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		LogUtil.logErrorWithTag("log", "progress-->>>>"+progress);
		// The secondary track is drawn slightly ahead of low values and slightly behind high ones.
		// For example, progress 5 gives 7, 15 stays 15, and 30 gives 28.
		if(progress > 0 && progress <=8){
			seekBar.setSecondaryProgress(progress+2);
		}else if(progress >8 && progress<=20){
			seekBar.setSecondaryProgress(progress);
		}else{
			seekBar.setSecondaryProgress(progress-2);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves on release rather than on every change, so one drag writes the preference once.
		UserPreferences.putInt("warning_distance", seekBar.getProgress()+70);
	}
}
