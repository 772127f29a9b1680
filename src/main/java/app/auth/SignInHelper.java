package app.auth;

import android.app.Fragment;
import android.content.Intent;

// SKELETON (helper "settings")
public class SignInHelper {
    public interface SignInCallback {
        void onSignInResult(TokenStore tokenStore, boolean signedIn);
    }

    public SignInHelper(Fragment fragment) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showSignInDialog(SignInCallback callback) {
    }

    public void startSignIn(SignInCallback callback) {
    }
}
