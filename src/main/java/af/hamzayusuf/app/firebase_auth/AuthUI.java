/*
 * Holds IdpConfig, an immutable value that names one identity provider and can only be made
 * through its Builder. AuthUI itself cannot be instantiated.
 */
package af.hamzayusuf.app.firebase_auth;

import af.hamzayusuf.app.firebase_auth.util.Preconditions;

import android.support.annotation.NonNull;

public class AuthUI {

    private AuthUI() {
    }

    /**
     * Configuration of one identity provider, such as "google.com" or "facebook.com".
     */
    public static final class IdpConfig {

        private final String providerId;

        private IdpConfig(@NonNull String providerId) {
            this.providerId = providerId;
        }

        @NonNull
        public String getProviderId() {
            return providerId;
        }

        public static final class Builder {

            private final String providerId;

            public Builder(@NonNull String providerId) {
                // The null check happens here, so every IdpConfig built from a Builder has a
                // non-null provider id.
                this.providerId = Preconditions.checkNotNull(providerId, "providerId cannot be null");
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }
    }
}
