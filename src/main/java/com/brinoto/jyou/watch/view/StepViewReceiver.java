/*
 * Redraws a MyStateStepView when step broadcasts arrive. The current-step action copies the
 * "data_value" extra into stepCount, using 0 if it is absent, and the disconnect action sets it to
 * zero. The step-type and watch actions only invalidate, so the view repaints from the state it
 * already holds.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StepViewReceiver
  extends BroadcastReceiver
{
  final MyStateStepView view;
  
  StepViewReceiver(MyStateStepView myStateStepView)
  {
    view = myStateStepView;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
        if (action.equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP"))
        {
            view.stepCount = intent.getIntExtra("data_value", 0);
            view.invalidate();
        }
        if (action.equals("com.brinoto.jyou.ACTION_UPDATE_STEP_TYPE"))
        {
            view.invalidate();
        }
        if (action.equals("step_view_from_watch"))
        {
            view.invalidate();
        }
        if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED"))
        {
            view.stepCount = 0;
            view.invalidate();
        }
  }
}
