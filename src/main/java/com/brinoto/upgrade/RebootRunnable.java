/*
 * Deferred action that makes the task's activity call reboot.
 */
package com.brinoto.upgrade;

class RebootRunnable implements Runnable{
	final UpgradeTask task;
	
	RebootRunnable(UpgradeTask task){
		this.task = task;
	}
	
	@Override
	public void run() {
		task.activity.reboot();
	}
	
}
