/*
 * Reloads a MyStateSleepView off the UI thread. It fetches today's sleep records for currentDate
 * and converts the moderate and long sleep times into shallowSleepHours and fullSleepHours, then
 * posts a redraw.
 */
package com.brinoto.jyou.watch.view;

import com.brinoto.jyou.watch.db.HealthDataQuery;

class SleepDataThread extends Thread
{
  final MyStateSleepView sleepView;

  SleepDataThread(MyStateSleepView view)
  {
    this.sleepView = view;
  }

  public void run()
  {
    // Each of the three queries builds its own HealthDataQuery for userNetId.
    this.sleepView.sleepRecords = new HealthDataQuery(this.sleepView.userNetId).getTodaySleepRecords(this.sleepView.currentDate);
    float moderateSleepTime = new HealthDataQuery(this.sleepView.userNetId).getTodayModerateSleepTime();
    // Divides by 3600, so 5400 becomes 1.5.
    this.sleepView.shallowSleepHours = (moderateSleepTime / 3600.0F);
    float longSleepTime = new HealthDataQuery(this.sleepView.userNetId).getTodayLongSleepTime();
    this.sleepView.fullSleepHours = (longSleepTime / 3600.0F);
    this.sleepView.postInvalidate();
  }
}
