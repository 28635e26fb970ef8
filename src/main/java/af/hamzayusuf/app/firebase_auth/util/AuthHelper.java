/*
 * Maps Firebase sign-in provider ids to credential account-type URLs and back. It also expands a
 * FirebaseUser's linked providers into Play services Credential objects keyed by the user's email.
 * Two instance methods expose the FirebaseAuth of the default app and its current user; the static
 * methods need no instance.
 */
package af.hamzayusuf.app.firebase_auth.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthHelper {

    private static final String TAG = "AuthHelper";

    /**
     * Looks up the default app, then the app registered under that same name, so the result is the
     * FirebaseAuth bound to the default FirebaseApp.
     */
    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseApp.getInstance().getName()));
    }

    /**
     * Null when nobody is signed in.
     */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return getFirebaseAuth().getCurrentUser();
    }

    /**
     * Password, phone and any unlisted id give null, meaning no federated account type; a null
     * providerId throws NullPointerException from the string switch.
     */
    public static String providerIdToAccountType(String providerId) {
        switch (providerId){
            case "password":
            case "phone":
                return null;
            case "google.com":
                return "https://accounts.google.com";
            case "facebook.com":
                return "https://www.facebook.com";
            case "twitter.com":
                return "https://twitter.com";
            default:
                return null;
        }
    }

    /**
     * The inverse mapping, for the three federated providers only; any other account type gives
     * null.
     */
    public static String accountTypeToProviderId(@NonNull String accountType) {
        switch (accountType){
            case "https://accounts.google.com":
                return "google.com";
            case "https://www.facebook.com":
                return "facebook.com";
            case "https://twitter.com":
                return "twitter.com";
            default:
                return null;
        }
    }

    public static List<Credential> credentialsFromFirebaseUser(@NonNull FirebaseUser firebaseUser) {
        if (TextUtils.isEmpty(firebaseUser.getEmail())) {
            Log.w(TAG, "Can't get credentials from user with no email: " + firebaseUser);
            return Collections.emptyList();
        }

        List<Credential> list = new ArrayList<>();
        for (UserInfo userInfo : firebaseUser.getProviderData()) {
            String accountType = providerIdToAccountType(userInfo.getProviderId());
            Credential.Builder credentialBuilder = new Credential.Builder(firebaseUser.getEmail())
                    .setAccountType(accountType);
            if (accountType == null) {
                // Only non-federated accounts get a password
                credentialBuilder.setPassword("some_password");
            }

            list.add(credentialBuilder.build());
        }

        return list;
    }

}
