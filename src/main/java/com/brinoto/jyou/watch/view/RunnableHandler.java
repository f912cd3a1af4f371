/*
 * Runs the Runnable carried in a message's obj on the main looper, but only for messages whose
 * what is 1000; any other message is ignored.
 */
package com.brinoto.jyou.watch.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RunnableHandler extends Handler {

    RunnableHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000) {
            ((Runnable) msg.obj).run();
        }
    }
}
