// Stand-in for Google sign-in's Auth (a sign-in service, not rebuilt): the sign-in intent's answer is read from the extras of the
// intent that comes back to onActivityResult: "id", "email", "given_name", "family_name"; no "id" means the sign-in failed.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("given_name"), data.getStringExtra("family_name")));
        }

        // The stand-in keeps no signed-in account on the device, so there is nothing to drop.
        public void signOut(GoogleApiClient client) {
        }
    }
}
