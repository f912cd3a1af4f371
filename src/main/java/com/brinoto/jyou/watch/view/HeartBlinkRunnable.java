package com.brinoto.jyou.watch.view;

class HeartBlinkRunnable implements Runnable {
	final MyStateHeartView heartView;

	HeartBlinkRunnable(MyStateHeartView view) {
		heartView = view;
	}

	public void run() {
		// Toggle the heart state once per second while a heart rate is shown
		while (heartView.blinking) {
			try {
				// blinking is checked only between sleeps, so the loop ends up to one second after
				// it turns false.
				if (heartView.heartState == 0) {
					Thread.sleep(1000L);
					heartView.heartState = 1;
					heartView.postInvalidate();
				} else {
					Thread.sleep(1000L);
					heartView.heartState = 0;
					heartView.postInvalidate();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Clearing blinkThreadRunning lets the next nonzero reading start a new blink thread.
		heartView.blinkThreadRunning = false;
	}
}
