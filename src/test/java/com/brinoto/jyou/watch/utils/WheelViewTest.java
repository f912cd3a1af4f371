/*
 * Checks WheelView's scrolling and bounds on a 0 to 59 numeric adapter: a cyclic wheel wraps past
 * both ends, and a plain one stops at them. dragDownThreeRows feeds touch events straight into
 * onTouchEvent. It then steps the clock and the main looper one frame at a time until the
 * snap-back ends, so the current item can be read once the wheel is still.
 */
package com.brinoto.jyou.watch.utils;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private static WheelView wheel(boolean cyclic, int item) {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		// Sixty items, 0 to 59, each printed with two digits, so item 58 reads "58".
		wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wheel.setCyclic(cyclic);
		wheel.setCurrentItem(item);
		return wheel;
	}

	/**
	 * Drags the rows down by three items, towards the earlier ones, then lets the wheel settle: its
	 * snap-back posts each frame at once, so the clock moves a frame per message.
	 */
	private static void dragDownThreeRows(WheelView wheel) {
		int rows = 3 * wheel.getItemHeight();
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves one second apart each add a tenth of the three rows, ending exactly three
			// item heights below the starting point.
			wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 50, 100 + rows * i / 10, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, 50, 100 + rows, 0));
		// The loop stops once the looper is idle or after 200 frames, so a wheel that never
		// settles ends the loop and fails the check below; the clock moves 16 ms for each task
		// run.
		for (int frame = 0; frame < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(wheel.isScrollingPerformed);
	}

	@Test
	public void aCyclicWheelWrapsPastItsEnds() {
		WheelView wheel = wheel(true, 1);
		dragDownThreeRows(wheel);
		// Starting from item 1 and moving three items earlier wraps: 1 - 3 = -2, which is 58 on
		// sixty items.
		assertEquals(58, wheel.getCurrentItem());
		assertEquals("58", wheel.adapter.getItem(wheel.getCurrentItem()));
		// Out-of-range values wrap as well: 61 becomes 1, and -1 becomes 59.
		wheel.setCurrentItem(61);
		assertEquals(1, wheel.getCurrentItem());
		wheel.setCurrentItem(-1);
		assertEquals(59, wheel.getCurrentItem());
	}

	@Test
	public void aPlainWheelStopsAtItsEnds() {
		WheelView wheel = wheel(false, 1);
		dragDownThreeRows(wheel);
		// The plain wheel clamps the drag at item 0; setCurrentItem(60) lies outside 0 to 59 and
		// leaves the wheel there.
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCurrentItem(60);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("00", wheel.adapter.getItem(wheel.getCurrentItem()));
	}
}
