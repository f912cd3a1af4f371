/*
 * Confirms a full app exit from the settings dialog. A tap broadcasts cancle_notification with no
 * extras, dismisses the dialog, finishes the hosting activity and then stops
 * ListenNetStateService.
 */
package com.brinoto.jyou.watch.dashboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.brinoto.jyou.watch.service.ListenNetStateService;

class ExitAppListener implements View.OnClickListener {

    final SettingFragment fragment;
    final AlertDialog dialog;

    ExitAppListener(SettingFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("cancle_notification");
        fragment.getActivity().sendBroadcast(intent);
        dialog.dismiss();
        // finish() only asks for the activity to close, so getActivity() still returns it for the
        // stopService call that follows.
        fragment.getActivity().finish();
        fragment.getActivity().stopService(new Intent(fragment.getActivity(), ListenNetStateService.class));
    }
}
