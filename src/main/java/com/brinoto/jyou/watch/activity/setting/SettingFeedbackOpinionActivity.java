/*
 * Collects feedback text and sends it. On confirm, empty or whitespace-only input shows a toast
 * and keeps the screen open. With a network connection, a FeedbackThread is started with the text
 * and feedbackHandler. Without one, the text is stored under "feedback_content",
 * ListenNetStateService is started and a success toast is shown. Either way the screen then
 * closes.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.background.FeedbackThread;
import com.brinoto.jyou.watch.service.ListenNetStateService;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.NetworkUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingFeedbackOpinionActivity extends BaseActivity implements ActionBarListener{

	private MyActionBar actionBar;
	private EditText feedbackEditText;                  //获取意见反馈文本信息
	/**
	 * Set from the text box on each confirm.
	 */
	String feedbackContent = null;
	
	@SuppressLint("HandlerLeak")
	private Handler feedbackHandler = new FeedbackMessageHandler(this);       //意见反馈推送handler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_feedback_activity);
		setupTitleBar();
		feedbackEditText = (EditText) findViewById(R.id.feedback_editText);     //获取editText控件
	}

	private void setupTitleBar() {
		actionBar = (MyActionBar) findViewById(R.id.feedback_titlebar);
		actionBar .setTitle(R.string.feedback);
		actionBar .showCommit(R.drawable.commit_btn);
		actionBar .setOnActionBarListener(this);
	}
	
	@Override
	public void onLeftClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());//隐藏键盘
		// The untrimmed text is what gets sent or stored; trimming only decides whether the input
		// counts as empty.
		feedbackContent = feedbackEditText.getText().toString();
		if(feedbackContent.trim() ==null || feedbackContent.trim().length() == 0){  //输入为空
			Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();
		}else{
			LogUtil.logErrorMessageWithTag("", NetworkUtil.isNetworkConnected(getApplicationContext())+"");
			if(NetworkUtil.isNetworkConnected(this)) {  //网络连接开启提交反馈意见
				new FeedbackThread(feedbackHandler,feedbackContent).start();
			}else{                          //没网存本地
				// Only one pending text is kept, so a later offline submission overwrites this
				// key.
				UserPreferences.putString("feedback_content", feedbackContent);
				Intent in= new Intent(this,ListenNetStateService.class);
				startService(in);
				Toast.makeText(getApplicationContext(), R.string.send_success, Toast.LENGTH_SHORT).show();
			}
			// Finishing does not wait for the thread, and in the online case no toast is shown
			// here.
			finish();
		}
	}

	@Override
	public void onRightClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
		finish();
	}
}
