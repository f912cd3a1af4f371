/*
 * Updates MyStateFragment's text fields from broadcasts. Step counts produce the step, distance
 * and calorie texts, heart readings produce the heart text, a sleep update reloads today's totals
 * from HealthDataQuery, and a disconnect resets the live values to placeholders. Each action is
 * tested in its own if rather than an else-if chain. On the minute tick at 00:00 it rebroadcasts
 * the step and sleep actions, which come back to this same receiver, and refreshes the date.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.db.HealthDataQuery;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

class StateReceiver extends BroadcastReceiver {

    final MyStateFragment fragment;

    StateReceiver(MyStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Uses one decimal here, unlike the fragment's two: 5400/3600 gives "1.5" here but "1.50"
        // in the fragment.
        DecimalFormat df = new DecimalFormat("#0.0");
        if (action.equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP")) {
            // A broadcast without data_value, such as the one sent at midnight below, gives 0
            // steps, so all three texts are recomputed from zero.
            int currentStep = intent.getIntExtra("data_value", 0);
            fragment.stepText.setText(currentStep
                    + fragment.getResources().getString(R.string.step_date));
            double distance = AppUtil.toCalorie(currentStep);
            fragment.distanceText.setText(df.format(distance)
                    + fragment.getResources().getString(R.string.distance_date));
            double calorieRate = AppUtil.toCalorieRate(currentStep);
            fragment.calText.setText(df.format(calorieRate)
                    + fragment.getResources().getString(R.string.cal_date));
        }
        if (action.equals("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART")) {
            int currentHeart = intent.getIntExtra(
                    "extra_current_heart", 0);
            // Readings of zero or below, including a missing extra, show "--" instead of a number.
            if (currentHeart > 0) {
                fragment.heartText.setText(currentHeart
                        + fragment.getResources().getString(R.string.heart_date));
            } else {
                fragment.heartText.setText("--"
                        + fragment.getResources().getString(R.string.heart_date));
            }
        }

        if (action.equals("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA")) {
            String netId = UserPreferences.getUserNetId();
            // Without a stored user id no query runs, and each text shows the literal "0.0" before
            // its label.
            if (!netId.equals("")) {
                int totalSleep = HealthDataQuery.getTodaySleepTime(netId);
                fragment.sleepText.setText(df.format(totalSleep / 3600f)
                        + fragment.getResources().getString(R.string.sleep_date));
            } else {
                fragment.sleepText.setText(0.0
                        + fragment.getResources().getString(R.string.sleep_date));
            }
            int breakSleep;
            if (!netId.equals("")) {
                breakSleep = HealthDataQuery.getTodayLightSleepTime(netId);
                fragment.breakText.setText(df.format(breakSleep / 3600f)
                        + fragment.getResources().getString(R.string.noon_date));
            } else {
                fragment.breakText.setText(0.0
                        + fragment.getResources().getString(R.string.sleep_date));
            }
            if (!netId.equals("")) {
                float noon = HealthDataQuery.getTodayDeepSleepTime(netId);
                fragment.noonText.setText(df.format(noon / 3600f)
                        + fragment.getResources().getString(R.string.noon_date));
            } else {
                fragment.noonText.setText(0.0
                        + fragment.getResources().getString(R.string.noon_date));
            }

        }
        // Steps, distance and calories return to "0" and the heart to "--". The sleep texts keep
        // their last values.
        if (intent.getAction().equals("com.brinoto.jyou.ACTION_STATE_DISCONNECTED")) {
            fragment.stepText.setText("0"
                    + fragment.getResources().getString(R.string.step_date));
            fragment.distanceText.setText("0"
                    + fragment.getResources().getString(R.string.distance_date));
            fragment.calText.setText("0"
                    + fragment.getResources().getString(R.string.cal_date));
            fragment.heartText.setText("--"
                    + fragment.getResources().getString(R.string.heart_date));
        }
        if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            Calendar calendar = Calendar.getInstance(Locale.US);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // TIME_TICK arrives once a minute, so this branch runs only on the tick at 00:00 local
            // time.
            if(hour == 0 && minute == 0){
                Intent intentStep = new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP");
                context.sendBroadcast(intentStep);
                Intent intentSleep = new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
                context.sendBroadcast(intentSleep);
                fragment.updateDate();
            }
        }
    }
}
