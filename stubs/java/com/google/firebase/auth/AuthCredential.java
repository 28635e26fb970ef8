/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An identity provider's token, made by GoogleAuthProvider or FacebookAuthProvider.
 */
public abstract class AuthCredential {

    AuthCredential() {
    }

    @NonNull
    public abstract String getProvider();

    /**
     * The account the provider reports for the token, or null when it does not know the token.
     */
    @Nullable
    abstract ProviderUserInfo checkWithProvider();
}
