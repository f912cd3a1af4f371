package com.brinoto.jyou.watch.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyStateTest {
	private static final int[] VIEWS = { R.id.state_step, R.id.state_distance, R.id.state_cal, R.id.state_heart,
			R.id.state_heart_show, R.id.state_sleep, R.id.state_noon_sleep, R.id.state_break_sleep };

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void send(MainActivity main, Intent intent) throws Exception {
		main.sendBroadcast(intent);
		Dashboard.settle();
	}

	private static void click(MainActivity main, int id, int shownView) throws Exception {
		main.findViewById(id).performClick();
		Dashboard.settle();
		for (int view : VIEWS) {
			assertEquals(view == shownView, main.findViewById(view).getVisibility() == View.VISIBLE);
		}
	}

	private static ShadowLegacyCanvas draw(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	private static List texts(ShadowLegacyCanvas canvas) {
		List texts = new ArrayList();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void todayFillsFromDatabaseAndWatchAndIconsSwitchViews() throws Exception {
		Dashboard.login();
		Dashboard.sleep(Dashboard.today("07:00:00"), 27000, 2);
		Dashboard.sleep(Dashboard.today("13:00:00"), 2700, 3);
		Dashboard.sleep(Dashboard.today("16:00:00"), 5400, 1);
		MainActivity main = Dashboard.open();
		assertEquals("7.50小时", text(main, R.id.text_sleep));
		assertEquals("0.75小时", text(main, R.id.noon_text));
		assertEquals("1.50小时", text(main, R.id.break_text));

		send(main, new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP").putExtra("data_value", 5000));
		assertEquals("5000步", text(main, R.id.step_text));
		assertEquals("3.1公里", text(main, R.id.distance_text));
		assertEquals("221.6千卡", text(main, R.id.cal_text));
		assertEquals(5000, ((MyStateStepView) main.findViewById(R.id.state_step)).stepCount);

		Dashboard.sleep(Dashboard.today("07:30:00"), 3600, 2);
		send(main, new Intent("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA"));
		assertEquals("8.5小时", text(main, R.id.text_sleep));

		click(main, R.id.distance_image, R.id.state_distance);
		click(main, R.id.calorice_image, R.id.state_cal);
		click(main, R.id.sleep_image, R.id.state_sleep);
		click(main, R.id.noon_sleep_image, R.id.state_noon_sleep);
		click(main, R.id.break_image, R.id.state_break_sleep);
		click(main, R.id.step_image, R.id.state_step);
		click(main, R.id.assess_image, R.id.state_heart);
		assertEquals(main.getString(R.string.assess_date_on), text(main, R.id.assess_text));
		click(main, R.id.heart_image, R.id.state_heart);

		MyStateHeartView heart = (MyStateHeartView) main.findViewById(R.id.state_heart);
		// The blink thread runs until a reading of 0 comes, so no settle() here.
		main.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART").putExtra("extra_current_heart", 110));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("110次/分", text(main, R.id.heart_text));
		assertEquals(110, heart.curHeart);
		assertTrue(heart.blinking);
		Thread.sleep(1300);
		assertEquals(1, heart.heartState);
		// 110 is the middle of the 40 to 180 scale, so the marker sits mid-scale: the view's centre.
		assertTrue(draw(heart).getDescription().contains("appraisal_coordinate at (" + heart.getWidth() / 2 + ","));
		send(main, new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART").putExtra("extra_current_heart", 0));
		assertEquals("--次/分", text(main, R.id.heart_text));
		assertFalse(heart.blinkThreadRunning);

		click(main, R.id.state_heart, R.id.state_heart_show);
		// More readings than fit: the axis runs to the last one.
		for (int i = 0; i < 30; i++) {
			main.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART").putExtra("extra_current_heart", 60 + i));
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLegacyCanvas chart = draw(main.findViewById(R.id.state_heart_show));
		send(main, new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART").putExtra("extra_current_heart", 0));
		float last = 0;
		for (int i = 0; i < chart.getCirclePaintHistoryCount(); i++) {
			last = Math.max(last, chart.getDrawnCircle(i).centerX);
		}
		assertEquals(last, chart.getDrawnLine(0).stopX, 0);
	}

	@Test
	public void sleepCardsHandleWindowsOverMidnight() throws Exception {
		Dashboard.login();
		UserPreferences.putString("sleep_night", "22:00");
		UserPreferences.putString("sleep_night_over", "06:30");
		Dashboard.sleep(Dashboard.today("01:00:00"), 3600, 2);
		Dashboard.sleep(Dashboard.today("13:00:00"), 2700, 3);
		Dashboard.sleep(Dashboard.today("16:00:00"), 10800, 1);
		MainActivity main = Dashboard.open();

		click(main, R.id.sleep_image, R.id.state_sleep);
		ShadowLegacyCanvas night = draw(main.findViewById(R.id.state_sleep));
		assertTrue(texts(night).containsAll(java.util.Arrays.asList("22", "23", "0", "3", "6")));
		assertFalse(texts(night).contains("7"));
		assertTrue(night.hasDrawnPath());

		// Rest window: the day minus noon (2 h) and night (8.5 h) is 13.5 h; 3 h of it is 80 degrees.
		click(main, R.id.break_image, R.id.state_break_sleep);
		assertEquals(-80f, draw(main.findViewById(R.id.state_break_sleep)).getDrawnArc(0).sweepAngle, 0.01f);

		click(main, R.id.noon_sleep_image, R.id.state_noon_sleep);
		assertTrue(texts(draw(main.findViewById(R.id.state_noon_sleep))).contains("午睡评价：良好"));
	}
}
