/*
 * Scrolls the fragment's scrollView to its bottom when run. The field is read at that moment, so
 * it must already be set.
 */
package com.brinoto.jyou.watch.dashboard;

import android.view.View;

class ScrollDownRunnable implements Runnable {

    final SettingFragment fragment;

    ScrollDownRunnable(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
