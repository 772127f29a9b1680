package app.auth;

import signin.SignInService;

/** The Google account the app is signed in with, as the sign-in service knows it. */
public class TokenStore {
    private static final TokenStore instance = new TokenStore();

    public static TokenStore getInstance() {
        return instance;
    }

    public boolean isSignedIn() {
        return SignInService.getAccount() != null;
    }

    public String getEmail() {
        final SignInService.Account account = SignInService.getAccount();
        return account == null ? null : account.email;
    }

    /** The signed-in user's token, null when nobody is signed in. */
    public String getIdToken() {
        final SignInService.Account account = SignInService.getAccount();
        return account == null ? null : account.idToken;
    }
}
