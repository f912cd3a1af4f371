/*
 * Listens to the microphone in a loop and turns detected sound patterns into camera commands.
 * While the activity's static foreground flag is set, it starts the activity's recorder and passes
 * each read buffer to the pitch detector. A result of 1 posts message 0 (take picture) to the
 * activity's handler and a result of 2 posts message 1 (switch camera), so the camera work runs on
 * the handler's thread and not on this one.
 */
package com.brinoto.jyou.watch.activity;

import com.example.pitchdetector.Detector;

/**
 * 通过检测咪头的输入，来判断是否要用声音触发拍摄
 */
class AudioDetectRunnable implements Runnable {
    final AudioCameraActivity activity;

    AudioDetectRunnable(AudioCameraActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public void run() {
        while (AudioCameraActivity.isForeground) {
		         Detector.initPitch(AudioCameraActivity.pitchPoints, AudioCameraActivity.pitchAnswers, AudioCameraActivity.pitchPoints.length, 10, 400, 44100, 250, 80, 16);
		         activity.audioRecord.startRecording();
		         
		         while (AudioCameraActivity.isForeground) {
		             int bufferReadResult = activity.audioRecord.read(activity.audioBuffer, 0, activity.audioBuffer.length);
		             int answer = Detector.detectPitch(activity.audioBuffer, bufferReadResult);
		
		             // The flag is checked again because it may have cleared during the blocking
		             // read.
		             if (answer > 0 && AudioCameraActivity.isForeground) {
		                 switch (answer) {
		                     case 1:
		                    	 activity.handler.obtainMessage(0).sendToTarget();
		                         break;
		                     case 2:
		                    	 activity.handler.obtainMessage(1).sendToTarget();
		                         break;
		                 }
		             }
		         }
		         
		         activity.audioRecord.stop();
		         activity.audioRecord.release();
		     }
    }
}
