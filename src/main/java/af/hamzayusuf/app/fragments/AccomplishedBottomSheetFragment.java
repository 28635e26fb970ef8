/*
 * Bottom sheet for a finished course, offering to open its certificate or to cancel. onCreate
 * takes the Course from the "course" argument and fetches app-wide helpers. onCreateView wires
 * both rows to this fragment's onClick. onClick launches CertificateViewerActivity with the course
 * and closes the sheet.
 */
package af.hamzayusuf.app.fragments;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.activities.CertificateViewerActivity;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.utils.SessionManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;

public class AccomplishedBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "AccomplishedBottomSheetFragment";

    private View layout_view_certificate, layout_cancel;
    private ProgressDialog progressDialog;

    // API
    private ZaytunaApplication myApp;
    private RequestQueue requestQueue;
    private SessionManager sessionManager;
    private boolean isWaitingForCourseStatus;

    // Data
    private Course course;

    /**
     * Without arguments course stays null, and then every click is ignored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = bundle.getParcelable("course");
        }
        myApp = ZaytunaApplication.getMyApp();
        sessionManager = SessionManager.getInstance(getContext());
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View v = inflater.inflate(R.layout.layout_accomplished_bottom_sheet, container, false);

        layout_view_certificate = v.findViewById(R.id.layout_view_certificate);
        layout_view_certificate.setOnClickListener(this);

        layout_cancel = v.findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(this);

        return v;
    }

    /**
     * With a null course neither row reacts, so the sheet closes only through the dialog's own
     * dismissal gestures.
     */
    @Override
    public void onClick(View view) {
        if (course != null) {
            switch (view.getId()) {
                case R.id.layout_view_certificate:
                    if (course != null) {
                        // The Course goes into the Intent as a Parcelable extra under the same
                        // "course" key used for this fragment's arguments.
                        Intent i = new Intent(getContext(), CertificateViewerActivity.class);
                        i.putExtra("course", course);
                        startActivity(i);
                    }
                    // falls through: the sheet is closed after opening the certificate
                case R.id.layout_cancel:
                    AccomplishedBottomSheetFragment.this.dismiss();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        progressDialog = null;
    }
}
