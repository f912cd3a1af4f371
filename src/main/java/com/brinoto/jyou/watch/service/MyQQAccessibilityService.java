/*
 * Concatenates the text parts of each accessibility event and logs them. Events from
 * com.tencent.mobileqq are then rebroadcast inside this app as ACTION_QQ_MESSAGE_NOTIFY with the
 * text in the message extra, which WatchService's receiver handles.
 */
package com.brinoto.jyou.watch.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.List;

public class MyQQAccessibilityService extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		StringBuilder builder = new StringBuilder();
		List<CharSequence> messages = event.getText();
		for (int i = 0; i < messages.size(); i++) {
			// Parts are appended with no separator, so "ab" and "cd" become "abcd".
			builder.append(messages.get(i));
		}
		String packageName = event.getPackageName().toString();
		
		LogUtil.logError("---> qq:" + builder.toString());
		
		if ("com.tencent.mobileqq".equals(packageName)) {
			Intent intent = new Intent("com.sunwaylife.jyou.ACTION_QQ_MESSAGE_NOTIFY");
			intent.setPackage(getPackageName());
			intent.putExtra("message", builder.toString());
			sendBroadcast(intent);
		} 
	}

	@Override
	public void onInterrupt() {
		
	}
}
