/*
 * Bottom sheet that lets the user remove a course from their in-progress list after confirming in
 * an alert. Local broadcasts of Constants.REMOVE_FROM_PROGRESS tie the request to its outcome: the
 * request method sends one before posting, and the Volley callbacks send another when done. The
 * receiver, registered from onAttach to onDetach, shows or hides a progress dialog based on the
 * shared isWaitingForCourseStatus flag. On success the course object is reset, app-wide refresh
 * broadcasts go out and the sheet closes, while onResume and onPause keep the dialog in step with
 * a pending request.
 */
package af.hamzayusuf.app.fragments;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.utils.Constants;
import af.hamzayusuf.app.utils.SessionManager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "ProgressBottomSheetFragment";

    private View layout_remove_progress, layout_cancel;
    private ProgressDialog progressDialog;

    // API
    private ZaytunaApplication myApp;
    private RequestQueue requestQueue;
    private SessionManager sessionManager;
    /**
     * True from when a removal request is queued until its response or error arrives. It blocks a
     * second request and tells the receiver which branch to take.
     */
    private boolean isWaitingForCourseStatus;

    // Data
    private Course course;

    /**
     * One action marks both start and end. While the flag is set, the broadcast means a request
     * began, so a dialog is shown. Once the flag is cleared, it means the request ended, and only
     * an intent carrying success=true changes the course.
     */
    private BroadcastReceiver courseStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null && action.equals(Constants.REMOVE_FROM_PROGRESS)) {
                if (isWaitingForCourseStatus) {
                    showProgressDialog("");
                } else {
                    hideProgressDialog();
                    if (intent.getBooleanExtra("success", false)) {
                        // Resets the course to a not-started state: not in progress, not
                        // accomplished, no last item and lastProgress -1.
                        course.setProgress(false);
                        course.setAccomplished(false);
                        course.setLastCourseItemId("");
                        course.setLastProgress(-1L);
                        // Sent with Context.sendBroadcast, not LocalBroadcastManager, so only
                        // receivers registered through the context or manifest for these actions
                        // get them.
                        myApp.sendBroadcast(new Intent(Constants.UPDATE_HOME_COURSES));
                        myApp.sendBroadcast(new Intent(Constants.UPDATE_PROGRESS_COURSES));
                        // The result can arrive after the host activity has saved its state, when
                        // plain dismiss would throw IllegalStateException.
                        ProgressBottomSheetFragment.this.dismissAllowingStateLoss();
                    }
                }
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = bundle.getParcelable("course");
        }
        myApp = ZaytunaApplication.getMyApp();
        sessionManager  = SessionManager.getInstance(getContext());
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_progress_bottom_sheet, container, false);

        layout_remove_progress = v.findViewById(R.id.layout_remove_progress);
        layout_remove_progress.setOnClickListener(this);

        layout_cancel = v.findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(this);

        return v;
    }

    /**
     * Does nothing while a request is pending, so repeated confirmations send only one request.
     */
    private void createRemoveFromProgressRequest() {
        if (!isWaitingForCourseStatus) {
            // Set before the start broadcast, so when the receiver handles it the flag is already
            // true and the progress dialog appears.
            isWaitingForCourseStatus = true;
            LocalBroadcastManager.getInstance(myApp).sendBroadcast(new Intent(Constants.REMOVE_FROM_PROGRESS));

            Map<String, String> params = new HashMap<String, String>();
            // Both ids go as strings in the POST form parameters; userId comes from the stored
            // session.
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("courseId", String.valueOf(course.getCourseId()));

            StringRequest request = Requester.createPOSTStringRequest(ServerConnections.URL_DELETE_FROM_PROGRESS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, response);

                                JSONObject jsonObject = new JSONObject(response);
                                // Cleared before the result broadcast so the receiver takes its
                                // hide-and-check branch. If Parser.isValid rejects the field,
                                // success is false; with {"success":false} the dialog hides and
                                // the sheet stays open.
                                isWaitingForCourseStatus = false;
                                boolean success = Parser.isValid(jsonObject, "success") ? jsonObject.getBoolean("success") : false;
                                Intent intent = new Intent(Constants.REMOVE_FROM_PROGRESS);
                                intent.putExtra("success", success);
                                LocalBroadcastManager.getInstance(myApp).sendBroadcast(intent);
                            } catch (JSONException e) {
                                Log.d(TAG, "json error");
                                isWaitingForCourseStatus = false;
                                LocalBroadcastManager.getInstance(myApp).sendBroadcast(new Intent(Constants.REMOVE_FROM_PROGRESS));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isWaitingForCourseStatus = false;
                    LocalBroadcastManager.getInstance(myApp).sendBroadcast(new Intent(Constants.REMOVE_FROM_PROGRESS));
                }
            }, params);
            requestQueue.add(request);
        }
    }

    @Override
    public void onClick(View view) {
        if (course != null) {
            switch (view.getId()) {
                case R.id.layout_remove_progress:
                    // The sheet stays open under the alert. The positive button only starts the
                    // request; the negative button closes both the alert and the sheet.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.confirm_remove_progress)
                            .setTitle(R.string.remove_from_progress)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    createRemoveFromProgressRequest();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ProgressBottomSheetFragment.this.dismiss();
                                }
                            })
                            .show();
                    break;
                case R.id.layout_cancel:
                    ProgressBottomSheetFragment.this.dismiss();
                    break;
            }
        }
    }

    /**
     * onPause hides the dialog, so if a request is still pending when the fragment returns, a new
     * dialog is shown here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isWaitingForCourseStatus) {
            showProgressDialog("");
        }
    }

    /**
     * Nulling the field makes showProgressDialog build a fresh dialog on the current context next
     * time.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog();
        progressDialog = null;
    }

    /**
     * The receiver lives from attach to detach, so a result that arrives while the sheet is paused
     * still updates the course and closes it.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Register the course status receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(courseStatusChangeReceiver, new IntentFilter(Constants.REMOVE_FROM_PROGRESS));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregister the course status receiver when the sheet is detached
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(courseStatusChangeReceiver);
    }

    /**
     * A new dialog is built only when none is showing, so repeated start broadcasts don't stack
     * dialogs. setCancelable(false) stops the back button from closing it while waiting.
     */
    private void showProgressDialog(String label) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(label);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
