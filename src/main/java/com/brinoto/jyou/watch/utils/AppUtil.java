/*
 * Static helpers for the watch app: turning step counts into energy figures, doing arithmetic on
 * clock and timestamp strings, building the ten-byte frames sent to the watch, posting URL-encoded
 * forms, and small screen and keyboard tasks. Each date method builds its own SimpleDateFormat
 * with Locale.US, so no formatter is shared between threads and digits stay ASCII on any device
 * locale. The only shared state is the HTTP client. Both frame builders end with the same
 * checksum, the low byte of the sum of the nine bytes before it.
 */
package com.brinoto.jyou.watch.utils;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;


public class AppUtil {

	/**
	 * One client serves every executeFormPost call, and its connection timeout is set on these
	 * shared params on each call.
	 */
	private static HttpClient httpClient = new DefaultHttpClient();

	/**
	 * Pure arithmetic with no rounding; 1000 steps gives 50*1000*33/2.7e6, about 0.611.
	 */
	public static double toCalorie(double steps) {
		double kcal = 50.0 * steps * 33 / 2.7E06;
		return kcal;
	}

	/**
	 * Both arguments are "H:M" strings, read as hours before the last colon and minutes after it.
	 * The result is end minus start in seconds, and it goes negative when maxTime is earlier:
	 * "8:30" to "7:00" gives -5400.
	 */
	public static float timeDifference(String minTime, String maxTime) {

		float start = (float) (Integer.parseInt(minTime.substring(0,
				minTime.lastIndexOf(":"))) * 3600)
				+ Integer.parseInt(minTime.substring(
						minTime.lastIndexOf(":") + 1, minTime.length())) * 60;

		float end = (float) (Integer.parseInt(maxTime.substring(0,
				maxTime.lastIndexOf(":"))) * 3600)
				+ Integer.parseInt(maxTime.substring(
						maxTime.lastIndexOf(":") + 1, maxTime.length())) * 60;

		return end - start;
	}

	/**
	 * Multiplies toCalorieRate by 1000 and truncates; 1000 steps gives about 44.318 and so 44317.
	 */
	public static int toMilliCalorie(int steps) {
		return (int) (toCalorieRate(steps) * 1000);
	}

