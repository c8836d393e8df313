/*
 * Outgoing adapter: send copies the caller's range into new arrays of at most BYTE_COUNT_MAX bytes
 * and hands each one to the attached DataSource, close sends a zero-length chunk, and read always
 * returns 0.
 */
package xpod.longtooth;

import java.io.IOException;
import java.io.InputStream;

public class DatagramInputStream extends InputStream
{
	public static int BYTE_COUNT_MAX = 1376;
	private DataSource source = null;
	final void setSource(DataSource source) {this.source = source;}

	public void send(byte[] buffer, int offset, int length)
	{
		// Calls with no source, a null buffer, a zero length or an out-of-range span are silently
		// dropped. A 3000-byte send goes out as 1376, 1376 and 248 bytes.
		if (this.source != null && buffer != null && length > 0 && offset >= 0 && length + offset <= buffer.length)
		{
			while (length > BYTE_COUNT_MAX)
			{
				byte[] bytes = new byte[BYTE_COUNT_MAX];
				System.arraycopy(buffer, offset, bytes, 0, BYTE_COUNT_MAX);
				this.source.sendData(bytes, 0, BYTE_COUNT_MAX);
				length -= BYTE_COUNT_MAX;
				offset += BYTE_COUNT_MAX;
			}

			if (length > 0)
			{
				byte[] bytes = new byte[length];
				System.arraycopy(buffer, offset, bytes, 0, length);
				this.source.sendData(bytes, 0, length);
			}
		}
	}
	
	@Override 
	public void close() throws IOException {this.source.sendData(new byte[]{}, 0, 0);}
	
	@Override public int read() throws IOException {return 0;}
}
