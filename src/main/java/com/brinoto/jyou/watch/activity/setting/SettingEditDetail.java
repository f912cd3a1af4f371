/*
 * Edits a free-text detail chosen by the "detail" extra. Only "detail_one" is handled: its text is
 * loaded from "detail_text_first" with the cursor at the end, and the left action-bar button saves
 * the trimmed text back. For any other key the field starts as laid out and confirming just
 * closes. Both buttons hide the keyboard first.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingEditDetail extends BaseActivity implements ActionBarListener{
	
	private MyActionBar actionBar;                   //动态界面标题栏
	private int titleId;
	private EditText detailEditText;                        //详细信息文本框
	private String detail;                           //详细信息关键字
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_info);
		Intent intent = getIntent();
		titleId = intent.getIntExtra("ring_remind", 0);
		// Required, because onCreate and onLeftClick both call equals on it.
		detail = intent.getStringExtra("detail");
		detailEditText = (EditText) findViewById(R.id.edit_text);
		
		if(detail.equals("detail_one")){
			String detailText = UserPreferences.getString("detail_text_first");
			detailEditText.setText(detailText);
			// The cursor goes after the loaded text so typing continues at the end.
			detailEditText.setSelection(detailText.length());
		}
		
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar.setTitle(titleId);
		actionBar .setBackButtonVisible(true);
		actionBar .showCommit(R.drawable.commit_btn);
		actionBar .setOnActionBarListener(this);
	}
	
	@Override
	public void onLeftClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());    //点击键盘隐藏
		if(detail.equals("detail_one")) {
			// Trimmed, so leading and trailing spaces are dropped and an all-space entry is stored
			// as empty.
			UserPreferences.putString("detail_text_first", detailEditText.getText().toString().trim());
		}
		finish();
	}

	@Override
	public void onRightClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
		finish();
	}
}
