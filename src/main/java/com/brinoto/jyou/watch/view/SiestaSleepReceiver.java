/*
 * Keeps a MyStateSiestaSleepView current from three broadcasts. The noon-time action reloads its
 * labels and its deep-sleep seconds, and the system time tick clears the stored "noon_time" at
 * 23:59. The sleep-data action reloads the seconds. Database reads run on new threads, which
 * redraw through postInvalidate.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Calendar;
import java.util.Locale;

class SiestaSleepReceiver extends BroadcastReceiver
  {
    final MyStateSiestaSleepView siestaView;

    SiestaSleepReceiver(MyStateSiestaSleepView view)
    {
      siestaView = view;
    }

    public void onReceive(Context ctx, Intent intent)
    {
      if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME"))
      {
        siestaView.noonLabel = UserPreferences.getString("sleep_noon");
        siestaView.noonOverLabel = UserPreferences.getString("sleep_noon_over");

        new Thread(new SiestaRefreshRunnable(this)).start();
      }
      // TIME_TICK arrives once a minute, so for each registration the reset below runs only in the
      // 23:59 minute.
      if (intent.getAction().equals("android.intent.action.TIME_TICK")){
		  Calendar calendar = Calendar.getInstance(Locale.US);
		  int hour = calendar.get(Calendar.HOUR_OF_DAY);
		  int minute = calendar.get(Calendar.MINUTE);
		  // Reset the stored noon time at the end of the day
		  if(hour==23 &&minute == 59){
			  UserPreferences.putInt("noon_time",0);
			  siestaView.invalidate();
		  }
	  }

      if (intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA")){
        new Thread(new SiestaDataRunnable(this)).start();
      }
    }
}
