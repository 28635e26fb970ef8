/*
 * Shows a course's certificate as a PDF inside a PDFView, downloading it first when needed. The
 * course comes from the launching intent. If it carries a certificate URL, the file is opened from
 * the app's external "certificates" folder or downloaded there. Otherwise a POST request asks the
 * server for the URL first. On Marshmallow and later, storage permission is checked before any
 * download, and onRequestPermissionsResult resumes the same steps once it is granted. Progress,
 * success and failure arrive through the DownloadFile.Listener callbacks, which switch between the
 * progress layout and the PDF view; failure shows a toast and closes the activity.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.pdf.DownloadFile;
import af.hamzayusuf.app.pdf.DownloadFileUrlConnectionImpl;
import af.hamzayusuf.app.utils.SessionManager;
import af.hamzayusuf.app.utils.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateViewerActivity extends AppCompatActivity implements DownloadFile.Listener {

    private static final String TAG = CertificateViewerActivity.class.getCanonicalName();
    private DownloadFile downloadFile;
    private ProgressDialog progressDialog;
    private PDFView pdfView;
    private SessionManager sessionManager;
    private RequestQueue requestQueue;
    private Course course;
    /**
     * isPathReceived becomes true once a certificate file name has been resolved and opened or
     * queued for download. isReceivingPath keeps createGetCertificatePathRequest from sending a
     * second request and is cleared only on its error paths.
     */
    private boolean isPathReceived, isReceivingPath;
    private ProgressBar progressBar;
    private View layoutProgress;


    /**
     * Subfolder passed to getExternalFilesDir by both the download and the isFileDownloaded check,
     * so a certificate saved earlier is found there and reused.
     */
    private static final String CERTIFICATE_FOLDER = "certificates";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage prompt raised
     * here.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 42001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_viewer);
        sessionManager = SessionManager.getInstance(this);
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        pdfView = (PDFView) findViewById(R.id.pdfView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        layoutProgress = findViewById(R.id.layoutProgress);
        // The bar uses a 0 to 100 scale to match the integer percentage computed in
        // onProgressUpdate.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        Intent intent = getIntent();
        if(intent != null) {
            // The course is read from the "course" extra; if it is absent, nothing further runs
            // and the screen stays without a PDF.
            course = intent.getParcelableExtra("course");
            if(course != null && !isPathReceived) {
                String courseCertUrl = course.getCertificatePath();
                // A null or empty certificate path means the URL is not known yet and must be
                // fetched from the server.
                if(courseCertUrl != null && !courseCertUrl.equals("")) {
                    // Runtime storage permission applies only from API 23; older versions skip the
                    // check and go straight to the download branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow
                        if (!ZaytunaApplication.checkPermissionForExternalStorage(CertificateViewerActivity.this)) {
                            // Processing stops here and continues in onRequestPermissionsResult
                            // after the user answers.
                            ZaytunaApplication.requestPermissionForExternalStorage(CertificateViewerActivity.this, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                        } else {

                            isPathReceived = true;
                            // The name taken from the URL is the cache key: a later visit with a
                            // URL ending in the same file name opens the stored file instead of
                            // downloading again.
                            String fileName = Utils.extractFileNameFromURL(courseCertUrl);

                            if(!ZaytunaApplication.isFileDownloaded(CertificateViewerActivity.this, fileName, CERTIFICATE_FOLDER)) {
                                downloadFile = new DownloadFileUrlConnectionImpl(CertificateViewerActivity.this, new Handler(), CertificateViewerActivity.this);
                                // The destination is an absolute path in the certificates folder,
                                // and the -1 id is echoed back to the listener callbacks.
                                downloadFile.download(courseCertUrl, new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName).getAbsolutePath(), -1);
                                // The dialog covers the wait before the first progress update,
                                // which dismisses it in favour of the progress bar.
                                showProgressDialog("");
                            } else {
                                Log.d(TAG, "cert is downloaded");
                                pdfView.setVisibility(View.VISIBLE);
                                // A cached file loads directly, so no listener callback fires on
                                // this branch.
                                pdfView.fromFile(new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName)).load();
                            }
                        }
                    } else {
                        isPathReceived = true;
                        String fileName = Utils.extractFileNameFromURL(courseCertUrl);

                        if(!ZaytunaApplication.isFileDownloaded(CertificateViewerActivity.this, fileName, CERTIFICATE_FOLDER)) {
                            downloadFile = new DownloadFileUrlConnectionImpl(CertificateViewerActivity.this, new Handler(), CertificateViewerActivity.this);
                            downloadFile.download(courseCertUrl, new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName).getAbsolutePath(), -1);
                            showProgressDialog("");
                        } else {
                            Log.d(TAG, "cert is downloaded");
                            pdfView.setVisibility(View.VISIBLE);
                            pdfView.fromFile(new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName)).load();
                        }
                    }
                } else {
                    createGetCertificatePathRequest();
                }
            }
        }

    }

    @Override
    public void onSuccess(String url, String destinationPath, int id) {
        // Dismisses every loading indicator, then loads the PDF from destinationPath, the path
        // given to download.
        hideProgressDialog();
        layoutProgress.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        Log.d(TAG, "onSuccess " + url + " DestinationPath " + destinationPath);
        pdfView.fromFile(new File(destinationPath)).load();
    }

    @Override
    public void onFailure(Exception e, int id) {
        // Also reached from the server request with id -1 on network or JSON errors; every failure
        // ends with a toast and finish().
        hideProgressDialog();
        layoutProgress.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.failed_certificate, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onProgressUpdate(int progress, int totalBytes) {
        // Each update dismisses the dialog and shows the progress layout in place of the PDF view
        // until onSuccess swaps them back.
        hideProgressDialog();
        layoutProgress.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
        // For example, 250 of 1000 bytes gives 25.0, stored as 25; the int cast truncates, so 999
        // of 1000 shows 99.
        double percentage = ((double)progress / (double)totalBytes) * 100;
        int iPercentage = (int) percentage;
        Log.d(TAG, "percent is " + iPercentage);
        progressBar.setProgress(iPercentage);
    }

    private void showProgressDialog(String message) {
        // A new dialog is created only when none is showing, so repeated calls during one load do
        // not stack dialogs.
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog window from outliving the destroyed activity, and
        // clearing the field drops the reference.
        super.onDestroy();
        hideProgressDialog();
        progressDialog = null;
    }

    private void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void createGetCertificatePathRequest() {
        // The flag stays set after a successful response, so at most one successful request is
        // made per activity instance.
        if (!isReceivingPath) {
            isReceivingPath = true;
            showProgressDialog("");
            Map<String, String> postParams = new HashMap<>();
            // The server identifies the certificate by the session's user id and the course id,
            // both sent as strings.
            postParams.put("userId", String.valueOf(sessionManager.getUserId()));
            postParams.put("courseId", String.valueOf(course.getCourseId()));

            StringRequest stringRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_CERTIFICATE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    // The dialog is dismissed before parsing; the download branches below reopen
                    // it if a download starts.
                    hideProgressDialog();
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // A missing or invalid "success" key counts as false, and then no further
                        // action is taken.
                        boolean success = Parser.isValid(jsonResponse, "success") ? jsonResponse.getBoolean("success") : false;
                        String path = "";
                        if(success) {
                            if(Parser.isValid(jsonResponse, "certificatePath")) {
                                path = jsonResponse.getString("certificatePath");
                            }

                            if(path != null && !path.equals("")) {
                                // The path is stored on the course so onRequestPermissionsResult
                                // can read it after a permission prompt interrupts this flow.
                                course.setCertificatePath(path);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow
                                    if (!ZaytunaApplication.checkPermissionForExternalStorage(CertificateViewerActivity.this)) {
                                        ZaytunaApplication.requestPermissionForExternalStorage(CertificateViewerActivity.this, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                                    } else {

                                        isPathReceived = true;
                                        String fileName = Utils.extractFileNameFromURL(path);

                                        if(!ZaytunaApplication.isFileDownloaded(CertificateViewerActivity.this, fileName, CERTIFICATE_FOLDER)) {
                                            downloadFile = new DownloadFileUrlConnectionImpl(CertificateViewerActivity.this, new Handler(), CertificateViewerActivity.this);
                                            downloadFile.download(path, new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName).getAbsolutePath(), -1);
                                            showProgressDialog("");

                                        } else {
                                            pdfView.setVisibility(View.VISIBLE);
                                            pdfView.fromFile(new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName)).load();
                                        }
                                    }
                                } else {
                                    isPathReceived = true;
                                    String fileName = Utils.extractFileNameFromURL(path);

                                    if(!ZaytunaApplication.isFileDownloaded(CertificateViewerActivity.this, fileName, CERTIFICATE_FOLDER)) {
                                        downloadFile = new DownloadFileUrlConnectionImpl(CertificateViewerActivity.this, new Handler(), CertificateViewerActivity.this);
                                        downloadFile.download(path, new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName).getAbsolutePath(), -1);
                                        showProgressDialog("");

                                    } else {
                                        pdfView.setVisibility(View.VISIBLE);
                                        pdfView.fromFile(new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName)).load();
                                    }
                                }
                            }
                        }


                    } catch (JSONException e) {
                        // A malformed response is handled like a failed download: a toast is shown
                        // and the activity finishes.
                        Log.d(TAG, "json error");
                        isReceivingPath = false;
                        onFailure(e, -1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    // The flag is cleared before onFailure, which then finishes the activity.
                    isReceivingPath = false;
                    onFailure(error, -1);
                }
            }, postParams);

            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if(requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which occurs when the prompt is interrupted, is treated
            // as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The path here was filled either from the intent extra or from the server
                // response stored on the course.
                String courseCertUrl = course.getCertificatePath();
                if (courseCertUrl != null && !courseCertUrl.equals("")) {
                    isPathReceived = true;
                    String fileName = Utils.extractFileNameFromURL(courseCertUrl);

                    if (!ZaytunaApplication.isFileDownloaded(this, fileName, CERTIFICATE_FOLDER)) {
                        downloadFile = new DownloadFileUrlConnectionImpl(this, new Handler(), this);
                        downloadFile.download(courseCertUrl, new File(this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName).getAbsolutePath(), -1);
                        showProgressDialog("");

                    } else {
                        pdfView.setVisibility(View.VISIBLE);
                        pdfView.fromFile(new File(CertificateViewerActivity.this.getExternalFilesDir(CERTIFICATE_FOLDER), fileName)).load();
                    }
                } else {
                    // With the path still unknown, the server is asked for it; the download then
                    // starts from the response handler.
                    createGetCertificatePathRequest();
                }
            } else {
                // Without storage permission the certificate cannot be saved, so the user is told
                // and the activity closes.
                Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
