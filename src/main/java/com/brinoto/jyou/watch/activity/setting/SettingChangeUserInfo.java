/*
 * One screen edits whichever user-profile field the "user" extra names: user name, nickname,
 * email, sex, phone, age, height, weight or password. configureForType shows the matching input
 * and sets its length limit or keyboard, and onClick handles the two sex choices. onLeftClick
 * validates the field for that key and then either saves it to UserPreferences and closes, or
 * shows a toast and stays open. Only one key can match, so only one block in each method acts.
 * With an unknown key, confirming neither saves nor closes.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

public class SettingChangeUserInfo extends BaseActivity implements View.OnClickListener, ActionBarListener {
	
	private MyActionBar actionBar;
	private int titleId;                  //从设置界面传来的标记
	private String info;                  //修改项关键字
	private EditText editText, numberText, newPasswordText, nickNameText; //修改用户名、邮箱、密码、数字信息及昵称的文本框
	/**
	 * Holds the pending choice. It is loaded from "user_sex" in configureForType, changed by
	 * onClick, and saved only on confirm.
	 */
	private boolean isMale = false;  //性别，默认为女
	private LinearLayout sexLayout;        //修改用户性别，图片选择
	private RelativeLayout maleLine, femaleLine;     //男、女选择按钮背景
	private ImageView maleImage, femaleImage;              //男、女选择图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_info);
		Intent intent = getIntent();
		titleId = intent.getIntExtra("ring_remind", 0);
		// The caller must supply this extra, because every branch in configureForType and
		// onLeftClick calls equals on it.
		info = intent.getStringExtra("user");

		nickNameText = (EditText)findViewById(R.id.edit_text_nickname);       //昵称editText
		editText = (EditText)findViewById(R.id.edit_text);       //修改用户名editText
		newPasswordText = (EditText)findViewById(R.id.edit_text_two);    //更改密码用的second editText
		
		numberText = (EditText)findViewById(R.id.edit_int);         //电话、年龄、身高、体重共用
		sexLayout = (LinearLayout)findViewById(R.id.sex_layout);
		maleLine = (RelativeLayout)findViewById(R.id.sex_mal_line);
		femaleLine = (RelativeLayout)findViewById(R.id.sex_fmal_line);
		maleImage = (ImageView)findViewById(R.id.sex_mal_image);
		femaleImage = (ImageView)findViewById(R.id.sex_fmal_image);
		// The nickname box starts visible. configureForType hides it again for sex, phone, age,
		// height, weight and password.
		nickNameText.setVisibility(View.VISIBLE);
		
		configureForType(info);
		
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		actionBar .setTitle(titleId);
		actionBar .showCommit(R.drawable.commit_btn);
		actionBar .setOnActionBarListener(this);
		
		maleLine.setOnClickListener(this);
		femaleLine.setOnClickListener(this);
	}
	
	/**
	 * <p>左键点击方法
	 */
	@Override
	public void onLeftClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
		// Input is compared and saved trimmed, so an entry of only spaces counts as empty.
		if(info.equals("user_name")){
			if(editText.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			}else{
				UserPreferences.putString("user_name", editText.getText().toString().trim()); //保存用户名
				finish();
			}
		}
		
		if(info.equals("user_nick_name")){
			if(nickNameText.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			}else{
				UserPreferences.putString("user_nick_name", nickNameText.getText().toString().trim()); //保存昵称
				finish();
			}
		}
		
		if(info.equals("user_email")) {
			if(editText.getText().toString().trim().matches(".+@\\w+\\.\\w+") && !editText.getText().toString().trim().equals("")) {        //判断邮箱格式
				UserPreferences.putString("user_email", editText.getText().toString().trim());   //保存用户邮件地址
				finish();
			}else{
				Toast.makeText(this, R.string.update_user_info_email, Toast.LENGTH_SHORT).show();
			}
		}
		
		if(info.equals("user_sex")) {
			// Sex needs no validation. true is stored for male and false for female.
			UserPreferences.putBoolean("user_sex", isMale);            //保存用户性別
			finish();
		}
		
		if(info.equals("user_phone")) {
			if(numberText.getText().toString().trim().equals("")) {         //输入为空给出提示
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			}else if(numberText.getText().toString().trim().length()<11) {        //输入位数不够
				Toast.makeText(this, R.string.phone_number_error, Toast.LENGTH_SHORT).show();
			}else{
				UserPreferences.putString("user_phone", numberText.getText().toString().trim());
				finish();
			}
		}
		
		if(info.equals("user_age")) {
			if(numberText.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			}else if(Integer.parseInt(numberText.getText().toString().trim())<4) {        //年龄4岁以上
				Toast.makeText(this, R.string.age_number_error, Toast.LENGTH_SHORT).show();
			}else{
				UserPreferences.putInt("user_age", Integer.parseInt(numberText.getText().toString().trim()));
				finish();
			}
		}
		
		if(info.equals("user_height")) {
			if(numberText.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			}else if(Integer.parseInt(numberText.getText().toString().trim())<100 || Integer.parseInt(numberText.getText().toString().trim())>300){
				Toast.makeText(this, R.string.height_number_error, Toast.LENGTH_SHORT).show();
			}else{
				UserPreferences.putInt("user_height", Integer.parseInt(numberText.getText().toString().trim()));
				finish();
			}
		}
		
		if(info.equals("user_weight")) {
			if(numberText.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
			}else if(Integer.parseInt(numberText.getText().toString().trim())<20 || Integer.parseInt(numberText.getText().toString().trim())>175){
				Toast.makeText(this, R.string.weight_number_error, Toast.LENGTH_SHORT).show();
			}else{
				UserPreferences.putInt("user_weight", Integer.parseInt(numberText.getText().toString().trim()));
				finish();
			}
		}
		
		if(info.equals("user_change_password")) { //修改用户密码
			// editText holds the current password and newPasswordText the new one. Both must be
			// non-empty and 6 to 15 characters long after trimming.
			if(editText.getText().toString().trim().equals("") || newPasswordText.getText().toString().trim().equals(""))   //输入密码为空
			{
				Toast.makeText(this, R.string.update_user_info_empty, Toast.LENGTH_SHORT).show();
				
			}else if(editText.getText().toString().trim().length()<6 || editText.getText().toString().trim().length()>15) { //输入密码长度有误
				Toast.makeText(getApplicationContext(), R.string.regist_password_error, Toast.LENGTH_SHORT).show();
			}else if(newPasswordText.getText().toString().trim().length()<6 || newPasswordText.getText().toString().trim().length()>15) { //第二次输入密码长度有误
				Toast.makeText(getApplicationContext(), R.string.regist_password_error, Toast.LENGTH_SHORT).show();
			}else{                                                     
				String psw = UserPreferences.getString("user_password");              //取出用户之前存的密码
				// The new password replaces the stored one only when the first box exactly matches
				// the stored password. Otherwise a toast is shown and the screen stays open.
				if(editText.getText().toString().trim().equals(psw)) {             //正确密码
					UserPreferences.putString("user_password", newPasswordText.getText().toString().trim());
					finish();
				}else{
					Toast.makeText(this, R.string.check_old_password, Toast.LENGTH_SHORT).show();  //密码错误
				}
			}
		}
	}
	
	/**
	 * <p>初始化状态
	 * @param info 传递过来关键字
	 */
	public void configureForType(String info) {
		// Called from onCreate after every view has been found. For user name, nickname and email
		// no branch matches, so the layout's own visibility applies.
		if(info.equals("user_sex"))
		{
			boolean sex = UserPreferences.getBoolean("user_sex");
			isMale = sex;
			// Only the image for the current sex is visible; onClick toggles the same pair.
			if(sex) {                          ///男
				maleImage.setVisibility(View.VISIBLE);
				femaleImage.setVisibility(View.INVISIBLE);
			}else{                             //女
				maleImage.setVisibility(View.INVISIBLE);
				femaleImage.setVisibility(View.VISIBLE);
			}
			sexLayout.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			nickNameText.setVisibility(View.GONE);
		}
		
		if(info.equals("user_phone")) {
			numberText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			nickNameText.setVisibility(View.GONE);
			
			InputFilter[] filters = {new InputFilter.LengthFilter(11) };          //键盘长度限制
			numberText.setFilters(filters);
			// The phone input type only chooses the keyboard shown; the 11-character filter is
			// what limits length.
			numberText.setInputType(InputType.TYPE_CLASS_PHONE);               //文本框打开键盘为电话键盘
		}
		
		if(info.equals("user_age")) {
			numberText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			nickNameText.setVisibility(View.GONE);
			// Age reuses numberText with a 2-character limit; height and weight use 3.
			InputFilter[] filters = {new InputFilter.LengthFilter(2) };
			numberText.setFilters(filters);
		}
		
		if(info.equals("user_height")) {
			numberText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			nickNameText.setVisibility(View.GONE);
			InputFilter[] filters = {new InputFilter.LengthFilter(3) };
			numberText.setFilters(filters);
		}
		
		if(info.equals("user_weight")) {
			numberText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			nickNameText.setVisibility(View.GONE);
			InputFilter[] filters = {new InputFilter.LengthFilter(3) };
			numberText.setFilters(filters);
		}
		
		if(info.equals("user_change_password")) {
			numberText.setVisibility(View.GONE);
			nickNameText.setVisibility(View.GONE);
			newPasswordText.setVisibility(View.VISIBLE);                                   //显示输入二次密码
			editText.setVisibility(View.VISIBLE);
			// Both boxes mask their text as password entry.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);         //密码输入框设为密码输入模式
			newPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	/**
	 * <p>右键点击方法
	 */
	@Override
	public void onRightClick() {
		AppUtil.hideKeyboard(getApplicationContext(), getWindow().getDecorView());
		finish();
	}

	@Override
	public void onClick(View v) {
		// Tapping a row only updates the images and isMale; nothing is saved until onLeftClick.
		if(v.getId() == R.id.sex_mal_line)        //点击设为男
		{
			maleImage.setVisibility(View.VISIBLE);
			femaleImage.setVisibility(View.INVISIBLE);
			isMale = true;
		}
		if(v.getId() == R.id.sex_fmal_line)       //点击设为女
		{
			maleImage.setVisibility(View.INVISIBLE);
			femaleImage.setVisibility(View.VISIBLE);
			isMale = false;
		}
	}

}
