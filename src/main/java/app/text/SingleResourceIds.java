/*
 * Holds one fixed int constant named as a resource id.
 */
package app.text;

public abstract class SingleResourceIds
{
	public static final int resourceId =	2131296330;
}
