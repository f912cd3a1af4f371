package com.brinoto.jyou.watch.view;

class HeartBlinkRunnable implements Runnable {
	final MyStateHeartView heartView;

	HeartBlinkRunnable(MyStateHeartView view) {
		heartView = view;
	}

	public void run() {
		// Toggle the heart state once per second while a heart rate is shown
		while (heartView._runnable) {
			try {
				// _runnable is checked only between sleeps, so the loop ends up to one second after
				// it turns false.
				if (heartView._heartState == 0) {
					Thread.sleep(1000L);
					heartView._heartState = 1;
					heartView.postInvalidate();
				} else {
					Thread.sleep(1000L);
					heartView._heartState = 0;
					heartView.postInvalidate();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Clearing _pause lets the next nonzero reading start a new blink thread.
		heartView._pause = false;
	}
}
