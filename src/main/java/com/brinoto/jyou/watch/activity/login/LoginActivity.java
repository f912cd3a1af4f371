/*
 * One screen serves both login and registration, toggled by the left action-bar button. A mode
 * counter picks entries at index mode % 2 from parallel label, icon, hint and visibility arrays,
 * where 0 is login and 1 is registration. The button's current text decides which submit path
 * runs; each path validates input, locks the form with setLoading, and starts a background thread
 * that reports to LoginActivityHandler. On failure the handler calls setIdle, so that method and
 * the two index fields are package-private. Users with no stored net id may skip straight to the
 * main screen.
 */
package com.brinoto.jyou.watch.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.background.EmailLoginThread;
import com.brinoto.jyou.watch.background.RegisterThread;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.NetworkUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.utils.WidgetUtil;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class LoginActivity extends BaseActivity implements View.OnClickListener,ActionBarListener {
	private MyActionBar actionBar;
	private EditText nameEdit, passwordEdit, emailEdit, rePasswordEdit;
	private RelativeLayout overLoginLayout, emailLayout, rePasswordLayout;
	private Button loginButton;
	private TextView forgetText;
	/**
	 * These indexes into the label arrays are passed back to setIdle by the handler, so the
	 * restored button text matches the path that ran.
	 */
	int loginIndex = 0, registerIndex = 1;
	private static final int[] actionLabels = { R.string.login,
			R.string.regist }; // 标签描述
	private static final int[] busyLabels = { R.string.verification,
			R.string.regist_user }; // 底部按钮状态文本
	private static final int[] actionIcons = { R.drawable.my_state_create_icon,
			R.drawable.my_state_log_in_icon };
	/**
	 * Index 0 (login) hides the email and confirm-password rows; index 1 (registration) shows
	 * them.
	 */
	private static final int[] layoutVisibility = { View.GONE, View.VISIBLE };
	String savedName = null, savedEmail = null, userNetId = null;
	public JYouApplication app;
	private static final int[] hintLabels = { R.string.username_hit,
			R.string.username_regist_hit };
	private Handler handler = new LoginActivityHandler(this);
	/**
	 * Grows by one on each toggle and is only read modulo 2: even means login, odd means
	 * registration.
	 */
	private int mode = 0;
	private void initActionBar() {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setBackStyle(true);
		// 设置默认模式
		actionBar.setTitle(getResources().getString(actionLabels[mode]));
		actionBar.showCommit(actionIcons[mode]);
		actionBar.setOnActionBarListener(this);
	}

	/**
	 * Disables every input and the button and greys it, so no second thread can be started while
	 * one runs; i picks the busy text from busyLabels.
	 */
	private void setLoading(int i) {
		nameEdit.setEnabled(false);
		emailEdit.setEnabled(false);
		passwordEdit.setEnabled(false);
		rePasswordEdit.setEnabled(false);
		loginButton.setEnabled(false);
		loginButton.setBackgroundColor(Color.GRAY);
		loginButton.setText(busyLabels[i]);
	}

	/**
	 * Restores the enabled state and the button background. The text it sets also decides which
	 * path the next click takes, so i must match the current mode.
	 */
	final void setIdle(int i) {
		nameEdit.setEnabled(true);
		passwordEdit.setEnabled(true);
		emailEdit.setEnabled(true);
		rePasswordEdit.setEnabled(true);
		loginButton.setEnabled(true);
		loginButton.setBackgroundResource(R.drawable.btn_color_bg);
		loginButton.setText(actionLabels[i]);
	}

	private void submitRegister() {
		// The hint is reset to the registration one before validation, even if validation then
		// fails.
		nameEdit.setHint(R.string.username_regist_hit);
		if (nameEdit.getText().toString().equals("")
				|| passwordEdit.getText().toString().equals("")
				|| emailEdit.getText().toString().equals("")
				|| rePasswordEdit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.login_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a lower bound applies to the name here, unlike the 3 to 20 range on the reset
		// screen.
		if (nameEdit.getText().toString().trim().length() < 3) {
			Toast.makeText(getApplicationContext(), R.string.regist_name_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The trimmed password must be 6 to 15 characters: "abc12" (5) fails, and so does any
		// 16-character password.
		if (passwordEdit.getText().toString().trim().length() < 6
				|| passwordEdit.getText().toString().trim().length() > 15) {
			Toast.makeText(getApplicationContext(), R.string.regist_password_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(!emailEdit.getText().toString().trim().contains("@")){
        	Toast.makeText(LoginActivity.this, R.string.update_user_info_email, Toast.LENGTH_SHORT).show();
        	return;
        }
		// The comparison is made after trimming, and the trimmed password is the one sent.
		if (!passwordEdit.getText().toString().trim()
				.equals(rePasswordEdit.getText().toString().trim())) {
			Toast.makeText(LoginActivity.this,
					R.string.password_unlike, Toast.LENGTH_SHORT).show();
			return;
		}
		String username = nameEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// The form is locked before the thread starts and stays locked until the handler calls
		// setIdle.
		setLoading(registerIndex);
		RegisterThread registerThread = new RegisterThread(LoginActivity.this,
				handler, username, password, email);
		registerThread.start();
	}

	private void submitLogin() {
		if (nameEdit.getText().toString().equals("")
				|| passwordEdit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.login_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String username = nameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// Login is refused when a non-empty user_net_id preference is already stored.
		if(!"".equals(UserPreferences.getString("user_net_id"))){
			WidgetUtil.showToast(getApplicationContext(), R.string.re_login);
			return;
		}
		setLoading(loginIndex);
		EmailLoginThread loginThread = new EmailLoginThread(
				getApplicationContext(), handler, username, password);
		loginThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		app = (JYouApplication) getApplication();
		nameEdit = (EditText) findViewById(R.id.login_name_edit);
		nameEdit.setHint(R.string.username_hit);
		emailEdit = (EditText) findViewById(R.id.login_email_edit);
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		rePasswordEdit = (EditText) findViewById(R.id.login_re_password_edit);
		forgetText = (TextView) findViewById(R.id.forget_text);
		forgetText.setOnClickListener(this);
		// An empty net id is the only case in which the skip-login row is shown and made
		// clickable.
		userNetId = UserPreferences.getUserNetId();
		overLoginLayout = (RelativeLayout) findViewById(R.id.over_login);
		if (userNetId.equals("")) {
			overLoginLayout.setVisibility(View.VISIBLE);
			overLoginLayout.setOnClickListener(this);
		} else
			overLoginLayout.setVisibility(View.GONE);
		emailLayout = (RelativeLayout) findViewById(R.id.email_layot);
		rePasswordLayout = (RelativeLayout) findViewById(R.id.re_password_layot);// 确认密码布局
		// This must run after setContentView. It reads mode, which is still 0, so the screen opens
		// in login mode.
		initActionBar();
		loginButton = (Button) findViewById(R.id.long_btn);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onLeftClick() {//注册登陆面板切换监听
		// For example, going from mode 0 to 1 picks index 1, which sets the registration title,
		// icon, button text and hint and shows the email and confirm rows.
		mode++;
		actionBar.setTitle(getResources().getString(actionLabels[mode % 2]));
		actionBar.showCommit(actionIcons[mode % 2]);
		loginButton.setText(getResources().getString(actionLabels[mode % 2]));
		emailLayout.setVisibility(layoutVisibility[mode % 2]);
		nameEdit.setHint(hintLabels[mode % 2]);
		rePasswordLayout.setVisibility(layoutVisibility[mode % 2]);		
	}

	@Override
	public void onRightClick() {//关闭页面监听
		AppUtil.hideKeyboard(getApplicationContext(),getWindow().getDecorView());
		finish();		
	}

	@Override
	public void onClick(View v) {	
		if (v.getId() == R.id.long_btn) {
			userNetId = UserPreferences.getUserNetId();
			if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(LoginActivity.this, R.string.net_not_conn,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The path is chosen by comparing the trimmed button text with the localized labels;
			// any other text matches neither branch and the click does nothing.
			if (loginButton.getText().toString().trim()
					.equals(getApplicationContext().getResources().getString(actionLabels[0]))) {
				submitLogin();
			} else if (loginButton.getText().toString().trim()
					.equals(getApplicationContext().getResources().getString(actionLabels[1]))) {
				submitRegister();
			}
		}
		if (v.getId() == R.id.forget_text) {// 忘记密码
			Intent intent = new Intent(getApplicationContext(),ForgetActivity.class);
			startActivity(intent);
		}
		// Skipping login opens the main screen and finishes this one, so back does not return
		// here.
		if (v.getId() == R.id.over_login) {// 跳过登陆
			Intent intent;
			intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();	
		}
	}
}
