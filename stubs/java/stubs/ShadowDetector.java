package stubs;

import com.example.pitchdetector.Detector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "detector" behind com.example.pitchdetector.Detector, which
 * can't be had: a Robolectric shadow of its two natives (robolectric.properties shadows= and
 * instrumentedPackages=). AudioDetectRunnable calls initPitch(pitch points, answers, count,
 * frames, frame length, sample rate, silence level, frequency tolerance, bits) once and then hands
 * it each microphone buffer. The PCM (16-bit little-endian mono) is cut into frames of the frame
 * length; a frame louder (RMS) than the silence level gets its frequency from its zero crossings
 * (interpolated between samples), and belongs to the pitch point within the tolerance (Hz). When
 * the same point holds for the given number of frames in a row, detectPitch answers that point's
 * entry of the answers array once (AudioCameraActivity: 1 shutter, 2 switch camera); else 0.
 */
@Implements(Detector.class)
public class ShadowDetector {
	private static int[] points = new int[0];
	private static int[] answers = new int[0];
	private static int frames;
	private static int rate;
	private static int silence;
	private static int tolerance;
	private static int bytesPerSample = 2;
	private static short[] frame = new short[1];
	private static int filled;
	private static int lastPoint = -1;
	private static int run;
	private static boolean answered;

	@Implementation
	protected static synchronized void apiInit(int[] start_point, int[] end_point, int size, int len, int per_len,
			int proc_size, int sil_th, int freq_th, int enhanced) {
		points = new int[size];
		answers = new int[size];
		for (int i = 0; i < size; i++) {
			points[i] = start_point[i];
			answers[i] = end_point[i];
		}
		frames = len;
		frame = new short[per_len];
		rate = proc_size;
		silence = sil_th;
		tolerance = freq_th;
		bytesPerSample = enhanced / 8;
		filled = 0;
		lastPoint = -1;
		run = 0;
		answered = false;
	}

	@Implementation
	protected static synchronized int apiDetect(byte[] buf, int len) {
		int answer = 0;
		for (int i = 0; i + 1 < len && bytesPerSample == 2; i += 2) {
			frame[filled++] = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
			if (filled < frame.length) {
				continue;
			}
			filled = 0;
			int point = pointOf(frame);
			if (point >= 0 && point == lastPoint) {
				run++;
			} else {
				run = point >= 0 ? 1 : 0;
				answered = false;
			}
			lastPoint = point;
			if (point >= 0 && run >= frames && !answered) {
				answered = true;
				if (answer == 0) {
					answer = answers[point];
				}
			}
		}
		return answer;
	}

	/** The index of the pitch point the frame's tone is at, or -1 (silence, noise, another tone). */
	static int pointOf(short[] samples) {
		double energy = 0;
		for (int n = 0; n < samples.length; n++) {
			energy += (double) samples[n] * samples[n];
		}
		if (Math.sqrt(energy / samples.length) < silence) {
			return -1;
		}
		double first = -1;
		double last = -1;
		int crossings = 0;
		for (int n = 1; n < samples.length; n++) {
			if ((samples[n - 1] < 0) != (samples[n] < 0)) {
				double at = n - 1 + (double) samples[n - 1] / (samples[n - 1] - samples[n]);
				if (first < 0) {
					first = at;
				}
				last = at;
				crossings++;
			}
		}
		if (crossings < 3) {
			return -1;
		}
		double frequency = (crossings - 1) / 2.0 * rate / (last - first);
		int best = -1;
		for (int i = 0; i < points.length; i++) {
			double off = Math.abs(frequency - points[i]);
			if (off <= tolerance && (best < 0 || off < Math.abs(frequency - points[best]))) {
				best = i;
			}
		}
		return best;
	}
}
