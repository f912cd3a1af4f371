/*
 * Counts taps on a settings item. The sixth tap in a row, each within three seconds of the
 * previous one, broadcasts ACTION_REBOOT_TO_UPGRADE and zeroes the shared SettingFragment.counter.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.Intent;
import android.view.View;

import com.brinoto.jyou.watch.utils.LogUtil;

class UpgradeClickListener implements View.OnClickListener {

    final SettingFragment fragment;

    UpgradeClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LogUtil.logErrorWithTag("xuehua", "---> " + SettingFragment.counter);
        SettingFragment.counter++;
        // Taps one to five only count up; the sixth makes the counter 6, which passes the > 5 test
        // and sends the broadcast.
        if (SettingFragment.counter > 5) {
            Intent intent = new Intent();
            intent.setAction("com.sunwaylife.jyou.ACTION_REBOOT_TO_UPGRADE");
            fragment.getActivity().sendBroadcast(intent);
            SettingFragment.counter = 0;
        }
        // Removing and then reposting the reset task restarts the 3000 ms window on each tap, so a
        // three-second pause drops the count back to zero.
        fragment.handler.removeCallbacks(fragment.resetCounterRunnable);
        fragment.handler.postDelayed(fragment.resetCounterRunnable, 3000);
    }
}
