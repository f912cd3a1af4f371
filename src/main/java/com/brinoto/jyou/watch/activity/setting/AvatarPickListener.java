/*
 * Handles the two-option dialog for choosing a profile image. Option 0 opens a picker for any
 * image type, and option 1 opens the camera. Both start an activity for result on the settings
 * activity, with the request code equal to the option index, so its result handling must tell them
 * apart by that code.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.brinoto.jyou.watch.utils.AppUtil;

import java.io.File;

class AvatarPickListener implements DialogInterface.OnClickListener {
    final SettingUserInfoActivity activity;

    AvatarPickListener(SettingUserInfoActivity settingUserInfoActivity) {
        this.activity = settingUserInfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        switch (which) {
            case 0:
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                this.activity.startActivityForResult(intent, 0);
                return;
            case 1:
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Without mounted external storage no output file is set, and the camera app
                // chooses what to return to the activity.
                if (AppUtil.isSdCardMounted()) {
                    intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "faceImage.jpg")));
                }
                this.activity.startActivityForResult(intent, 1);
                return;
            default:
                return;
        }
    }
}
