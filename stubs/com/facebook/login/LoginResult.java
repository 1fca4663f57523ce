// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not rebuilt): the access token stands for what the login
// granted, the extras of its answer ("id", "name", "email", "birthday", ...), which the "me" request reads.
package com.facebook.login;

import android.os.Bundle;

public class LoginResult {

    private final Bundle accessToken;

    public LoginResult(Bundle accessToken) {
        this.accessToken = accessToken;
    }

    public Bundle getAccessToken() {
        return accessToken;
    }
}
