/*
 * Shows the More page, whose sign-out entry runs signOut. The order in signOut matters: the
 * Firebase user is read first to find the saved credentials to delete, auto sign-in is turned off,
 * and then Google, Facebook, Firebase and the local session are signed out in turn. Last,
 * LoginActivity starts as a fresh task.
 */
package af.hamzayusuf.app.fragments;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.activities.LoginActivity;
import af.hamzayusuf.app.firebase_auth.util.AuthHelper;
import af.hamzayusuf.app.firebase_auth.util.GoogleSignInHelper;
import af.hamzayusuf.app.utils.SessionManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The More page: signing out ends the Google, Facebook and Firebase sessions and returns to
 * LoginActivity with the back stack cleared.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Fetched in onCreate, so it exists before any click can reach signOut.
     */
    SessionManager sessionManager;

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        TextView textViewSignOut = (TextView) rootView.findViewById(R.id.textViewSignOut);
        textViewSignOut.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the sign-out view is registered with this listener; any other id falls through
        // without effect.
        switch (v.getId()) {
            case R.id.textViewSignOut:
                signOut();
                break;
        }
    }

    private void signOut() {
        // End the Google session: forget the saved credentials and the signed-in account
        GoogleSignInHelper googleSignInHelper = GoogleSignInHelper.getInstance(getActivity());
        // Read before FirebaseAuth.signOut, which would otherwise leave no user to derive
        // credentials from.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // With no signed-in user nothing is deleted, but the remaining sign-out steps still
            // run.
            for (Credential credential : AuthHelper.credentialsFromFirebaseUser(firebaseUser)) {
                googleSignInHelper.delete(credential);
            }
        }
        googleSignInHelper.disableAutoSignIn();
        googleSignInHelper.signOut();

        // End the Facebook and Firebase sessions
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();

        sessionManager.signOut();

        // Back to the sign-in screen, with the back stack cleared
        Intent intent = LoginActivity.createIntent(getContext());
        // CLEAR_TASK works only together with NEW_TASK; the pair removes this screen and every
        // other activity of the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
