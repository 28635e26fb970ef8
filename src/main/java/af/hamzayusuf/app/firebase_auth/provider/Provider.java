package af.hamzayusuf.app.firebase_auth.provider;

import android.app.Activity;
import android.content.Intent;

public interface Provider {

    /**
     * Starts the provider's login screen for a result.
     */
    void startLogin(Activity activity);

    /**
     * Receives the results of the activity that called startLogin.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
