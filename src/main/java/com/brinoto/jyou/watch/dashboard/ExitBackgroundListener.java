/*
 * Handles the exit-to-background choice. Like the full exit, it broadcasts cancle_notification and
 * closes the dialog, but the broadcast carries exit_bg=true, and ListenNetStateService is stopped
 * before the activity is finished.
 */
package com.brinoto.jyou.watch.dashboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.brinoto.jyou.watch.service.ListenNetStateService;

class ExitBackgroundListener implements View.OnClickListener {

    final SettingFragment fragment;
    final AlertDialog dialog;

    ExitBackgroundListener(SettingFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("cancle_notification");
        // This flag is the only thing in the broadcast that separates this exit from the plain
        // one.
        intent.putExtra("exit_bg", true);
        fragment.getActivity().sendBroadcast(intent);
        dialog.dismiss();
        fragment.getActivity().stopService(new Intent(fragment.getActivity(), ListenNetStateService.class));
        fragment.getActivity().finish();
    }
}
