package com.brinoto.jyou.watch.view;

import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

	@Test
	public void setCheckedHoldsAtOnceAndAClickTurnsItBackWhenTheKnobArrives() {
		SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		final List heard = new ArrayList();
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				heard.add(isChecked);
			}
		});
		button.setChecked(true);
		assertTrue(button.isChecked());
		button.performClick();
		button.performClick();
		assertTrue(button.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(button.isChecked());
		assertEquals("[true, false]", heard.toString());
	}
}
