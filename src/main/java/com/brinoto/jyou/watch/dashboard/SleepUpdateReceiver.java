/*
 * Keeps SleepFragment current while it is resumed: an ACTION_UPDATE_DATA broadcast reloads the
 * shown day through the fragment's dataHandler, and the per-minute TIME_TICK resets the fragment
 * to the new day at 00:00.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.data.loader.DayTimestampThread;

import java.util.Calendar;
import java.util.Locale;

class SleepUpdateReceiver extends BroadcastReceiver
{

    final SleepFragment fragment;

    SleepUpdateReceiver(SleepFragment sleepfragment)
    {
        super();
        fragment = sleepfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_DATA"))
        {
            // Reloads fragment.date, which may be a past day the user chose, rather than today.
            DayTimestampThread thread = new DayTimestampThread(fragment.getActivity(), fragment.dataHandler, fragment.date);
            thread.start();
        }
        if (intent.getAction().equals("android.intent.action.TIME_TICK"))
        {
            Calendar calendar = Calendar.getInstance(Locale.US);
            // TIME_TICK arrives once a minute, so only the 00:00 tick resets the date.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // At midnight, reset to the new current day
            if (hour == 0 && minute == 0)
            {
                // Clearing the flag first makes refreshData replace date with now instead of
                // keeping the user's chosen day.
                fragment.dateInitialized = false;
                fragment.refreshData();
            }
        }
    }
}
