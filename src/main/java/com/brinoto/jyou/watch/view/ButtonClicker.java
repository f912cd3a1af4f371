/*
 * Wraps a SwitchButton so a click on it can be queued and performed later.
 */
package com.brinoto.jyou.watch.view;

final class ButtonClicker implements Runnable {
    final SwitchButton button;

    ButtonClicker(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.performClick();
    }
}
