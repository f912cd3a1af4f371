/*
 * Closes the dialog whose button was pressed, whichever button it was, and does nothing else.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final SettingUserInfoActivity activity;

    DialogDismissListener(SettingUserInfoActivity settingUserInfoActivity) {
        this.activity = settingUserInfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
