/* Stand-in for Google Play services (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.auth.api.credentials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A saved sign-in: an id (email) and either an account type (federated) or a password.
 */
public class Credential {

    private final String id;
    private final String accountType;
    private final String password;

    private Credential(Builder builder) {
        id = builder.id;
        accountType = builder.accountType;
        password = builder.password;
    }

    public static class Builder {

        private final String id;
        private String accountType;
        private String password;

        public Builder(@NonNull String id) {
            this.id = id;
        }

        public Builder setAccountType(@Nullable String accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setPassword(@Nullable String password) {
            this.password = password;
            return this;
        }

        public Credential build() {
            return new Credential(this);
        }
    }
}
