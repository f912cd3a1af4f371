/*
 * Hands each message's obj, which must be a long[] of at least three sleep totals, to
 * SleepFragment.showSleepData on the looper thread this handler was created on.
 */
package com.brinoto.jyou.watch.dashboard;

import android.os.Handler;
import android.os.Message;

class SleepDataHandler extends Handler
{

    final SleepFragment fragment;


    SleepDataHandler(SleepFragment sleepfragment)
    {
        super();
        fragment = sleepfragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        long[] timestamps = (long[])message.obj;

        fragment.showSleepData(timestamps);
    }
}
