/*
 * Writes each message to the Android log at error level, always under the fixed tag "applog".
 */
package com.brinoto.jyou.watch.utils;

public class LogUtil {


    public static void logError(String message) {

	android.util.Log.e("applog", message);

    }

    public static void logErrorWithTag(String tag, String message) {

		android.util.Log.e("applog", message);

    }

    public static void logErrorMessage(String message) {
	
	android.util.Log.e("applog", message);
    }

    public static void logErrorMessageWithTag(String tag, String message) {

	android.util.Log.e("applog", message);
    }
}
