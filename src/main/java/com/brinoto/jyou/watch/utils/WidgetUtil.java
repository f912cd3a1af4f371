/*
 * UI helpers for toasts, sleep-duration text with a rating, weekday names, date offsets formatted
 * by the caller's formatter, and a point rotated around a circle for drawing.
 */
package com.brinoto.jyou.watch.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WidgetUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * duration is in seconds and is shown in hours with one decimal, so 27000 becomes "7.5",
	 * followed by the sleep_date string. sleepType picks the rating limits, and any type other
	 * than 1, 2 or 3 leaves the description null.
	 */
	public static void setSleepText(Resources resources, TextView durationTextView,

			TextView durationDescTextView, long duration, int sleepType) {

		DecimalFormat df = new DecimalFormat("#0.0");
		int[] ids = new int[] { R.string.sleep_well, R.string.sleep_notwell,
				R.string.sleep_sloth, R.string.sleep_relaxation,
				R.string.sleep_busy };
		String sleepDesc = null;
		String sleepDescInfo = null;
		switch (sleepType) {
		// Type 2: under 7 hours gives sleep_notwell, 7 to 8 hours gives sleep_well, and longer
		// gives sleep_sloth.
		case 2:
			if (duration < 60 * 60 * 7) {
				sleepDescInfo = resources.getString(ids[1]);
			} else if (duration >= 60 * 60 * 7
					&& duration < 60 * 60 * 8) {
				sleepDescInfo = resources.getString(ids[0]);
			} else {
				sleepDescInfo = resources.getString(ids[2]);
			}
			break;
		// Type 3: the same ratings, with limits of 30 and 60 minutes.
		case 3:
			if (duration < 60 * 30) {
				sleepDescInfo = resources.getString(ids[1]);
			} else if (duration >= 60 * 30
					&& duration < 60 * 60) {
				sleepDescInfo = resources.getString(ids[0]);
			} else {
				sleepDescInfo = resources.getString(ids[2]);
			}
			break;

		// Type 1: 3 hours (30*60*6 seconds) or more gives sleep_relaxation, otherwise sleep_busy.
		case 1:
			if (duration >= 30 * 60 * 6) {
				sleepDescInfo = resources.getString(ids[3]);
			} else {
				sleepDescInfo = resources.getString(ids[4]);
			}
			break;

		default:
			break;
		}
		sleepDesc = df.format(duration / 3600f);
		durationTextView.setText(sleepDesc + resources.getString(R.string.sleep_date));
		durationDescTextView.setText(sleepDescInfo);
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches ids at index week minus
	 * one.
	 */
	public static void setWeekdayText(Resources resources, TextView textView,
			Date date) {
		int[] ids = new int[] { R.string.sunday, R.string.monday,
				R.string.tuesday, R.string.wednesday, R.string.thursday,
				R.string.friday, R.string.saturday_ };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		if ("1".equals(String.valueOf(week))) {
			textView.setText(ids[0]);
		} else if ("2".equals(String.valueOf(week))) {
			textView.setText(ids[1]);
		} else if ("3".equals(String.valueOf(week))) {
			textView.setText(ids[2]);
		} else if ("4".equals(String.valueOf(week))) {
			textView.setText(ids[3]);
		} else if ("5".equals(String.valueOf(week))) {
			textView.setText(ids[4]);
		} else if ("6".equals(String.valueOf(week))) {
			textView.setText(ids[5]);
		} else if ("7".equals(String.valueOf(week))) {
			textView.setText(ids[6]);
		}
	}

	/**
	 * Calendar.add clamps the day of month, so the 31st plus one month becomes the last day of a
	 * 30-day month.
	 */
	public static String addMonths(Date now, SimpleDateFormat sdf, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.MONTH, months);
		return sdf.format(calendar.getTime());
	}

	public static String addDays(Date now, SimpleDateFormat sdf, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return sdf.format(calendar.getTime());
	}

	/**
	 * angle is in degrees. Angle 0 returns origin itself, and other angles lie on a circle of the
	 * given radius centred at (origin[0], origin[1] + radius). Origin (100, 100) with radius 50 at
	 * 90 degrees gives about (50, 150), and the casts truncate toward zero.
	 */
	public static int[] rotatePoint(int[] origin, int radius, double angle) {
		int[] result = new int[2];
		double sinValue;
		double cosValue;
		sinValue = Math.sin(angle * (1 * Math.PI / 180));

		cosValue = Math.cos(angle * (1 * Math.PI / 180));

		result[0] = (int) (origin[0] - sinValue * radius);

		result[1] = (int) (origin[1] + (radius - cosValue * radius));
		return result;
	}
}
