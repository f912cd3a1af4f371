/*
 * Deferred entry point that starts the activity's device scan; onResume posts it with rebootDelay.
 */
package com.brinoto.upgrade;

class ScanStarter implements Runnable {
    final UpgradeActivity activity;

    ScanStarter(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startScan();
    }
}
