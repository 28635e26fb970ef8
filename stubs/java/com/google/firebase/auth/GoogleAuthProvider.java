/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /**
     * The access token is ignored, and the id token is checked only against accounts created in
     * this process, with no call to Google.
     */
    public static AuthCredential getCredential(@Nullable final String idToken,
                                               @Nullable String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            ProviderUserInfo checkWithProvider() {
                GoogleSignInAccount account = GoogleSignInAccount.forIdToken(idToken);
                if (account == null) {
                    return null;
                }
                return new ProviderUserInfo(PROVIDER_ID, account.getId(), account.getEmail(),
                        account.getDisplayName());
            }
        };
    }
}