	/**
	 * Scales height by the default display's pixel height against a 1280-pixel reference, so a
	 * 1920-pixel screen turns 100 into 150. The result is truncated.
	 */
	public static int scaleHeight(Context context, int height) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		int deviceHeight = metrics.heightPixels;
		return (int) (deviceHeight * (float) height / 1280f);
	}

	/**
	 * Today minus one calendar year, formatted as "yyyy-MM-dd" through formatDate.
	 */
	public static String getDateOneYearAgo() {
		Date currentDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.add(Calendar.YEAR, -1);
		currentDate = cal.getTime();
		return formatDate(currentDate);
	}

	public static String formatDateTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(date);
	}

	/**
	 * Returns the response body, with line breaks removed because readLine drops terminators. It
	 * returns null when encoding fails, when the status is not 200, when any exception is thrown,
	 * or when the body is empty. A null params list posts httpPost with whatever entity it already
	 * holds.
	 */
	public static String executeFormPost(HttpPost httpPost,
			List<NameValuePair> params) {


		String response = null;


		if (params != null) {

			try {

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");

				httpPost.setEntity(entity);

			} catch (UnsupportedEncodingException e) {
				return response;
			}

		}

		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);

		try {

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (200 == httpResponse.getStatusLine().getStatusCode()) {

			} else {
				// Consumes the unused body before returning null, so the client's connection can
				// be reused.
				EntityUtils.consume(httpResponse.getEntity());
				return response;
			}

			HttpEntity httpEntity = httpResponse.getEntity();

			
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()));
			StringBuilder sb = new StringBuilder();
			String s = null;

			try {
				while ((s = reader.readLine()) != null) {
					sb.append(s);
				}
			} finally {
				reader.close();
			}

			if (sb.length() > 0) {
				response = sb.toString();
			} 
		} catch (Exception e) {
			return response;
			
		}
		return response;
	}

	/**
	 * Returns null instead of throwing when the text doesn't match "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date parseDateTime(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		try {
			date = format.parse(dateTime);
		} catch (ParseException e) {
		}

		return date;
	}

	/**
	 * Hides the soft keyboard tied to view's window; flags 0 sets no extra conditions.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Layout is function, then datetype as four big-endian bytes, then data as four big-endian
	 * bytes, then the checksum. For function 1, datetype 0 and data 300 the bytes are 01 00 00 00
	 * 00 00 00 01 2C, with checksum 1+1+44 = 46.
	 */
	public static byte[] buildPacket(byte function, int datetype,
			int data) {
		int[] frames = new int[10];

		frames[0] = function & 0xff;

		frames[1] = datetype >> 24 & 0xff;
		frames[2] = datetype >> 16 & 0xff;
		frames[3] = datetype >> 8 & 0xff;
		frames[4] = datetype & 0xff;

		frames[5] = data >> 24 & 0xff;
		frames[6] = data >> 16 & 0xff;
		frames[7] = data >> 8 & 0xff;
		frames[8] = data & 0xff;

		frames[9] = (frames[0] + frames[1] + frames[2] + frames[3] + frames[4]
				+ frames[5] + frames[6] + frames[7] + frames[8]) & 0xff;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int f : frames) {
			bos.write(f);
		}

		return bos.toByteArray();
	}

	/**
	 * currentTime is "yyyy-MM-dd HH:mm:ss" and both bounds are "H:M". The result is [start, end]
	 * in seconds after sleepMinTime, with sleepMaxTime always placed on the next day. For min
	 * "22:00", max "07:00", time 01:30:00 and duration 3600: minTime is 79200, maxTime is 111600,
	 * the end is 5400-79200+86400 = 12600, and the result is [9000, 12600].
	 */
	public static float[] computeSleepRange(String currentTime, int duration,
			String sleepMinTime, String sleepMaxTime) {
		float[] sleepRange = new float[2];

		currentTime = currentTime.substring(11);
		int hour = Integer.parseInt(currentTime.substring(0, 2));
		int minute = Integer.parseInt(currentTime.substring(3, 5));
		int second = Integer.parseInt(currentTime.substring(6));

		int minTime = Integer.parseInt(sleepMinTime.substring(0,
				sleepMinTime.indexOf(":")))
				* 60
				* 60
				+ Integer.parseInt(sleepMinTime.substring(sleepMinTime
						.indexOf(":") + 1)) * 60;

		int maxTime = Integer.parseInt(sleepMaxTime.substring(0,
				sleepMaxTime.indexOf(":")))
				* 60
				* 60
				+ 24
				* 60
				* 60
				+ Integer.parseInt(sleepMaxTime.substring(sleepMaxTime
						.indexOf(":") + 1)) * 60;

		// This compares "HH:mm:ss" with "H:M" as strings, which follows clock order for
		// zero-padded bounds. When the time is not later, a day is added so a window that crosses
		// midnight stays positive.
		if (currentTime.compareTo(sleepMinTime) > 0) {

			sleepRange[1] = hour * 60 * 60 + minute * 60 + second - minTime;

		} else {

			sleepRange[1] = hour * 60 * 60 + minute * 60 + second - minTime
					+ 24 * 60 * 60;
		}
		sleepRange[0] = sleepRange[1] - duration;
		// Clamps both ends into [0, maxTime - minTime], and the start never ends up past the end.
		if (sleepRange[0] < 0) {
			sleepRange[0] = 0;
		}
		if (sleepRange[1] > (maxTime - minTime)) {
			sleepRange[1] = maxTime - minTime;
			if (sleepRange[0] > sleepRange[1])
				sleepRange[0] = sleepRange[1];
		}

		return sleepRange;
	}


	public static double toCalorieRate(double steps) {
		double kcal = 50.0 * steps * 33 / 2700.0;
		double shine = 70 * kcal * 1036.0 / 1E06;
		return shine;
	}

	/**
	 * Sorts a duration in seconds: 1 below 10 minutes, 2 below 2 hours, 3 from 2 hours up, and 0
	 * for negative input.
	 */
	public static int classifyDuration(int duration) {
		int ret = 0;

		if (duration >= 0 && duration < 10 * 60) {
			ret = 1;
		} else if (duration >= 10 * 60 && duration < 120 * 60) {
			ret = 2;
		} else if (duration >= 120 * 60) {
			ret = 3;
		}

		return ret;
	}

	/**
	 * Adds one calendar day and keeps the time of day; returns null if currentTime doesn't parse.
	 */
	public static String getNextDay(String currentTime) {
		String nextDay = null;
		try {
			SimpleDateFormat odsFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
			Date cDate = odsFormat.parse(currentTime);
			Calendar c = Calendar.getInstance();
			c.setTime(cDate);
			c.add(Calendar.DATE, 1);
			Date d = c.getTime();
			nextDay = odsFormat.format(d);
		} catch (Exception e) {
		}
		return nextDay;
	}

	public static String formatDateTimeDisplay(Date dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return format.format(dateTime);
	}

	/**
	 * Frame is 8, then the year's first two and last two decimal digits (which assumes a
	 * four-digit year), month counted from 1, day, hour on a 24-hour clock, minute, second,
	 * DAY_OF_WEEK with 1 for Sunday, and the checksum. Each value is sent as a plain number.
	 */
	public static byte[] buildTimeFrame() {

		Calendar calendar = Calendar.getInstance();

		String year = String.valueOf(calendar.get(Calendar.YEAR));

		int yearHigh = Integer.parseInt(year.substring(0, 2));
		int yearLow = Integer.parseInt(year.substring(2, 4));

		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		int[] frames = new int[10];
		frames[0] = 8;
		frames[1] = yearHigh;
        frames[2] = yearLow;
		frames[3] = month;
		frames[4] = day;
		frames[5] = hour;
		frames[6] = minute;
		frames[7] = second;
		frames[8] = week;

		frames[9] = (frames[0] + frames[1] + frames[2] + frames[3] + frames[4]
				+ frames[5] + frames[6] + frames[7] + frames[8]) & 0xff;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int f : frames) {
			bos.write(f);
		}

		return bos.toByteArray();
	}

	public static String formatCompactDateTime(Date dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return format.format(dateTime);
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only or absent card gives false.
	 */
	public static boolean isSdCardMounted() {
		boolean mounted = true;
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			mounted = false;
		}
		return mounted;
	}

	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(date);
	}
}
