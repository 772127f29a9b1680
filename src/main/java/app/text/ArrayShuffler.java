/*
 * Walks indexes from 1 upward, passing each with a random index in 0..i to ArrayOps.swap.
 */
package app.text;

public abstract class ArrayShuffler
{
	public static void shuffle(final Object[] vals)
	{
		for (int i = 1; i < vals.length; ++i)
		{
			ArrayOps.swap(vals, RandomUtils.nextRange(0, i), i);
		}
	}
}
