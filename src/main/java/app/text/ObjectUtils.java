/*
 * Null-tolerant equality: two nulls are equal, otherwise obj1.equals decides.
 */
package app.text;

public abstract class ObjectUtils
{
	public static boolean equalsNullSafe(final Object obj1, final Object obj2)
	{
		if (obj1 == null)
		{
			return obj2 == null;
		}
		else
		{
			return obj1.equals(obj2);
		}
	}
}
