/*
 * Copies a file through NIO channels and builds move as copy then delete. Both report success as a
 * boolean, and I/O errors are printed rather than thrown.
 */
package app.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class FileUtils
{
	public static boolean copyFile(final File srcFile, final File dstFile)
	{
		try
		{
			// Comparing canonical paths refuses to copy a file onto itself, which opening the
			// output stream would otherwise truncate first.
			if (!srcFile.exists() || srcFile.getCanonicalPath().equals(dstFile.getCanonicalPath())) {
				return false;
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return false;
		}

		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(srcFile).getChannel();
			dst = new FileOutputStream(dstFile).getChannel();
			// The whole source size is passed as the count, starting at position 0 of the
			// destination.
			dst.transferFrom(src, 0, src.size());
			return true;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			try {
				src.close();
			}
			catch (Exception e) {
			}
			try {
				dst.close();
			}
			catch (Exception e) {
			}
		}
	}

	public static boolean moveFile(final File srcFile, final File dstFile)
	{
		// The source is deleted only after a successful copy; if that delete fails, the copy stays
		// and false is returned.
		if (FileUtils.copyFile(srcFile, dstFile))
			return srcFile.delete();
		else
			return false;
	}
}
