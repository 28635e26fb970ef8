/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONObject;

public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(@NonNull final String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            ProviderUserInfo checkWithProvider() {
                // The stand-in knows only the token of the current Facebook login.
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current == null || !current.getToken().equals(accessToken)) {
                    return null;
                }
                JSONObject me = GraphRequest.newMeRequest(current, null).executeAndWait()
                        .getJSONObject();
                return new ProviderUserInfo(PROVIDER_ID, me.optString("id"),
                        me.optString("email", null), me.optString("name", null));
            }
        };
    }
}
