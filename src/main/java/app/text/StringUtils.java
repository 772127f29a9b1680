package app.text;

import java.util.Locale;

public abstract class StringUtils
{
	public static boolean isEmpty(final CharSequence s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(final CharSequence s)
	{
		return isEmpty(s);
	}

	public static String nullToEmpty(final String s)
	{
		return s == null ? "" : s;
	}

	/** Never null: null becomes the empty string. */
	public static String nonNull(final String s)
	{
		return nullToEmpty(s);
	}

	/** Never null, so callers can trim, split or replace the result: null becomes "", other text stays as it is. */
	public static String normalize(final String s)
	{
		return nullToEmpty(s);
	}

	public static String orDefault(final String s, final String dft)
	{
		return isEmpty(s) ? dft : s;
	}

	public static String formatSize(final int size)
	{
		return formatSize((long) size);
	}

	/** Bytes in the largest unit that keeps the number at least 1, e.g. 1536 gives "1.5 KB". */
	public static String formatSize(final long size)
	{
		if (size < 1024)
		{
			return size + " B";
		}
		final String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
