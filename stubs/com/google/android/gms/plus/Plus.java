// Stand-in for Google+ (play-services-plus is not served; a sign-in service, not rebuilt): the API name a client can add.
package com.google.android.gms.plus;

public final class Plus {

    public static final String API = "Plus.API";
}
