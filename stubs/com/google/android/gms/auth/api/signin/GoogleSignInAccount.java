// Stand-in for Google sign-in's GoogleSignInAccount (a sign-in service, not rebuilt): the account a sign-in returned.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id, email, givenName, familyName;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
