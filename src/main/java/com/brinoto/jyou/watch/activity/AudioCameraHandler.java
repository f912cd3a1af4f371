/*
 * Runs camera actions on the thread that owns this handler: message code 0 makes the activity take
 * a picture, code 1 makes it switch camera, and other codes are ignored.
 */
package com.brinoto.jyou.watch.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 摄像的逻辑处理
 */
class AudioCameraHandler extends Handler {
    final AudioCameraActivity activity;

    AudioCameraHandler(AudioCameraActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            	activity.takePicture();
                break;
            case 1:
            	activity.switchCamera();
                break;
        }
    }
}
