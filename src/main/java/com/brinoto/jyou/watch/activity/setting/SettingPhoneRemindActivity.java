/*
 * Configures incoming-call reminders on the same set_value layout as the message screen: a switch
 * plus ring and vibration rows. initViews runs on each resume and rebuilds everything from
 * phone_remind, phone_select_state and save_de_info, which also hides or shows the rows. Row taps
 * update ringOn and shockOn and store phone_select_state straight away; confirm stores the switch
 * and a final state, and cancel only closes.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingPhoneRemindActivity extends BaseActivity implements
		View.OnClickListener, ActionBarListener {
	private MyActionBar actionBar;

	/**
	 * String resource id for the title and the ring_choose text; 0 if the intent lacks it.
	 */
	private int ringRemind;
	RelativeLayout ringLayout;
	RelativeLayout shockLayout;
	/**
	 * Read from save_de_info with a default of 3: 1 shows just vibration, 2 just ring, 3 both.
	 */
	int saveState;
	private SwitchButton switchButton;

	private TextView ringChooseText;
	ImageView ringCheck;
	ImageView shockCheck;
	/**
	 * These track the check images and feed both onLeftClick and the state written by onClick.
	 */
	boolean ringOn = false;
	boolean shockOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_value);
		// Hides the message-only hint in the shared layout.
		findViewById(R.id.msg_hint).setVisibility(View.GONE);
		ringRemind = getIntent().getIntExtra("ring_remind", 0);
		initActionBar(ringRemind);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called from onResume, so returning to this screen reloads the stored settings.
		initViews();
	}

	private void initActionBar(int nameId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(nameId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}

	private void initViews() {
		ringChooseText = (TextView) findViewById(R.id.ring_choose);
		ringChooseText.setText(ringRemind);

		ringCheck = (ImageView) findViewById(R.id.check_ring);
		shockCheck = (ImageView) findViewById(R.id.check_shock);
		ringLayout = (RelativeLayout) findViewById(R.id.ring);
		shockLayout = (RelativeLayout) findViewById(R.id.shock);

		saveState = UserPreferences.getIntWithDefault("save_de_info", 3);// 获取手机提醒方式，默认为都可用

		if (saveState == 1) {
			// 震动可用
			ringLayout.setVisibility(View.GONE);
			shockLayout.setVisibility(View.VISIBLE);
			ringLayout.setEnabled(false);
			shockLayout.setEnabled(true);
		} else if (saveState == 2) {
			// 铃声可用
			ringLayout.setVisibility(View.VISIBLE);
			shockLayout.setVisibility(View.GONE);
			ringLayout.setEnabled(true);
			shockLayout.setEnabled(false);
		} else if (saveState == 3) {
			// 都可用
			ringLayout.setVisibility(View.VISIBLE);
			shockLayout.setVisibility(View.VISIBLE);
			ringLayout.setEnabled(true);
			shockLayout.setEnabled(true);
		}

		switchButton = (SwitchButton) findViewById(R.id.swith_btn);
		boolean phoneReminderOn = UserPreferences.getBoolean("phone_remind");
		if (phoneReminderOn) {
			// 来电提醒开
			switchButton.setChecked(phoneReminderOn);
			// Defaults to 0, which matches none of the branches below, so the check images stay as
			// inflated and the flags keep their current values.
			int phoneState = UserPreferences.getIntWithDefault(
					"phone_select_state", 0);
			if (phoneState == 4) {
				// 不选
				ringCheck.setBackgroundResource(R.drawable.setting_choose);
				shockCheck.setBackgroundResource(R.drawable.setting_choose);
				ringOn = false;
				shockOn = false;
			} else if (phoneState == 1) {
				// 震动提醒
				ringCheck.setBackgroundResource(R.drawable.setting_choose);
				shockCheck.setBackgroundResource(R.drawable.setting_choose_on);
				ringOn = false;
				shockOn = true;
			} else if (phoneState == 2) {
				// 铃声提醒
				ringCheck.setBackgroundResource(R.drawable.setting_choose_on);
				shockCheck.setBackgroundResource(R.drawable.setting_choose);
				ringOn = true;
				shockOn = false;
			} else if (phoneState == 3) {
				// 都提醒
				ringCheck.setBackgroundResource(R.drawable.setting_choose_on);
				shockCheck.setBackgroundResource(R.drawable.setting_choose_on);
				ringOn = true;
				shockOn = true;
			}
		} else {
			// 来电提醒关
			switchButton.setChecked(phoneReminderOn);
			ringCheck.setBackgroundResource(R.drawable.setting_choose);
			shockCheck.setBackgroundResource(R.drawable.setting_choose);
			// With the switch off, both rows are disabled regardless of save_de_info.
			ringLayout.setEnabled(false);
			shockLayout.setEnabled(false);
		}
		// Set only after the stored switch state is applied, so that setChecked call is not seen
		// by this new listener.
		switchButton
				.setOnCheckedChangeListener(new PhoneRemindCheckListener(this));
		ringLayout.setOnClickListener(this);
		shockLayout.setOnClickListener(this);
	}

	@Override
	public void onLeftClick() {
		// Confirm keeps a ring only (2) or shock only (1) choice when the switch is on, else 3; 4
		// when it is off.
		if (switchButton.isChecked()) {
			UserPreferences.putInt("phone_select_state", ringOn && !shockOn ? 2 : !ringOn && shockOn ? 1 : 3);
		} else {
			UserPreferences.putInt("phone_select_state", 4);
		}
		UserPreferences.putBoolean("phone_remind",
				switchButton.isChecked());
		finish();

	}

	@Override
	public void onRightClick() {
		// Leaves phone_remind unchanged, but any phone_select_state written by row taps stays
		// saved.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ring:
			// Toggles the tapped row; if that clears both, vibration is forced back on with a
			// toast. For example, with ring off and shock on, tapping shock gives both off, so
			// shock returns to on.
			if (!ringOn) {
				ringCheck.setBackgroundResource(R.drawable.setting_choose_on);
				ringOn = true;
			} else {
				ringCheck.setBackgroundResource(R.drawable.setting_choose);
				ringOn = false;
				if (!ringOn && !shockOn) {
					shockCheck
							.setBackgroundResource(R.drawable.setting_choose_on);
					Toast.makeText(getApplicationContext(),
							R.string.choose_reminder_way_shock,
							Toast.LENGTH_SHORT).show();
					shockOn = true;
				}
			}
			break;
		case R.id.shock:
			// Same rule for the vibration row: it cannot be cleared while ring is off.
			if (!shockOn) {
				shockCheck.setBackgroundResource(R.drawable.setting_choose_on);
				shockOn = true;
			} else {
				shockCheck.setBackgroundResource(R.drawable.setting_choose);
				shockOn = false;
				if (!ringOn && !shockOn) {
					shockCheck
							.setBackgroundResource(R.drawable.setting_choose_on);
					Toast.makeText(getApplicationContext(),
							R.string.choose_reminder_way_shock,
							Toast.LENGTH_SHORT).show();
					shockOn = true;
				}
			}
			break;
		default:
			break;
		}
		// Stores the choice immediately: 1 is vibration only, 2 is ring only, 3 is both.
		if (!ringOn && shockOn) {
			UserPreferences.putInt("phone_select_state", 1);
		} else if (ringOn && !shockOn) {
			UserPreferences.putInt("phone_select_state", 2);
		} else if (ringOn && shockOn) {
			UserPreferences.putInt("phone_select_state", 3);
		} else if (!ringOn && !shockOn) {
			UserPreferences.putInt("phone_select_state", 4);
		} else if (saveState == 1) {
			UserPreferences.putInt("phone_select_state", 1);
		} else if (saveState == 2) {
			UserPreferences.putInt("phone_select_state", 2);
		}
	}

}
