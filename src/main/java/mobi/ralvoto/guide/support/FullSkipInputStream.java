/*
 * Wraps a stream so that skip keeps going until the full count is skipped. When the inner skip
 * returns zero it reads one byte instead, and it stops short only at end of stream.
 */
package mobi.ralvoto.guide.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class FullSkipInputStream extends FilterInputStream {

	public FullSkipInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long skip = 0;
		long skipOnce = 0;
		while (skip < byteCount) {
			skipOnce = in.skip(byteCount - skip);
			if (skipOnce == 0) {
				// blocked. Maybe at EOF
				// read one byte:
				if (read() < 0) {
					// EOF
					break;
				} else {
					skipOnce = 1;
				}
			}
			skip += skipOnce;
		}
		return skip;
	}

}
