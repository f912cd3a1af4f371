/*
 * Plays the bundled disconnect.mp3 asset through one shared MediaPlayer. playSound creates and
 * prepares the player only when none exists, then starts it unless it is already playing.
 * PlayerReleaseListener releases and clears the player on completion, and stopSound does the same
 * on demand, so the next playSound prepares a new one.
 */
package com.brinoto.jyou.watch.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class DisconnectSoundPlayer {
    static MediaPlayer player;
    static boolean playing;

    public static void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    public static void playSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Raises the music stream to its maximum on every call, even while the sound is already
        // playing.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        if (player == null) {
            try {
                AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("disconnect.mp3");
                player = new MediaPlayer();
                player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
            // Preparation failed and the player was released, so there is nothing to start.
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new PlayerReleaseListener());
        }
        try {
            playing = player.isPlaying();
            if (!playing) {
                player.start();
            }
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }

    }
}
