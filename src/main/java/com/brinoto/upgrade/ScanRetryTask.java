/*
 * Runs after each five-second scan window that UpgradeActivity.startScan posts. It stops the scan
 * and connects to the first scanned device whose address equals the saved "watch_mac" preference.
 * If no device matches, it either scans again or, once the activity's retryCount has reached zero,
 * shows a not-found toast and closes the activity.
 */
package com.brinoto.upgrade;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Iterator;

class ScanRetryTask implements Runnable {
    final UpgradeActivity activity;

    ScanRetryTask(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean deviceNotFound = true;
        UpgradeManager.getInstance().stopScan();
        ArrayList scannedDevices = UpgradeManager.getInstance().getScannedDevices();
        String macAddress = UserPreferences.getString("watch_mac");
        for (Iterator iter = scannedDevices.iterator(); iter.hasNext(); ) {
            BluetoothDevice device = (BluetoothDevice) iter.next();
            if (!"".equals(macAddress) && device.getAddress().equals(macAddress)) {
                UpgradeManager.getInstance().connect(device);
                deviceNotFound = false;
                break;
            }
        }
        // startScan has already decremented retryCount, so with the starting value of 10 the tenth
        // failed window ends the search.
        if (deviceNotFound && activity.retryCount > 0)
            activity.startScan();
        else if (deviceNotFound && activity.retryCount <= 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.upgrade_device_notfund, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
