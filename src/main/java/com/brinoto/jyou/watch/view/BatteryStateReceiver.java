/*
 * Updates a BatteryView from two broadcasts. The power-change action picks the battery drawable
 * for the stored "watch_power" level and shows the image and the text. The disconnect action hides
 * both. Each branch calls invalidate so that the view redraws.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.UserPreferences;

class BatteryStateReceiver extends BroadcastReceiver{
	/**
	 * This is the view whose batteryImage and batteryText this receiver changes; it is set once in
	 * the constructor.
	 */
	final BatteryView batteryView;

	BatteryStateReceiver(BatteryView view){
		this.batteryView = view;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check calls equals on the action itself, so an intent with no action would throw
        // here.
        if ((action.equals("com.brinoto.jyou.ACTION_WATCH_POEWR_CHANGE"))) {
            // Stored battery level 0..5 selects the matching drawable
            switch (UserPreferences.getInt("watch_power")) {
                // The cases differ only in the drawable they set. A level outside 0 to 5 matches
                // no case, so the image, the visibility and the drawing all stay as they were.
                case 0:
                    this.batteryView.batteryImage.setBackgroundResource(R.drawable.remaining_battery_0);
                    this.batteryView.batteryImage.setVisibility(View.VISIBLE);
                    this.batteryView.batteryText.setVisibility(View.VISIBLE);
                    this.batteryView.invalidate();
                    break;
                case 1:
                    this.batteryView.batteryImage.setBackgroundResource(R.drawable.remaining_battery_1);
                    this.batteryView.batteryImage.setVisibility(View.VISIBLE);
                    this.batteryView.batteryText.setVisibility(View.VISIBLE);
                    this.batteryView.invalidate();
                    break;
                case 2:
                    this.batteryView.batteryImage.setBackgroundResource(R.drawable.remaining_battery_2);
                    this.batteryView.batteryImage.setVisibility(View.VISIBLE);
                    this.batteryView.batteryText.setVisibility(View.VISIBLE);
                    this.batteryView.invalidate();
                    break;
                case 3:
                    this.batteryView.batteryImage.setBackgroundResource(R.drawable.remaining_battery_3);
                    this.batteryView.batteryImage.setVisibility(View.VISIBLE);
                    this.batteryView.batteryText.setVisibility(View.VISIBLE);
                    this.batteryView.invalidate();
                    break;
                case 4:
                    this.batteryView.batteryImage.setBackgroundResource(R.drawable.remaining_battery_4);
                    this.batteryView.batteryImage.setVisibility(View.VISIBLE);
                    this.batteryView.batteryText.setVisibility(View.VISIBLE);
                    this.batteryView.invalidate();
                    break;
                case 5:
                    this.batteryView.batteryImage.setBackgroundResource(R.drawable.remaining_battery_5);
                    this.batteryView.batteryImage.setVisibility(View.VISIBLE);
                    this.batteryView.batteryText.setVisibility(View.VISIBLE);
                    this.batteryView.invalidate();
                    break;
            }
        }
        // GONE, unlike INVISIBLE, also frees the layout space of the image and the text. They stay
        // hidden until a power-change broadcast with a level from 0 to 5 makes them VISIBLE again.
        if (action.equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
            this.batteryView.batteryImage.setVisibility(View.GONE);
            this.batteryView.batteryText.setVisibility(View.GONE);
            this.batteryView.invalidate();
        }
    }
}
