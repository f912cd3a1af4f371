/*
 * Passes the take-picture broadcast to its CameraActivity and ignores every other action.
 */
package com.brinoto.jyou.watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The watch's photo button while CameraActivity is in front.
 */
class CameraShotReceiver extends BroadcastReceiver {
    final CameraActivity activity;

    CameraShotReceiver(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.brinoto.jyou.ACTION_TACKPICTURE".equals(intent.getAction())) {
            // takePicture ignores the call while a shot is in progress or no camera is open.
            activity.takePicture();
        }
    }
}
