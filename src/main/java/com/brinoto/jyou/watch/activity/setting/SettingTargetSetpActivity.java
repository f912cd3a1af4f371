/*
 * Goal step settings screen, where a seek bar from 0 to 10000 and a text field show the same goal
 * and a switch turns the goal feature on or off. Values load from preferences on create. Commit
 * stores the text field's number and the switch state, then broadcasts a request to send the goal
 * to the watch. Moving the bar rewrites the text field.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingTargetSetpActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, ActionBarListener {
	private MyActionBar actionBar;
	private int titleId;
	private int goalStep;
	private SeekBar goalSeekBar;
	private EditText goalEditText;
	private SwitchButton targetSwitch;
	private JYouApplication app;

	private void setupActionBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}

	private void bindViews() {
		/*Initialize SeekBar*/
		goalSeekBar = (SeekBar) findViewById(R.id.seekBar);
		// The max is raised before setProgress so a stored goal above the default maximum of 100
		// is not clamped; e.g. 8000 stays 8000. A goal above 10000 is clamped on the bar, while
		// the text field still shows the full value.
		goalSeekBar.setMax(10000);

		goalStep = UserPreferences.getIntWithDefault("goal_step", 0);

		goalSeekBar.setProgress(goalStep);
		goalSeekBar.setMax(10000);
		// The listener is attached after setProgress, so loading the stored goal does not trigger
		// onProgressChanged.
		goalSeekBar.setOnSeekBarChangeListener(this);
		/*Initialize EditText*/
		goalEditText = (EditText) findViewById(R.id.text_goal_step);
		String stepGoal = String.valueOf(goalStep);
		goalEditText.setText(stepGoal);
		goalEditText.setSelection(stepGoal.length());
		/*Initialize TargetSwitch*/
		targetSwitch = (SwitchButton) findViewById(R.id.swith_btn);
		boolean targetOn = UserPreferences.getBoolean("target_switch");
		// When the goal is off, the bar and the text field start out disabled.
		if (targetOn) {
			targetSwitch.setChecked(targetOn);
		} else {
			targetSwitch.setChecked(targetOn);
			goalSeekBar.setEnabled(false);
			goalEditText.setEnabled(false);
		}
		targetSwitch.setOnCheckedChangeListener(new TargetSwitchListener(this));
	}

	@Override
	public void onLeftClick() {
		AppUtil.hideKeyboard(this, getWindow().getDecorView());

		// The saved goal comes from the text field, not from goalStep. A typed value wins over the
		// last seek bar position; an empty field keeps the stored goal.
		if (goalEditText.getText().toString().trim().length() > 0) {
			UserPreferences.putInt("goal_step", Integer.parseInt(goalEditText.getText().toString().trim()));
		}
		UserPreferences.putBoolean("target_switch", targetSwitch.isChecked());
		sendBroadcast(new Intent("com.brinoto.jyou.ACTION_SEND_TARGET_STEP_TO_WATCH"));
		finish();
	}

	@Override
	public void onRightClick() {
		AppUtil.hideKeyboard(this, getWindow().getDecorView());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_target_value);
		app = (JYouApplication) this.getApplicationContext();
		titleId = this.getIntent().getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
		bindViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen pauses, as both action bar buttons also do
		// before finishing.
		AppUtil.hideKeyboard(this, getWindow().getDecorView());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every progress change, whether from the user or from code, replaces the text field's
		// contents, so dragging the bar discards any typed value.
		goalEditText.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		goalStep = seekBar.getProgress();
	}

}
