package com.brinoto.jyou.watch.utils;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.brinoto.jyou.watch.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	@Test
	public void md5GivesLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
	}

	@Test
	public void wheelLandsOnTheItemADragEndsAtAndTellsItsListener() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		wheel.setAdapter(new NumericWheelAdapter(0, 23));
		wheel.setCurrentItem(5);
		final int[] change = new int[2];
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				change[0] = oldValue;
				change[1] = newValue;
			}
		});
		int rows = 3 * wheel.getItemHeight();
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 50, 400 - rows * i / 10, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, 50, 400 - rows, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(8, wheel.getCurrentItem());
		assertEquals(7, change[0]);
		assertEquals(8, change[1]);
	}

	@Test
	public void switchTogglesOnClickAndCallsItsListener() {
		SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		final boolean[] heard = new boolean[1];
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				heard[0] = isChecked;
			}
		});
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.isChecked());
		assertTrue(heard[0]);
	}
}
