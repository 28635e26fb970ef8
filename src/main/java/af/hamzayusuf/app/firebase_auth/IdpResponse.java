package af.hamzayusuf.app.firebase_auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What an identity provider returned for a successful login: the provider, the account's email
 * and the token that becomes a Firebase credential.
 */
public class IdpResponse {

    private final String providerType;
    private final String email;
    private final String token;

    public IdpResponse(@NonNull String providerType, @Nullable String email, @NonNull String token) {
        this.providerType = providerType;
        this.email = email;
        this.token = token;
    }

    @NonNull
    public String getProviderType() {
        return providerType;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @NonNull
    public String getIdpToken() {
        return token;
    }
}
