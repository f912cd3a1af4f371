package com.brinoto.jyou.watch.dashboard;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aceband.jyou.R;

/**
 * Shows a short toast chosen by msg.arg1: 1 the checking text, 2 the no-network text, 3 the
 * no-Bluetooth text; any other value does nothing.
 */
class UpdateMessageHandler extends Handler {

    final SettingFragment fragment;

    UpdateMessageHandler(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 1) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.check_to_update), Toast.LENGTH_SHORT).show();
        }
        if (msg.arg1 == 2) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }
        if (msg.arg1 == 3) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.error_bluetooth_supported), Toast.LENGTH_SHORT).show();
        }
    }
}
