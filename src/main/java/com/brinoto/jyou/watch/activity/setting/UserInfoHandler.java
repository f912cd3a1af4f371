/*
 * Receives the result of a user-info update on the handler's thread. Every message first dismisses
 * the activity's progress dialog, so that dialog must exist before anything is posted. Code 1
 * shows a success toast and closes the activity, code 2 shows a failure toast and leaves it open,
 * and any other code only dismisses the dialog.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;

class UserInfoHandler extends Handler {
    final SettingUserInfoActivity activity;

    UserInfoHandler(SettingUserInfoActivity settingUserInfoActivity) {
        this.activity = settingUserInfoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.progressDialog.dismiss();
        if (msg.what == 1) {
            Toast.makeText(this.activity.getApplicationContext(), R.string.update_userInfo_success, Toast.LENGTH_SHORT).show();
            this.activity.finish();
        }
        if (msg.what == 2) {
            Toast.makeText(this.activity.getApplicationContext(), R.string.update_userInfo_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
