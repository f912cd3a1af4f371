package stubs;

/**
 * Part of the watch stand-in (see Watch): one frame the app wrote to the watch. cmd is byte 0
 * (0x2C for the 20-byte message frames); a() and d() are the two big-endian fields of a 10-byte
 * frame [cmd, A, D, checksum].
 */
public class WatchFrame {
	public final int cmd;
	public final byte[] raw;

	WatchFrame(byte[] raw) {
		this.raw = raw;
		this.cmd = raw.length > 0 ? raw[0] & 0xFF : -1;
	}

	int field(int from) {
		return ((raw[from] & 0xFF) << 24) | ((raw[from + 1] & 0xFF) << 16) | ((raw[from + 2] & 0xFF) << 8)
				| (raw[from + 3] & 0xFF);
	}

	public int a() {
		return field(1);
	}

	public int d() {
		return field(5);
	}

	/** A 10-byte frame whose last byte is the sum of the first nine; other lengths carry no sum. */
	public boolean valid() {
		if (raw.length != 10) {
			return true;
		}
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += raw[i] & 0xFF;
		}
		return (byte) sum == raw[9];
	}
}
