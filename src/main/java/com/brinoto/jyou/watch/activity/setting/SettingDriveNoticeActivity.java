/*
 * Configures the drive reminder: a switch stored as "drive_remind" and a heart-rate range stored
 * as "drive_min_heart" and "drive_max_heart". onResume loads these into the switch and two text
 * fields, seeds 72 and 80 when nothing is stored, and attaches HeartRangeWatcher to the upper
 * field. onLeftClick saves the range only when it is at least 4 beats wide, but always saves the
 * switch and closes. The right button closes without saving.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;
import com.brinoto.jyou.watch.view.SwitchButton;

public class SettingDriveNoticeActivity extends BaseActivity implements ActionBarListener {

	private MyActionBar actionBar;
	private TextView switchLabel;                      //动态界面title文字
	private int titleId;
	EditText startHeart;                               //设置开始心率
	private EditText endHeart;                         //设置结束心率
	private SwitchButton driveSwitch;                  //开车通知打开开关
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_notice);
		titleId = getIntent().getIntExtra("ring_remind", 0);
		setupTitleBar(titleId);
	}
	
	private void setupTitleBar(int titleId) {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar .setTitle(titleId);
		actionBar .setOnActionBarListener(this);
		actionBar .showCommit(R.drawable.setting_done_icon);
		actionBar .setBackButtonVisible(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		switchLabel = (TextView)findViewById(R.id.disconnect_choose);
		switchLabel.setText(titleId);
		
		driveSwitch = (SwitchButton)findViewById(R.id.swith_btn);
		
		startHeart = (EditText) findViewById(R.id.heart_min);
		endHeart = (EditText) findViewById(R.id.heart_max);
		
		boolean driveOpen = UserPreferences.getBoolean("drive_remind");
		driveSwitch.setChecked(driveOpen);                                    //加载开关状态
		
		int startH = UserPreferences.getInt("drive_min_heart");
		int endH = UserPreferences.getInt("drive_max_heart");
		// Both values being zero is treated as never set. The defaults are written immediately, so
		// onLeftClick's empty-field fallback reads them too.
		if(endH == 0 && startH == 0) {
			startH = 72;
			endH = 80;
		    UserPreferences.putInt("drive_min_heart", startH);
		    UserPreferences.putInt("drive_max_heart", endH);
		}
		
		startHeart.setText(""+startH);
		endHeart.setText(""+endH);
		// Places the cursor after the last digit of the upper bound.
		endHeart.setSelection(endHeart.getText().length());
		// Attached after setText, so filling in the stored value is not reported to this watcher.
		endHeart.addTextChangedListener(new HeartRangeWatcher(this));
	}

	@Override
	public void onLeftClick() {
		LogUtil.logErrorWithTag("jdoe", "---- onActionBarCommitClicked ----");
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
		// An empty field falls back to the stored value, so clearing a box keeps the old bound.
		int startH = startHeart.length() == 0 ? UserPreferences.getInt("drive_min_heart") : Integer.parseInt(startHeart.getText().toString());   //空则保留原值
		int endH = endHeart.length() == 0 ? UserPreferences.getInt("drive_max_heart") : Integer.parseInt(endHeart.getText().toString());
		// For example, 72 and 76 are saved, while 72 and 75 are rejected with a toast and the
		// stored range stays unchanged.
		if(endH >= startH + 4){//结束心率不小于开始心率+4
		  UserPreferences.putInt("drive_min_heart", startH);
		  UserPreferences.putInt("drive_max_heart", endH);
		}else{
			Toast.makeText(getApplicationContext(), R.string.dirve_notice_heart_gretter_than, Toast.LENGTH_LONG).show();
		}
		// The switch is saved and the screen closes even when the range was rejected.
		UserPreferences.putBoolean("drive_remind", driveSwitch.isChecked());
		finish();
	}

	@Override
	public void onRightClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
		finish();
	}
}
