/*
 * A Provider that reports its login outcome to an IdpCallback: an IdpResponse on success, or a
 * bare failure.
 */
package af.hamzayusuf.app.firebase_auth.provider;

import af.hamzayusuf.app.firebase_auth.IdpResponse;

public interface IdpProvider extends Provider {

    void setAuthenticationCallback(IdpCallback callback);

    interface IdpCallback {

        void onSuccess(IdpResponse idpResponse);

        void onFailure();
    }
}
