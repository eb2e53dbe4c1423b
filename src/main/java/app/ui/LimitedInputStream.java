/*
 * Wraps a stream so that after mark(n), reads and skips stop at n bytes until reset is called. The
 * markLimit field holds how many bytes are still allowed, and Integer.MIN_VALUE means no mark is
 * active. Each read or skip first asks clampToMarkLimit how much it may take, then passes the
 * count the wrapped stream actually returned to consumeMarkLimit.
 */
package app.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {

	public int markLimit = Integer.MIN_VALUE;

	/**
	 * @param in input stream to limit mark-reset to a byte count
	 */
	public LimitedInputStream(InputStream in) {
		super(in);
	}

	public final void consumeMarkLimit(long readLimit) {
		int markLimit = this.markLimit;
		if (markLimit == Integer.MIN_VALUE) {
			return;
		}

		if (readLimit == -1) {
			// read returned EOF, don't update
			return;
		}

		// Example: after mark(10), a 4-byte read leaves 6; once this reaches 0, clampToMarkLimit
		// returns -1, so reads report end of stream and skip returns 0.
		this.markLimit = (int) (markLimit - readLimit);
	}

	@Override
	public int available() throws IOException {
		int markLimit = this.markLimit;
		return markLimit == Integer.MIN_VALUE ? super.available() : Math
				.min(markLimit, super.available());
	}

	public final long clampToMarkLimit(long length) {
		int markLimit = this.markLimit;

		if (markLimit == 0) {
			return -1;
		}

		if (markLimit == Integer.MIN_VALUE) {
			return length;
		}

		if (length > markLimit) {
			return markLimit;
		}

		return length;
	}

	@Override
	public synchronized void mark(int readLimit) {
		super.mark(readLimit);
		markLimit = readLimit;
	}

	@Override
	public int read() throws IOException {
		if (clampToMarkLimit(1) == -1) {
			return -1;
		}

		int result = super.read();
		consumeMarkLimit(1);
		return result;
	}

	@Override
	public int read(byte[] buffer, int offset, int maxLength) throws IOException {
		maxLength = (int) clampToMarkLimit(maxLength);
		if (maxLength == -1) {
			return -1;
		}

		int bytesRead = super.read(buffer, offset, maxLength);
		consumeMarkLimit(bytesRead);
		return bytesRead;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		// Clearing the limit makes reads unbounded again until the next mark.
		markLimit = Integer.MIN_VALUE;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		byteCount = clampToMarkLimit(byteCount);
		if (byteCount == -1) {
			return 0;
		}

		long bytesSkipped = super.skip(byteCount);
		consumeMarkLimit(bytesSkipped);
		return bytesSkipped;
	}

}
