package com.brinoto.jyou.watch.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZDiagTest {
	@Test
	public void dump() throws Exception {
		for (int i = 0; i < 3; i++) {
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (e.getKey() == Thread.currentThread()) continue;
				boolean app = e.getKey().getClass().getName().startsWith("com.brinoto.");
				for (StackTraceElement f : e.getValue()) app |= f.getClassName().startsWith("com.brinoto.");
				if (app) System.out.println("LINGER" + i + " " + e.getKey() + " " + e.getKey().getClass() + " " + java.util.Arrays.toString(e.getValue()));
			}
			Thread.sleep(2000);
		}
	}
}
