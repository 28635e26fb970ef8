/*
 * Keeps at most one indeterminate loading dialog for a context. Showing a new message first
 * dismisses the current dialog, and dismissDialog can be called any number of times.
 */
package af.hamzayusuf.app.firebase_auth.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Holds the loading dialog of an activity, at most one at a time.
 */
public class ProgressDialogHolder {

    private final Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogHolder(Context context) {
        this.context = context;
    }

    public void showLoadingDialog(@StringRes int messageId) {
        // Without this, a second call would leave the first dialog on screen with no reference
        // left to close it.
        dismissDialog();

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(messageId));
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss does nothing.
        progressDialog = null;
    }
}
