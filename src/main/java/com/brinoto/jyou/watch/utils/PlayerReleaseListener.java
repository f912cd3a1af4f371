/*
 * On completion, resets, releases and clears the shared DisconnectSoundPlayer player, so the next
 * playSound prepares a new one.
 */
package com.brinoto.jyou.watch.utils;

import android.media.MediaPlayer;


final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer mp) {
		DisconnectSoundPlayer.player.reset();
		DisconnectSoundPlayer.player.release();
		DisconnectSoundPlayer.player = null;
	}
}
