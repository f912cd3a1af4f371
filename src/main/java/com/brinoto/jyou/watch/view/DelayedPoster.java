package com.brinoto.jyou.watch.view;

import android.os.Handler;
import android.os.Message;

/**
 * All posts share one static RunnableHandler, and the runnable travels in msg.obj under what 1000.
 */
public class DelayedPoster {
    private static final Handler handler = new RunnableHandler();

    // Hands the runnable to the handler about one frame (16 ms) later
    public static void post(final Runnable runnable) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, 16L);
    }
}
