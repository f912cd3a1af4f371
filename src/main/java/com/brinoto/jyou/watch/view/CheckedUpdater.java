/*
 * Holds a SwitchButton and a checked value, and applies setChecked to the button when the task
 * runs.
 */
package com.brinoto.jyou.watch.view;

class CheckedUpdater implements Runnable {
	final SwitchButton button;
	final boolean checked;
	
	CheckedUpdater(SwitchButton button, boolean checked) {
		this.button = button;
		this.checked = checked;
	}
	
	public void run() {
		button.setChecked(checked);
	}
}
