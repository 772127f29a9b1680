/*
 * Wraps another InputStream, forwards every call to it and keeps a running total of the bytes that
 * reads and skips actually returned. The total is held only in this wrapper, and resetCount or
 * reset sets it back to zero.
 */
package app.text;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream
{
	private final InputStream wrapped;
	private long count;
	
	public CountingInputStream(final InputStream wrapped)
	{
		this.wrapped=wrapped;
		resetCount();
	}
	
	public final long getCount()
	{
		return count;
	}
	
	//
	// Overrides
	//
	@Override
	public int available() throws IOException
	{
		return this.wrapped.available();
	}
	
	public void resetCount()
	{
		count = 0;
	}

	@Override
	public void close() throws IOException
	{
		this.wrapped.close();
	}

	@Override
	public void mark(int readlimit)
	{
		this.wrapped.mark(readlimit);
	}

	@Override
	public boolean markSupported()
	{
		return this.wrapped.markSupported();
	}

	@Override
	public int read() throws IOException
	{
		int retVal = this.wrapped.read();
		if (retVal > -1) {
			count++;
		}
		return retVal;
	}

	@Override
	public synchronized void reset() throws IOException
	{
		// The count is cleared before rewinding, so afterwards it covers only bytes read since
		// this reset, not since the stream start or the mark.
		resetCount();
		this.wrapped.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException
	{
		long skipped = this.wrapped.skip(byteCount);
		// skip may move fewer bytes than asked, even 0, so only the amount returned is added.
		count += skipped;
		return skipped;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int read = this.wrapped.read(buffer, offset, length);
		// -1 marks end of stream and adds nothing; a read of 0 bytes adds 0.
		if (read > -1) {
			count += read;
		}
		return read;
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		int read = this.wrapped.read(buffer);
		if (read > -1) {
			count += read;
		}
		return read;
	}
}
