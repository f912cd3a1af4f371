/*
 * Chooses where the splash screen goes after its delay. If the stored open flag is already true it
 * starts the main choice screen; otherwise it sets the flag and starts the introduction, so once
 * the flag is stored later launches skip the introduction. The splash activity is finished in both
 * cases.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.os.CountDownTimer;

import com.brinoto.jyou.watch.utils.UserPreferences;

class WelcomeTimer extends CountDownTimer {
    final WelcomeActivity activity;
    

    WelcomeTimer(WelcomeActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

	@Override
	public void onFinish() {
		boolean firstTime = UserPreferences.getBoolean("open");
		if (firstTime) {
			activity.startActivity(new Intent(activity, MainChooseActivity.class));
			activity.finish();
		} else {
			UserPreferences.putBoolean("open", true);
			activity.startActivity(new Intent(activity, NavigationActivity.class));
			activity.finish();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
}
