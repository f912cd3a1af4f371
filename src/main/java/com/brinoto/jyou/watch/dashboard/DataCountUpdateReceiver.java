/*
 * Reloads the data-count charts when the update-data broadcast arrives, by starting a
 * SleepFragmentThread with the fragment's activity, handler and currentDate.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.data.loader.SleepFragmentThread;

/**
 * Holds the fragment and reads its date and handler directly.
 */
class DataCountUpdateReceiver extends BroadcastReceiver
{

    final DataCountFragment fragment;

    DataCountUpdateReceiver(DataCountFragment datacountfragment)
    {
        super();
        fragment = datacountfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other action is ignored, and a new thread is started for each matching broadcast.
        if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_DATA"))
        {
            // Reloads the charts around the date the fragment was created on.
            new SleepFragmentThread(fragment.getActivity(), fragment.handler, fragment.currentDate).start();
        }
    }
}
