/*
 * Joins items into one text and reads such a text back into a collection, plus a swap for arrays.
 * join(Collection) and splitInto share one separator, so items round-trip as long as none is empty
 * or contains it.
 */
package app.text;

import java.util.Collection;
import java.util.Iterator;

public abstract class ArrayOps
{
	/** Separator of join(Collection), which splitInto reads back. */
	private static final String SEPARATOR = "|";

	public interface Mapper
	{
		Object map(Object o);
	}

	/** Adds each non-empty part of a join(Collection) text, mapped, to the collection; null adds nothing. */
	public static void splitInto(final String joined, final Collection target, final Mapper mapper)
	{
		if (StringUtils.isEmpty(joined))
		{
			return;
		}
		// split takes a regular expression, where a bare | means alternation, so it is escaped;
		// "a||b" yields a, an empty part and b, and the empty part is skipped.
		for (final String part : joined.split("\\" + SEPARATOR))
		{
			if (part.length() > 0)
			{
				target.add(mapper.map(part));
			}
		}
	}

	public static String join(final Collection items)
	{
		return join(items, SEPARATOR);
	}

	public static String join(final Collection items, final String separator)
	{
		final StringBuilder sb = new StringBuilder();
		for (final Iterator it = items.iterator(); it.hasNext();)
		{
			sb.append(it.next());
			// The separator goes only between items, so one item gives no separator and an empty
			// collection gives "".
			if (it.hasNext())
			{
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	public static void swap(final Object[] vals, final int i, final int j)
	{
		final Object tmp = vals[i];
		vals[i] = vals[j];
		vals[j] = tmp;
	}
}
