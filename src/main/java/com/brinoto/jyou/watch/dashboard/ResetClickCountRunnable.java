/*
 * Resets the static tap counter shared through SettingFragment.counter to zero whenever it runs.
 */
package com.brinoto.jyou.watch.dashboard;

class ResetClickCountRunnable implements Runnable {
    final SettingFragment fragment;

    ResetClickCountRunnable(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SettingFragment.counter = 0;
    }
}
