/*
 * Chooses how the watch alerts, by ring, shock or both, and signals the watch. initViews reads
 * save_de_info to decide which rows are shown and enabled, and reads select_state to set the
 * checkmarks and the two state fields. Row clicks toggle those fields. The left action-bar button
 * stores them as a select_state code and broadcasts ACTION_SEND_REMIND_WAY_TO_WATCH before
 * closing, and the right button closes without storing anything.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingRemindWayActivity extends BaseActivity implements
		View.OnClickListener, ActionBarListener {
	private MyActionBar actionBar;
	private int titleId;
	private ImageView checkRing;
	private ImageView checkShockImage;
	private boolean ringState = false;
	private boolean shockState = false;
	private RelativeLayout ringLayout;
	private RelativeLayout shockLayout;
	/**
	 * Row-visibility code from save_de_info, read once in initViews.
	 */
	private int saveDeState = 0;

	private void setupActionBar(int actionBarTitle) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(actionBarTitle);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}

	private void initViews() {
		checkRing = (ImageView) findViewById(R.id.check_ring);
		checkShockImage = (ImageView) findViewById(R.id.check_shock_image);
		ringLayout = (RelativeLayout) findViewById(R.id.ring);
		shockLayout = (RelativeLayout) findViewById(R.id.shock);
		// 1 shows only shock, 2 only ring, and 3 (the default) both. In cases 1 and 2, the one
		// visible row gets its checkmark image and is disabled, so its click listener does not
		// fire and it cannot be toggled off. Values other than 1 to 3 leave the rows as laid out.
		saveDeState = UserPreferences.getIntWithDefault(
				"save_de_info", 3);
		if (saveDeState == 1) {
			ringLayout.setVisibility(View.GONE);
			shockLayout.setVisibility(View.VISIBLE);
			checkShockImage.setImageResource(R.drawable.setting_choose_on);
			ringLayout.setEnabled(true);
			shockLayout.setEnabled(false);

		} else if (saveDeState == 2) {
			ringLayout.setVisibility(View.VISIBLE);
			shockLayout.setVisibility(View.GONE);
			checkRing.setImageResource(R.drawable.setting_choose_on);
			ringLayout.setEnabled(false);
			shockLayout.setEnabled(true);

		} else if (saveDeState == 3) {
			ringLayout.setVisibility(View.VISIBLE);
			shockLayout.setVisibility(View.VISIBLE);
			ringLayout.setEnabled(true);
			shockLayout.setEnabled(true);
		}
		// select_state codes: 1 is shock only, 2 ring only, 3 both, and 4 (the default) neither,
		// whereas remind_notify_mode on the reminder screen uses 0 for neither. An unknown code
		// leaves both states false and the checkmarks unchanged.
		int selectState = UserPreferences.getIntWithDefault(
				"select_state", 4);
		switch (selectState) {
		case 1:
			checkRing.setBackgroundResource(R.drawable.setting_choose);
			checkShockImage
					.setBackgroundResource(R.drawable.setting_choose_on);
			ringState = false;
			shockState = true;
			break;
		case 2:
			checkRing.setBackgroundResource(R.drawable.setting_choose_on);
			checkShockImage.setBackgroundResource(R.drawable.setting_choose);
			ringState = true;
			shockState = false;
			break;
		case 3:
			checkRing.setBackgroundResource(R.drawable.setting_choose_on);
			checkShockImage
					.setBackgroundResource(R.drawable.setting_choose_on);
			ringState = true;
			shockState = true;
			break;
		case 4:
			checkRing.setBackgroundResource(R.drawable.setting_choose);
			checkShockImage.setBackgroundResource(R.drawable.setting_choose);
			ringState = false;
			shockState = false;
			break;
		default:
			break;
		}

		ringLayout.setOnClickListener(this);
		shockLayout.setOnClickListener(this);
	}

	@Override
	public void onLeftClick() {

		// The first four tests cover every ring/shock combination, so one of them always stores a
		// code; for example, ring and shock both on store 3.
		if (!ringState && shockState) {
			UserPreferences.putInt("select_state",
					1);
		} else if (ringState && !shockState) {
			UserPreferences.putInt("select_state",
					2);
		} else if (ringState && shockState) {
			UserPreferences.putInt("select_state",
					3);
		} else if (!ringState && !shockState) {
			UserPreferences.putInt("select_state",
					4);
		} else if (saveDeState == 1) {
			UserPreferences.putInt("select_state",
					1);
		} else if (saveDeState == 2) {
			UserPreferences.putInt("select_state",
					2);
		} else if (saveDeState == 3) {
			UserPreferences.putInt("select_state",
					3);
		}

		// The broadcast carries no extras; the new choice exists only in select_state.
		sendBroadcast(new Intent("com.brinoto.jyou.ACTION_SEND_REMIND_WAY_TO_WATCH"));
		finish();
	}

	@Override
	public void onRightClick() {

		// Leaves without storing or broadcasting, so toggles made here are dropped.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ring:
			if (!ringState) {
				checkRing.setBackgroundResource(R.drawable.setting_choose_on);
				ringState = true;
			} else {
				checkRing.setBackgroundResource(R.drawable.setting_choose);
				ringState = false;
				// At least one reminder way must stay selected; fall back to shock
				if (!ringState && !shockState) {
					checkShockImage
							.setBackgroundResource(R.drawable.setting_choose_on);
					Toast.makeText(getApplicationContext(),
							R.string.choose_reminder_way_shock,
							Toast.LENGTH_SHORT).show();
					shockState = true;
				}
			}

			break;
		case R.id.shock:
			if (!shockState) {
				checkShockImage
						.setBackgroundResource(R.drawable.setting_choose_on);
				shockState = true;
			} else {
				checkShockImage
						.setBackgroundResource(R.drawable.setting_choose);
				shockState = false;
				// Same rule as the ring row: with ring off, shock cannot be turned off.
				if (!ringState && !shockState) {
					checkShockImage
							.setBackgroundResource(R.drawable.setting_choose_on);
					Toast.makeText(getApplicationContext(),
							R.string.choose_reminder_way_shock,
							Toast.LENGTH_SHORT).show();
					shockState = true;
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_way);
		// Resource id for the title; it is 0 if the extra is missing.
		titleId = this.getIntent().getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
		initViews();
	}

}
