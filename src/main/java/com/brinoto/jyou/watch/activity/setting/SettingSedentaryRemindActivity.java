/*
 * Edits the sedentary reminder interval as a whole number. onResume fills the field from the
 * stored sedentary_time, or 0 when unset. The left action-bar button parses the field, stores the
 * number and broadcasts it under the extra "time", and the right button closes without saving.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingSedentaryRemindActivity extends BaseActivity implements
		ActionBarListener {
	private MyActionBar actionBar;
	private int titleId;
	private EditText sedentaryTimeInput;

	private void setupActionBar(int actionBarTitle) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(actionBarTitle);
		actionBar.showCommit(R.drawable.commit_btn);

		actionBar.setOnActionBarListener(this);
	}

	private void initViews() {
		sedentaryTimeInput = (EditText) findViewById(R.id.sedentary_time);
	}

	private void loadSedentaryTime() {
		int sedentaryTime = UserPreferences.getIntWithDefault(
				"sedentary_time", 0);
		// Runs on each resume, so text typed but not committed is replaced by the stored value
		// when the screen comes back.
		sedentaryTimeInput.setText(String.valueOf(sedentaryTime));
	}

	@Override
	public void onLeftClick() {
		// Empty or non-numeric input makes parseInt throw. Nothing is then stored or broadcast, and
		// the screen stays open with a hint. Negative numbers are accepted as-is.
		try {
			int sedentaryTime = Integer.parseInt(sedentaryTimeInput.getText()
					.toString());
			UserPreferences.putInt("sedentary_time",
					sedentaryTime);
			// The broadcast carries the parsed value itself, which matches what was just stored.
			Intent intent = new Intent("com.sunwaylife.jyou.ACTION_SEND_SEDENTARY_TIME");
			intent.putExtra("time", sedentaryTime);
			sendBroadcast(intent);

		} catch (Exception e) {
			Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		finish();
	}

	@Override
	public void onRightClick() {
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sedentary);
		// Title resource id; it is 0 if the extra is missing.
		titleId = this.getIntent().getIntExtra("ring_remind", 0);
		setupActionBar(titleId);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSedentaryTime();
	}
}
