/*
 * Keeps one shared 48-bit linear congruential generator seeded from the clock, builds bounded and
 * ranged int draws on it, and adds small min, max and clamp helpers.
 */
package app.text;

public abstract class RandomUtils
{

	private static long seed = (System.currentTimeMillis() ^ 0x5DEECE66DL) & ((1L << 48) - 1);

	public static int clamp(final int val, final int min, final int max)
	{
		return max(min, min(val, max));
	}

	public static int max(final int x, final int y)
	{
		return (x > y) ? x : y;
	}

	public static long maxLong(long x, long y)
	{
		return (x > y) ? x : y;
	}

	public static int min(final int x, final int y)
	{
		return (x < y) ? x : y;
	}

	public static int nextBounded(final int max)
	{
		// True only for powers of two; then scaling a 31-bit draw needs no rejection, e.g. max 8
		// gives next(31)*8 >> 31 in 0..7.
		if ((-max & max) == max)
		{
			// Optimization: max is a power of 2
			return (int) ((max * (long) next(31)) >> 31);
		}

		int bits, val;
		do
		{
			bits = next(31);
			val = bits % max;
		}
		while (bits - val + (max - 1) < 0);

		return val;
	}

	public static int nextRange(final int min, final int max)
	{
		// Both ends are inclusive: nextRange(2, 5) draws nextBounded(4) in 0..3, giving 2..5.
		final int range = max - min + 1;
		return nextBounded(range) + min;
	}

	public static int next(int bits)
	{
		// The seed stays within 48 bits after each step, and the top bits of it are returned, so
		// next(31) lies in 0..2^31-1.
		seed = ((seed * 0x5DEECE66DL) + 0xBL) & ((1L << 48) - 1);
		return (int) (seed >>> (48 - bits));
	}
}
