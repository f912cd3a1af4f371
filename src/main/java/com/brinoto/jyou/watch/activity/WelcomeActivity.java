/*
 * Shows the splash layout and starts a two-second timer whose finish picks the next screen. The
 * timer is cancelled on destroy so it cannot launch a screen after the splash is gone.
 */
package com.brinoto.jyou.watch.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.aceband.jyou.R;

public class WelcomeActivity extends BaseActivity {
	private CountDownTimer splashTimer = new WelcomeTimer(this, 2000, 2000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		splashTimer.start();
	}

	@Override
	protected void onDestroy() {
		splashTimer.cancel();
		super.onDestroy();
	}
}
