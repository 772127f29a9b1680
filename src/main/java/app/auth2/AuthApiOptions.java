/*
 * Declares an empty final type that implements d0.a_2 and adds no members.
 */
package app.auth2;

public final class AuthApiOptions implements d0.a_2
{
}
