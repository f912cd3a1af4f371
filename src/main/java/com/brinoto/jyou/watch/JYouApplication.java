/*
 * Starts the app-wide helpers when the process starts, then launches the background services and
 * installs the crash handler. On the first launch it also writes default reminder and sleep
 * settings. Its public fields hold mutable state that is shared with screens and adapters which
 * cast the application context to this class, as SportHeartAdapter does for selectedIndex.
 * UserPreferences.init runs before any preference read or write below.
 */
package com.brinoto.jyou.watch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brinoto.ble.BleScanner;
import com.brinoto.jyou.watch.background.CrashHandler;
import com.brinoto.jyou.watch.db.DatabaseHelper;
import com.brinoto.jyou.watch.service.ApkUpdateService;
import com.brinoto.jyou.watch.service.ListenNetStateService;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.upgrade.UpgradeManager;

public class JYouApplication extends Application{
    public boolean isSynced = false;
    public long sleepSeconds = 0;
    public long noonSleepSeconds = 0;
    public long respiteSeconds = 0;
    public int stepCount = 0;
    /**
     * Row index that SportHeartAdapter highlights by comparing it with each row position.
     */
    public int selectedIndex = 0;
    /**
     * Starts as eleven zero fields joined by dashes.
     */
    public String sportData = "0-0-0-0-0-0-0-0-0-0-0";
    public float heartChartStartX = 0;
    public float heartChartWidth = 0;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        UserPreferences.init(appContext);
        BleScanner.initAdapter(appContext);
        UpgradeManager.initialize(appContext);
        new DatabaseHelper(this);
        // WatchService is started only on API level 18 and later, the first level with the
        // platform's Bluetooth LE API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(appContext, WatchService.class));
        }
        Intent intent = new Intent(appContext, ApkUpdateService.class);
        startService(intent);
        // Any stored value other than the empty string, null included, starts the network
        // listener.
        if (!"".equals(UserPreferences.getString("feedback_content"))) {
            Intent listenIntent = new Intent(appContext, ListenNetStateService.class);
            startService(listenIntent);
        }
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(getApplicationContext());
        // isNotFirst is written true first in this block, so the defaults below are written on the
        // first launch only, for as long as the stored flag lasts.
        if( !UserPreferences.getBoolean("isNotFirst")){
            UserPreferences.putBoolean("isNotFirst", true);
            UserPreferences.putBoolean("phone_remind", true);
            UserPreferences.putInt("phone_select_state", 3);
            UserPreferences.putBoolean("message_remind", true);
            UserPreferences.putInt("message_select_state", 3);
            UserPreferences.putBoolean("find_phone", true);
            UserPreferences.putBoolean("take_photo", true);
            UserPreferences.putString("heart_remind", 152+"");
            UserPreferences.putString("sleep_noon", "12:00");
            UserPreferences.putString("sleep_noon_over", "14:00");
            UserPreferences.putString("sleep_night", "21:00");
            UserPreferences.putString("sleep_night_over", "08:00");
            UserPreferences.putBoolean("open", true);
            UserPreferences.putInt("sedentary_time", 0);
        }
    }
}
