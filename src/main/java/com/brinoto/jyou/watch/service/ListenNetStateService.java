/*
 * Keeps NetworkChangeReceiver registered for connectivity changes for as long as the service
 * lives: onCreate registers it and onDestroy removes it.
 */
package com.brinoto.jyou.watch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/**
 * Runs while feedback waits to be mailed; NetworkChangeReceiver sends it when the network comes
 * back and then stops this service.
 */
public class ListenNetStateService extends Service {
    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;
    private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means callers cannot bind, so the service runs only when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered once per service instance, since onCreate runs only once however many times
        // the service is started.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }
}
