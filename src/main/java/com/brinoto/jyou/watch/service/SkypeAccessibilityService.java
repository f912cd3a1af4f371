/*
 * Concatenates the text parts of each accessibility event and logs them. Events from
 * com.skype.raider are rebroadcast inside this app as ACTION_SKYPE_MESSAGE_NOTIFY, carrying the
 * text in the message extra, for WatchService's receiver.
 */
package com.brinoto.jyou.watch.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.List;

public class SkypeAccessibilityService extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		StringBuilder builder = new StringBuilder();
		List<CharSequence> messages = event.getText();
		for (int i = 0; i < messages.size(); i++) {
			// Parts are appended with no separator, so "ab" and "cd" become "abcd".
			builder.append(messages.get(i));
		}
		
		LogUtil.logError("---> facebook:" + builder.toString());

		String packageName = event.getPackageName().toString();
		if ("com.skype.raider".equals(packageName)) {
			Intent intent = new Intent("com.sunwaylife.jyou.ACTION_SKYPE_MESSAGE_NOTIFY");
			intent.setPackage(getPackageName());
			intent.putExtra("message", builder.toString());
			sendBroadcast(intent);
		} 
	}

	@Override
	public void onInterrupt() {
		
	}
}
