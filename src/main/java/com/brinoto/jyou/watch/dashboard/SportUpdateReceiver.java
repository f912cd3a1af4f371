/*
 * Refreshes SportFragment from broadcasts while it is resumed: ACTION_UPDATE_DATA reloads the
 * stats of the fragment's current day and, once the per-minute TIME_TICK reads 00:00, the fragment
 * moves to the new day.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.data.loader.DayStatsThread;

import java.util.Calendar;
import java.util.Locale;

class SportUpdateReceiver extends BroadcastReceiver
{

    final SportFragment fragment;

    SportUpdateReceiver(SportFragment sportfragment)
    {
        super();
        fragment = sportfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_DATA"))
        {
            // Uses fragment.date as is, so a past day the user is viewing stays on screen.
            DayStatsThread statsthread = new DayStatsThread(fragment.getActivity(), fragment.dataHandler, fragment.date);
            statsthread.start();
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
                // Must be cleared before refreshData, which otherwise keeps the old date.
                fragment.dateInitialized = false;
                fragment.refreshData();
            }
        }
    }
}
