/* Stand-in for Facebook login (a sign-in service, not rebuilt): only the members this app calls. */
package com.facebook;

import android.support.annotation.Nullable;

/**
 * A Facebook access token. The stand-in also holds the profile that Facebook's Graph returns
 * for it (see GraphRequest).
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    final String userId;
    final String name;
    final String email;

    /**
     * Stand-in only: made from the login screen's answer.
     */
    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    @Nullable
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(@Nullable AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
