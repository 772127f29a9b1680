package app.auth;

// SKELETON (helper "settings"; getInstance never returns null, getIdToken is what SyncRequest sends)
public class TokenStore {
    private static final TokenStore instance = new TokenStore();

    public static TokenStore getInstance() {
        return instance;
    }

    public boolean isSignedIn() {
        return false;
    }

    public String getEmail() {
        return null;
    }

    /** The signed-in user's token, null when nobody is signed in. */
    public String getIdToken() {
        return null;
    }
}
