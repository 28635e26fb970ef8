package af.hamzayusuf.app.firebase_auth.ui;

import af.hamzayusuf.app.firebase_auth.util.AuthHelper;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the sign-in activities: a loading dialog and access to Firebase Auth.
 */
public abstract class AppCompatBase extends AppCompatActivity {

    private final ProgressDialogHolder dialogHolder = new ProgressDialogHolder(this);

    private final AuthHelper authHelper = new AuthHelper();

    public ProgressDialogHolder getDialogHolder() {
        return dialogHolder;
    }

    public AuthHelper getAuthHelper() {
        return authHelper;
    }

    /**
     * Public, so that sign-in handlers can deliver their result to the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
