/*
 * Stand-in of the Google sign-in service that app.auth.TokenStore and app.auth.SignInHelper wrap: the real
 * Play-services sign-in is not part of this build. It signs nobody in by itself: a sign-in gives the account
 * that a caller offered beforehand with offerAccount (only tests do), once; otherwise nobody. Memory only.
 */
package signin;

public final class SignInService {
    /** A signed-in account: its email and the id token that contribution syncs send. */
    public static final class Account {
        public final String email;
        public final String idToken;

        public Account(String email, String idToken) {
            this.email = email;
            this.idToken = idToken;
        }
    }

    private static Account offered;
    private static Account signedIn;

    /** The account that the next sign-in gives. */
    public static synchronized void offerAccount(Account account) {
        offered = account;
    }

    /** The signed-in account, null when nobody is signed in. */
    public static synchronized Account getAccount() {
        return signedIn;
    }

    /** Signs in with the offered account and returns it; null when none was offered. */
    public static synchronized Account signIn() {
        signedIn = offered;
        offered = null;
        return signedIn;
    }

    public static synchronized void signOut() {
        signedIn = null;
    }
}
