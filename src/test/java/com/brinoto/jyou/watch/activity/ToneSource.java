/*
 * Feeds Robolectric's AudioRecord. play, from the test thread, arms a tone under the lock.
 * readInByteArray, on the recording thread, fills each buffer under the same lock, then sleeps for
 * the buffer's real duration.
 */
package com.brinoto.jyou.watch.activity;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What the phone's microphone hears, read at a microphone's pace: silence, or for a while a tone
 * of one frequency (16-bit mono at 44100 Hz, as AudioCameraActivity records).
 */
class ToneSource implements ShadowAudioRecord.AudioRecordSource {
	private double frequency;
	private int toneLeft;
	private long sample;
	volatile Thread reader;

	synchronized void play(double frequency, int millis) {
		this.frequency = frequency;
		// Counted in samples: 200 ms gives 44100 * 200 / 1000 = 8820.
		toneLeft = 44100 * millis / 1000;
	}

	@Override
	public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
		reader = Thread.currentThread();
		synchronized (this) {
			for (int i = 0; i + 1 < size; i += 2, sample++) {
				int value = 0;
				if (toneLeft > 0) {
					// sample is never reset, so the sine's phase runs on across buffers and tones.
					value = (int) (8000 * Math.sin(2 * Math.PI * frequency * sample / 44100));
					toneLeft--;
				}
				// Little-endian: the low byte is written first.
				data[offset + i] = (byte) value;
				data[offset + i + 1] = (byte) (value >> 8);
			}
		}
		try {
			Thread.sleep(size / 2 * 1000L / 44100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}

	/** Waits until the detection thread has left its loop (the screen has paused). */
	void awaitStop() throws InterruptedException {
		if (reader != null) {
			reader.join(5000);
		}
	}
}
