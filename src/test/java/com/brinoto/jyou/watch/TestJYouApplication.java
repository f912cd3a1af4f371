package com.brinoto.jyou.watch;

import com.brinoto.jyou.watch.utils.UserPreferences;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes loaded from one test to the next; a phone starts each
 * process with them fresh. This clears the static settings store before the app starts again.
 */
public class TestJYouApplication extends JYouApplication {

	@Override
	public void onCreate() {
		try {
			Field prefs = UserPreferences.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
