/*
 * Updates SettingFragment's device, alarm, heart, step-goal and version labels from broadcasts,
 * reading the new values from UserPreferences rather than from the intent. Each action is tested
 * in its own if, not else-if, but the action strings are distinct, so at most one branch runs. The
 * connected and bound-name cases show the MAC label; disconnecting hides it and resets the stored
 * version to 0.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.UserPreferences;

class WatchStateReceiver extends BroadcastReceiver {
    final SettingFragment fragment;

    WatchStateReceiver(SettingFragment settingfragment)
    {
        super();
        fragment = settingfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Shared by the bound-name and version branches.
        String text;
        if(intent.getAction().equals("bund_device_name"))
        {
            text = UserPreferences.getString("watch_name");
            String mac = UserPreferences.getString("watch_mac");
            // Shows the MAC line again after a disconnect hid it.
            fragment.deviceMacText.setVisibility(View.VISIBLE);
            fragment.deviceText.setText(text);
            fragment.deviceMacText.setText(mac);
        }
        if(intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_CONNECTED"))
        {
            String name = UserPreferences.getString("watch_name");
            String mac = UserPreferences.getString("watch_mac");
            fragment.deviceMacText.setVisibility(View.VISIBLE);
            fragment.deviceText.setText(name);
            fragment.deviceMacText.setText(mac);
            Toast.makeText(context, R.string.connect_success, Toast.LENGTH_SHORT).show();
        }
        if(intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED"))
        {
            // Resetting to 0 means a later ACTION_UPDATE_WATCH_INFO leaves the version label
            // unchanged until a version of 100 or more is stored.
            UserPreferences.putInt("save_de_version", 0);
            // The MAC line takes no space while disconnected.
            fragment.deviceMacText.setVisibility(View.GONE);
            fragment.deviceText.setText(fragment.getResources().getString(R.string.device_bind_close));
            Toast.makeText(context, R.string.disconnect, Toast.LENGTH_SHORT).show();
        }
        if(intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_ALARM"))
        {
            if(!UserPreferences.getBoolean("watch_alarm_switch"))
            {
                fragment.watchClockText.setText(R.string.step_close);
            } else
            {
                // Hour and minute are joined without padding: 7 and 5 show as "7:5".
                int hour = UserPreferences.getInt("watch_alarm_hour");
                int minute = UserPreferences.getInt("watch_alarm_minute");
                fragment.watchClockText.setText(hour + ":" + minute);
                Toast.makeText(fragment.getActivity(), R.string.set_alarm_time, Toast.LENGTH_SHORT).show();
            }
        }
        if(intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_MAX_HEART"))
        {
            String heart = UserPreferences.getString("heart_remind");
            // heart_remind is stored as a string and shown with the heart_date suffix appended.
            fragment.maxHeartText.setText(heart + fragment.getResources().getString(R.string.heart_date));
            Toast.makeText(fragment.getActivity(), R.string.set_maxheart_time, Toast.LENGTH_SHORT).show();
        }
        if(intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_STEP_TYPE"))
        {
            int goalStep = UserPreferences.getInt("goal_step");
            fragment.targetStepText.setText(goalStep + fragment.getResources().getString(R.string.sport_view_text2));
            Toast.makeText(fragment.getActivity(), R.string.set_tarstep_time, Toast.LENGTH_SHORT).show();
            // Re-broadcasts as step_view_from_watch after the label update.
            context.sendBroadcast(new Intent("step_view_from_watch"));
        }
        if(intent.getAction().equals("com.brinoto.jyou.ACTION_UPDATE_WATCH_INFO"))
        {
            int version = UserPreferences.getIntWithDefault("save_de_version", 0);
            // Values under 100, including the default 0, leave the label as it was.
            if(version >= 100)
            {
                // Version is stored as a single number, shown as V<hundreds>.<tens>.<units>
                text = "V" + version / 100 + "." + version % 100 / 10 + "." + version % 100 % 10;
                // For example 123 gives "V1.2.3" and 1205 gives "V12.0.5", since everything above
                // the hundreds goes into the first part.
                fragment.watchVersionText.setText(text);
            }
        }
        if(intent.getAction().equals("change_sleep_action"))
        {
            UserPreferences.getIntWithDefault("goal_step", 0);
            // This action replaces the step-goal label with the step_close text.
            fragment.targetStepText.setText(fragment.getResources().getString(R.string.step_close));
        }
    }
}
