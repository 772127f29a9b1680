package app.auth;

// SKELETON (helper "settings")
public class TokenStore {
    public static TokenStore getInstance() {
        return null;
    }

    public boolean isSignedIn() {
        return false;
    }

    public String getEmail() {
        return null;
    }
}
