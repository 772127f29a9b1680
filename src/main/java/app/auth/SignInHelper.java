package app.auth;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.res.StringIds;

import signin.SignInService;

/** Signs the user in and out for the given fragment and tells the callback the outcome. */
public class SignInHelper {
    public interface SignInCallback {
        void onSignInResult(TokenStore tokenStore, boolean signedIn);
    }

    private final Fragment fragment;

    public SignInHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The sign-in service answers startSignIn at once, so no result of it comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Shows the signed-in account and offers to sign it out. */
    public void showSignInDialog(final SignInCallback callback) {
        final TokenStore tokenStore = TokenStore.getInstance();
        new AlertDialog.Builder(this.fragment.getActivity()).setTitle(StringIds.googleConnected).setMessage(tokenStore.getEmail()).setPositiveButton(StringIds.signOut, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                SignInService.signOut();
                callback.onSignInResult(tokenStore, false);
            }
        }).setNegativeButton(StringIds.cancel, null).show();
    }

    public void startSignIn(SignInCallback callback) {
        final boolean signedIn = SignInService.signIn() != null;
        callback.onSignInResult(TokenStore.getInstance(), signedIn);
    }
}
