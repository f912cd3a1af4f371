/*
 * Collects a user name and email for a password reset, checks both on the device, then shows a
 * spinner and starts a ResetPasswordThread that reports its result to ForgetActivityHandler. The
 * handler reads the package-private progressDialog field, so onClick creates and shows the dialog
 * before it starts the thread. If the thread's result arrived before the dialog existed, the
 * handler would have nothing to dismiss.
 */
package com.brinoto.jyou.watch.activity.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.background.ResetPasswordThread;
import com.brinoto.jyou.watch.utils.NetworkUtil;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class ForgetActivity extends BaseActivity implements View.OnClickListener,ActionBarListener {
	private MyActionBar actionBar;
	private Button sendButton;
	/**
	 * Package-private so ForgetActivityHandler can dismiss it. It is null until the first valid
	 * submit, and each later submit replaces it with a new dialog.
	 */
	ProgressDialog progressDialog;
	private EditText emailEdit,nameEdit;
	/**
	 * Created while the activity is being constructed on the main thread, so it is bound to the
	 * main looper and the reset thread's messages are handled on the UI thread.
	 */
	private Handler handler = new ForgetActivityHandler(this);
	private void initActionBar() {
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(getResources().getString(R.string.re_set_password));
		actionBar.hideCommit();
		actionBar.setOnActionBarListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_activity);
		sendButton = (Button) findViewById(R.id.send_btn);
		nameEdit = (EditText) findViewById(R.id.login_name_edit);
		emailEdit = (EditText) findViewById(R.id.login_email_edit);
		sendButton.setOnClickListener(this);
		initActionBar();
	}
	@Override
	public void onLeftClick() {
	}
	@Override
	public void onRightClick() {
		// The right action-bar button closes the screen; the left one does nothing here.
		finish();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.send_btn){
			// Checks run in order and stop at the first failure: network, then empty fields, then
			// name length, then the email's @.
			if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(ForgetActivity.this,
						R.string.net_not_conn, Toast.LENGTH_SHORT).show();
				return;
			}
			// The empty test is untrimmed, so a name of only spaces passes here and is then
			// rejected by the trimmed length check below.
			if(nameEdit.getText().toString().equals("")||emailEdit.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), R.string.reset_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The trimmed name must be 3 to 20 characters; for example "ab" has length 2 and is
			// rejected.
			if(nameEdit.getText().toString().trim().length()<3||nameEdit.getText().toString().trim().length()>20){
				Toast.makeText(getApplicationContext(), R.string.regist_name_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// This only requires an @ somewhere, so "a@" is accepted.
			if(!emailEdit.getText().toString().trim().contains("@")){
	        	Toast.makeText(ForgetActivity.this, R.string.update_user_info_email, Toast.LENGTH_SHORT).show();
	        	return;
	        }
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getResources().getString(R.string.user_loding));
			progressDialog.setMessage("请稍后...");
			// Being cancelable, the spinner can be dismissed with back while the thread keeps
			// running, and its result still reaches the handler.
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The thread is given the trimmed values, the same ones that were validated.
			new ResetPasswordThread(handler, nameEdit.getText().toString().trim(),emailEdit.getText().toString().trim(), getApplicationContext()).start();
		}
	}
}
