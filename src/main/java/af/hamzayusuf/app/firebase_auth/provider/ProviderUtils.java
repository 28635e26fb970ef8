/*
 * Maps an IdpResponse to the Firebase credential for its provider, chosen by the provider type
 * string. For Google the token is passed as the ID token with no access token; for Facebook it is
 * passed as the access token.
 */
package af.hamzayusuf.app.firebase_auth.provider;

import af.hamzayusuf.app.firebase_auth.IdpResponse;

import android.support.annotation.Nullable;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;

public final class ProviderUtils {

    private ProviderUtils() {
    }

    /**
     * The Firebase credential for a provider's response, or null for an unknown provider.
     */
    @Nullable
    public static AuthCredential getAuthCredential(IdpResponse response) {
        // The provider type must equal one of Firebase's provider id constants; any other string
        // gives null.
        switch (response.getProviderType()) {
            case GoogleAuthProvider.PROVIDER_ID:
                return GoogleAuthProvider.getCredential(response.getIdpToken(), null);
            case FacebookAuthProvider.PROVIDER_ID:
                return FacebookAuthProvider.getCredential(response.getIdpToken());
            default:
                return null;
        }
    }
}
