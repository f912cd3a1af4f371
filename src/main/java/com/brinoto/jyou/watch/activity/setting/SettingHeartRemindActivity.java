/*
 * Lets the user edit the heart-rate reminder threshold: the stored value is loaded into the field,
 * and on confirm a value from 40 to 180 is broadcast to the watch, saved, and the screen closes.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingHeartRemindActivity extends BaseActivity implements ActionBarListener {
	private MyActionBar actionBar;
	
	private int ringRemind;
	private EditText heartEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_heart_value);
		// String resource id for the title; 0 when the launching intent has no such extra.
		ringRemind = getIntent().getIntExtra("ring_remind", 0);
		initActionBar(ringRemind);
		initViews();
		
	}
	
	private void initActionBar(int nameId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(nameId);
		actionBar.showCommit(R.drawable.commit_btn);
		actionBar.setOnActionBarListener(this);
	}
	
	private void initViews() {
		heartEdit = (EditText)findViewById(R.id.edit_heart);
		String heartString = UserPreferences.getString("heart_remind");
		heartEdit.setText(heartString);
		// Puts the cursor at the end of the loaded text so typing appends to it.
		heartEdit.setSelection(heartString.length());
		
	}
	@Override
	public void onLeftClick() {
		// Rejects blank input and anything below 40 or above 180. For example, "35" shows the
		// toast and keeps the screen open, while "72" passes.
		if(heartEdit.getText().toString().trim().equals("")||
				Integer.parseInt(heartEdit.getText().toString().trim()) < 40 ||
				Integer.parseInt(heartEdit.getText().toString().trim()) > 180){
			Toast.makeText(SettingHeartRemindActivity.this, R.string.update_heart_empty, Toast.LENGTH_SHORT).show();
		}else{
			// The number is sent as an int in the broadcast but saved as the trimmed string, which
			// initViews later puts back in the field.
			Intent intent = new Intent("com.brinoto.jyou.ACTION_SEND_HEART_TARG_TO_WATCH");
			intent.putExtra("heart_targ_date", Integer.parseInt(heartEdit.getText().toString().trim()));
			sendBroadcast(intent);
			UserPreferences.putString("heart_remind", heartEdit.getText().toString().trim());
			AppUtil.hideKeyboard(getApplicationContext(), SettingHeartRemindActivity.this.getWindow().getDecorView());
			finish();
		}
		
	}
	@Override
	public void onRightClick() {
		AppUtil.hideKeyboard(getApplicationContext(), SettingHeartRemindActivity.this.getWindow().getDecorView());
		finish();
	}

}
