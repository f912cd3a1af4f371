/*
 * Starts a SleepDataThread to refresh a MyStateSleepView on the sleep-time and sleep-data
 * broadcasts.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.utils.UserPreferences;

class SleepStateReceiver extends BroadcastReceiver
{
  final MyStateSleepView sleepView;

  SleepStateReceiver(MyStateSleepView view)
  {
    this.sleepView = view;
  }

  public void onReceive(Context ctx, Intent intent)
  {
    if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME"))
    {
      // The night start and end strings go into static fields, so every MyStateSleepView shares
      // them, not just this receiver's view.
      MyStateSleepView.sleepNightStart = UserPreferences.getString("sleep_night");
      MyStateSleepView.sleepNightEnd = UserPreferences.getString("sleep_night_over");
      new SleepDataThread(this.sleepView).start();
    }
    if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA")) {
      new SleepDataThread(sleepView).start();
    }
  }
}
