/*
 * Holds two fixed int constants named as resource ids.
 */
package app.text;

public abstract class PairResourceIds
{
	public static final int firstResourceId = 2131492896;
	public static final int secondResourceId = 2131492906;
}
