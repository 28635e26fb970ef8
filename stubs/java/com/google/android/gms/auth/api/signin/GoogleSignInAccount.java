/* Stand-in for Google Play services (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.auth.api.signin;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The Google account chosen on the sign-in screen.
 */
public class GoogleSignInAccount {

    // Accounts handed out in this process, by id token: what Google's servers answer when a
    // token is checked.
    private static final Map<String, GoogleSignInAccount> ISSUED = new HashMap<>();

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    /**
     * Stand-in only: made from the sign-in screen's answer.
     */
    public GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        ISSUED.put(idToken, this);
    }

    /**
     * Stand-in only: the account an id token was issued for, or null; the token check that a
     * backend such as Firebase makes with Google.
     */
    @Nullable
    public static GoogleSignInAccount forIdToken(String idToken) {
        return ISSUED.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
