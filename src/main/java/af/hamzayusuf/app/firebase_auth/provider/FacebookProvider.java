/*
 * Runs Facebook login and turns its outcome into IdpCallback events. startLogin opens Facebook's
 * login screen with email and public_profile read permissions. The host must forward its activity
 * results to onActivityResult, which hands them to the CallbackManager, which then calls
 * onSuccess, onCancel or onError. On success, a Graph "me" request fetches the email
 * asynchronously, and only when it completes is an IdpResponse delivered.
 * setAuthenticationCallback must be called before any result arrives, because every outcome calls
 * the stored callback.
 */
package af.hamzayusuf.app.firebase_auth.provider;

import af.hamzayusuf.app.firebase_auth.AuthUI;
import af.hamzayusuf.app.firebase_auth.IdpResponse;
import af.hamzayusuf.app.firebase_auth.util.Preconditions;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StyleRes;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login through the Facebook login screen; the email comes from a Graph "me" request.
 */
public class FacebookProvider implements IdpProvider, FacebookCallback<LoginResult> {

    private static final String TAG = "FacebookProvider";

    private final AuthUI.IdpConfig idpConfig;
    @StyleRes
    private final int theme;
    /**
     * Receives the forwarded activity results and routes them to this object's FacebookCallback
     * methods.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private IdpCallback idpCallback;

    public FacebookProvider(AuthUI.IdpConfig idpConfig, @StyleRes int theme) {
        this.idpConfig = idpConfig;
        this.theme = theme;
        // Registered here, so a provider rebuilt after recreation receives the login screen's result
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    public void setAuthenticationCallback(IdpCallback callback) {
        idpCallback = callback;
    }

    @Override
    public void startLogin(Activity activity) {
        Preconditions.checkValidStyle(activity, theme, "theme identifier is unknown or not a style definition");

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        final AccessToken accessToken = loginResult.getAccessToken();
        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed Graph request gives a null object, and a reply without the field gives
                // null from optString. In both cases the login still succeeds, with a null email.
                String email = object == null ? null : object.optString("email", null);
                // The access token is what ProviderUtils later turns into a Facebook credential
                // for Firebase.
                idpCallback.onSuccess(new IdpResponse(idpConfig.getProviderId(), email,
                        accessToken.getToken()));
            }
        }).executeAsync();
    }

    @Override
    public void onCancel() {
        // A cancelled login is reported through the same onFailure as an error.
        idpCallback.onFailure();
    }

    @Override
    public void onError(FacebookException error) {
        Log.w(TAG, "Facebook login failed", error);
        idpCallback.onFailure();
    }
}
