/*
 * Checks whether Google Play services can be used on the device. isPlayServicesAvailable only
 * reports the status. makePlayServicesAvailable also shows Play services' own error dialog when
 * the user can fix the problem, for example by updating Play services, and that dialog's result
 * comes back to the activity under the given request code.
 */
package af.hamzayusuf.app.firebase_auth.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class PlayServicesHelper {

    private PlayServicesHelper() {
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Returns true when Play services are usable. Otherwise shows Play services' error dialog when
     * the user can resolve the error; its result comes back with requestCode.
     */
    public static boolean makePlayServicesAvailable(Activity activity, int requestCode,
                                                    @Nullable DialogInterface.OnCancelListener onCancelListener) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        }

        // An error the user cannot resolve shows no dialog and still returns false, so a false
        // return alone does not tell whether a dialog is open.
        if (apiAvailability.isUserResolvableError(status)) {
            apiAvailability.getErrorDialog(activity, status, requestCode, onCancelListener).show();
        }
        return false;
    }
}
