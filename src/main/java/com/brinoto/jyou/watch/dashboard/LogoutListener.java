package com.brinoto.jyou.watch.dashboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.model.common.User;

/**
 * Sign-out: clears the stored user, account and image, opens LoginActivity, closes the dialog,
 * broadcasts cancle_notification and finishes the dashboard.
 */
class LogoutListener implements View.OnClickListener {

    final SettingFragment fragment;
    final AlertDialog dialog;

    LogoutListener(SettingFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Stored values are overwritten with an empty User and empty strings rather than removed.
        UserPreferences.saveUserInfo(new User());
        UserPreferences.saveAccount("", "", "");
        UserPreferences.putString("image", "");
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        // If LoginActivity is already in the task, that instance is brought forward instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fragment.startActivity(intent);
        dialog.dismiss();
        Intent notificationIntent = new Intent("cancle_notification");
        fragment.getActivity().sendBroadcast(notificationIntent);
        // The dashboard is closed, so back on the login screen does not return to it.
        fragment.getActivity().finish();
    }
}
