/*
 * Shows one course of PDF books: a paged list of its items in a RecyclerView above a PDF viewer
 * that opens the selected item, first downloading it to app external storage if it is not there
 * yet. Every network call goes through the shared Volley queue, and most follow one pattern: raise
 * a loading flag, send an app-wide broadcast, then clear the flag and broadcast again with
 * results, so two receivers registered between onStart and onStop turn both broadcasts into UI
 * updates. The selected item is tracked by currentIndex, and reading progress (page, percentage,
 * completion) is posted when the reader first passes the completion threshold, when the user
 * switches items and in onStop. Status requests change the shared Course object (in progress,
 * accomplished), which is handed back to the caller on back press.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.model.CourseItem;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.pdf.DownloadFile;
import af.hamzayusuf.app.pdf.DownloadFileUrlConnectionImpl;
import af.hamzayusuf.app.utils.Constants;
import af.hamzayusuf.app.utils.SessionManager;
import af.hamzayusuf.app.view.WrapContentLinearLayoutManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.transition.Explode;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives swipe-to-refresh callbacks and the DownloadFile.Listener callbacks
 * (onSuccess, onFailure, onProgressUpdate) for the download started in initializeReader.
 */
public class ReadBookActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, DownloadFile.Listener {
    private static final String TAG = ReadBookActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to resume opening the reader once storage access is
     * granted.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1005;
    /**
     * Used as the intent extra key for the Course in both directions (launch, certificate screen,
     * back result) and as the saved-state key.
     */
    private static final String KEY_COURSE = "course";
    /**
     * Read as an intent extra into tempIndex on a fresh start, and as the saved-state key for
     * currentIndex after recreation.
     */
    private static final String KEY_CURRENT_INDEX = "currentIndex";
    /**
     * How many adapter positions from the end the last visible row may be before the next page is
     * requested; see CourseItemsScrollListener.
     */
    private static final int THRESHOLD = 10;
    public static final String ZAYTUNA = "zaytuna";
    /**
     * A book counts as completed only when the percentage is strictly greater than this: 8 of 10
     * pages is 80 and not completed, 9 of 10 is 90 and completed.
     */
    public static final int BOOK_COMPLETED_PERCENTAGE = 80;
    private static final String KEY_COURSE_ITEMS = "course_items";
    private static final String KEY_TOTAL_REM = "total_remaining";
    private static final String KEY_LAST_ID = "last_id";
    private static final String KEY_LAST_ORDER = "last_order";
    private static final String KEY_COURSE_ITEMS_LOADED = "are_course_items_loaded";
    /**
     * Page size sent as recordsPerPage; also compared with totalItemRemaining to decide whether
     * more pages exist and whether the footer shows its status text.
     */
    private static final int PER_PAGE = 30;

    /**
     * View types returned by getItemViewType: the details header at position 0, one row per course
     * item, then a footer row.
     */
    private static final int TYPE_COURSE_DETAIL_ITEM = 0;
    private static final int TYPE_COURSE_ITEMS_ITEM = 1;
    private static final int TYPE_LAST_ITEM = 2;
    /**
     * Request types for createChangeCourseStatusRequest; the chosen value is echoed back in the
     * broadcast's requestType extra, whose default of 0 matches none of them.
     */
    private static final int ADD_TO_PROGRESS = 1;
    private static final int REMOVE_FROM_PROGRESS = 2;
    private static final int SET_ACCOMPLISHED = 3;
    private static final int REMOVE_ACCOMPLISHED = 4;

    /**
     * Loaded items in server order; an item at index i is shown at adapter position i + 1 because
     * position 0 is the details header.
     */
    private ArrayList<CourseItem> courseItems = new ArrayList<>();
    private Course course;
    /**
     * The "remaining" count from the last page response; pagination continues only while it
     * exceeds PER_PAGE.
     */
    private int totalItemRemaining;
    /**
     * isCourseItemsLoading is true while a page request is in flight; areCourseItemsLoaded becomes
     * true after the first page parses. The receiver and footer row read both to tell first load,
     * later pages and failure apart.
     */
    boolean isCourseItemsLoading, areCourseItemsLoaded;
    /**
     * Paging cursor taken from the last item of each page; lastOrder is sent as the "order"
     * parameter, and both are reset to their start values by onRefresh.
     */
    private String lastId = "";
    private long lastOrder = 0;
    /**
     * Shared by course-status and set-watched requests: while one is pending, a new call of either
     * kind is dropped, and the receiver uses it to tell a start broadcast from a result.
     */
    private boolean isWaitingForCourseStatus;
    /**
     * Index into courseItems of the book shown in the reader, or -1 while none is selected.
     */
    private int currentIndex = -1;

    private RequestQueue requestQueue;
    ZaytunaApplication myApp;
    private SessionManager sessionManager;
    private RecyclerView rvCourseItems;
    private CourseItemsAdapter courseItemsAdapter;
    private LinearLayoutManager courseItemsLinearLayoutManager;
    private TextView noItemTextViewFailed, tvNoItemExists;
    private View noItemLinearLayoutFailed, noItemLinearLayoutExists;
    private ImageView refreshImageView, ivNoItemExists;
    private SwipeRefreshLayout refreshCourseDetails;
    private ProgressBar progressBar, progressBuffering;
    private View noItemLayout;
    View layoutCourseItems;
    private PDFView pdfView;
    private ImageView expandButton;
    private ExpandableRelativeLayout mainExpandableLayout;
    private DownloadFile downloadFile;
    private ProgressDialog progressDialog;
    /**
     * Per item id: true once a file has been handed to the viewer, false after a failed download
     * or path check, absent if never tried. The item click handler treats false as "retry" and
     * absent as "not yet attempted".
     */
    private HashMap<String, Boolean> pdfLoadedMap = new HashMap<>();
    /**
     * Remembers whether the details header's expandable panel is open, because the header is
     * rebound on every notify call.
     */
    private boolean isExpanded = false;
    /**
     * True from the start of a download until onSuccess or onFailure; prevents a second concurrent
     * download.
     */
    private boolean isPDFLoading;


    /**
     * Handles UPDATE_COURSE_ITEMS_VIEW broadcasts sent by createGetItemsForCourseRequest; the
     * loading flag tells a start broadcast from a finished one, since the start carries no extras.
     */
    private BroadcastReceiver courseItemsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A request has just started: for the first page the full-screen progress replaces the
            // content, for later pages only the footer spinner is refreshed.
            if (isCourseItemsLoading) {
                if (!areCourseItemsLoaded) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.GONE);
                } else {
                    courseItemsAdapter.notifyLastItemChanged();
                }
            } else {
                // A request has finished, successfully or not, so any swipe-to-refresh spinner is
                // stopped.
                if (refreshCourseDetails.isRefreshing()) refreshCourseDetails.setRefreshing(false);
                if (areCourseItemsLoaded) {
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success) {
                        int newCourseItemCount = intent.getIntExtra("newCourseItemCount", 0);
                        boolean fromRefreshView = intent.getBooleanExtra("fromRefreshView", false);
                        // Position of the first new row: with 40 items after adding a page of 10,
                        // getItemCount is 42 (header and footer included) and the new rows start
                        // at 42 - 1 - 10 = 31.
                        int insertedIndex = courseItemsAdapter.getItemCount() - 1 - newCourseItemCount;
                        // A refresh cleared the list before adding, so every position may have
                        // changed and a range insert would be wrong.
                        if (fromRefreshView){
                            courseItemsAdapter.notifyDataSetChanged();
                        }
                        else {
                            courseItemsAdapter.notifyItemRangeInserted(insertedIndex, newCourseItemCount);
                        }
                        String lastCourseItemId = course.getLastCourseItemId();
                        // First selection when the server records no last-read item: use the index
                        // passed by the launching screen, or the first item.
                        if (currentIndex == -1 && !courseItems.isEmpty() && (lastCourseItemId == null || lastCourseItemId.equals(""))){
                            if (tempIndex != -1)
                                currentIndex = tempIndex;
                            else currentIndex = 0;
                            courseItemsAdapter.notifyDataSetChanged();
                            // Plus one because adapter position 0 is the details header.
                            rvCourseItems.smoothScrollToPosition(currentIndex + 1);
                            initializeReader();
                        }
                        else if (!courseItems.isEmpty() && lastCourseItemId != null && !lastCourseItemId.equals("")) {
                            int index = findCourseItemById(lastCourseItemId);
                            if (index != -1) {
                                currentIndex = index;
                                courseItemsAdapter.notifyDataSetChanged();
                                rvCourseItems.smoothScrollToPosition(currentIndex + 1);
                                initializeReader();
                            }
                        }
                    }
                    // No items after the load: a successful empty course shows the "no lessons"
                    // state, a failed load shows the connection problem state.
                    if (courseItems.isEmpty()) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                            tvNoItemExists.setText(R.string.no_lessons_in_course);
                            noItemLinearLayoutExists.setVisibility(View.VISIBLE);
                            noItemLinearLayoutFailed.setVisibility(View.GONE);
                        } else {
                            refreshImageView.setImageResource(R.drawable.ic_not_connected);
                            noItemTextViewFailed.setText(R.string.there_is_a_problem);
                            noItemLinearLayoutExists.setVisibility(View.GONE);
                            noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noItemLayout.setVisibility(View.GONE);
                        // With items present, check whether all of them are now completed.
                        setCourseAccomplished();
                    }
                } else {
                    // Finished without any page ever parsing, so the first load failed.
                    noItemLayout.setVisibility(View.VISIBLE);
                    refreshImageView.setImageResource(R.drawable.ic_not_connected);
                    noItemTextViewFailed.setText(R.string.there_is_a_problem);
                    progressBar.setVisibility(View.GONE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                }
                // The footer is rebound after every finished load so its spinner and end-of-list
                // text follow the new counts.
                courseItemsAdapter.notifyLastItemChanged();
            }
        }
    };

    /**
     * Starting selection passed by the launching intent, used only when the course has no
     * last-read item; -1 means none.
     */
    private int tempIndex = -1;

    /**
     * Handles both course-status results (UPDATE_COURSE_STATUS) and set-watched results
     * (UPDATE_WATCHED_VIDEO), which share the isWaitingForCourseStatus flag.
     */
    private BroadcastReceiver courseStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case Constants.UPDATE_COURSE_STATUS:
                    // The flag is still set only for the start broadcast, so a blocking dialog is
                    // shown until the result arrives.
                    if (isWaitingForCourseStatus) {
                        showProgressDialog("");
                    } else {
                        hideProgressDialog();
                        boolean success = intent.getBooleanExtra("success", false);
                        if (success) {
                            // Which status change succeeded, as passed to
                            // createChangeCourseStatusRequest.
                            int requestType = intent.getIntExtra("requestType", 0);
                            switch (requestType) {
                                case ADD_TO_PROGRESS:
                                    course.setProgress(true);
                                    break;
                                case SET_ACCOMPLISHED:
                                    course.setAccomplished(true);
                                    // The congratulation text embeds the subject; indexOf finds
                                    // its first occurrence so that span can be set in bold.
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ReadBookActivity.this);
                                    if (course != null && course.getSubject() != null) {
                                        String congratsMessage = getResources().getString(R.string.congrats_accomplished, course.getSubject());
                                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(congratsMessage);
                                        StyleSpan style = new StyleSpan(Typeface.BOLD);
                                        int begin = congratsMessage.indexOf(course.getSubject());
                                        spanBuilder.setSpan(style, begin, begin + course.getSubject().length()
                                                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        alertBuilder.setMessage(spanBuilder);
                                    } else {
                                        alertBuilder.setMessage(getResources().getString(R.string.congrats_accomplished, ""));
                                    }
                                    alertBuilder.setTitle(R.string.title_accomplished)
                                            .setPositiveButton(R.string.view_certificate, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int which) {
                                                    if (course != null) {
                                                        // The positive button opens the certificate screen
                                                        // for this course.
                                                        Intent intent = new Intent(ReadBookActivity.this, CertificateViewerActivity.class);
                                                        intent.putExtra(KEY_COURSE, course);
                                                        startActivity(intent);
                                                    }
                                                    di.dismiss();
                                                }
                                            }).show();
                                    break;
                                // Mirrors the server-side removal locally: course flags and
                                // last-read item cleared, every loaded item marked unwatched and
                                // not completed.
                                case REMOVE_FROM_PROGRESS:
                                    course.setProgress(false);
                                    course.setAccomplished(false);
                                    course.setLastCourseItemId("");
                                    course.setLastProgress(-1);
                                    for (int i = 0; i < courseItems.size(); i++) {
                                        CourseItem courseItem = courseItems.get(i);
                                        courseItem.setWatched(false);
                                        courseItem.setCurrentProgress(-1);
                                        courseItem.setCompleted(false);
                                    }
                                    break;
                                case REMOVE_ACCOMPLISHED:
                                    course.setAccomplished(false);
                                    break;
                            }
                            // Removal changes every item row, so the whole list is refreshed; the
                            // other changes only affect the header's status buttons at position 0.
                            if (requestType == REMOVE_FROM_PROGRESS)
                                courseItemsAdapter.notifyDataSetChanged();
                            else
                                courseItemsAdapter.notifyFirstItemChanged();
                        }
                    }
                    break;
                case Constants.UPDATE_WATCHED_VIDEO:
                    // The start broadcast of a set-watched request arrives while the flag is set
                    // and is ignored; only results are handled.
                    if (!isWaitingForCourseStatus) {
                        boolean success = intent.getBooleanExtra("success", false);
                        if (success) {
                            String videoId = intent.getStringExtra("videoId");
                            long millisecond = intent.getLongExtra("millisecond", 0);
                            int percentage = intent.getIntExtra("percentage", 0);
                            boolean completed = intent.getBooleanExtra("completed", false);
                            // The result echoes the arguments of
                            // createSetCourseItemWatchedRequest, so the matching loaded item gets
                            // the same page, percentage and completion the server accepted.
                            if (videoId != null && !videoId.equals("")) {
                                int courseItemPos = findCourseItemById(videoId);
                                if (courseItemPos != -1) {
                                    CourseItem courseItem = courseItems.get(courseItemPos);
                                    courseItem.setWatched(true);
                                    courseItem.setPercentage(percentage);
                                    courseItem.setCurrentProgress(millisecond);
                                    courseItem.setCompleted(completed);
                                    courseItemsAdapter.notifyDataSetChanged();
                                }
                            }
                            // A newly completed book may finish the course, so accomplishment is
                            // checked again.
                            setCourseAccomplished();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The explode enter transition uses APIs that need Lollipop or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }
        setContentView(R.layout.activity_read_book2);

        // After recreation the saved list, cursor, flags and selection are restored, so onStart
        // does not refetch; tempIndex is read only on a fresh launch.
        if (savedInstanceState != null) {
            courseItems = savedInstanceState.getParcelableArrayList(KEY_COURSE_ITEMS);
            totalItemRemaining = savedInstanceState.getInt(KEY_TOTAL_REM);
            lastOrder = savedInstanceState.getLong(KEY_LAST_ORDER);
            lastId = savedInstanceState.getString(KEY_LAST_ID);
            areCourseItemsLoaded = savedInstanceState.getBoolean(KEY_COURSE_ITEMS_LOADED);
            course = savedInstanceState.getParcelable(KEY_COURSE);
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                course = intent.getParcelableExtra(KEY_COURSE);
                tempIndex = intent.getIntExtra(KEY_CURRENT_INDEX, -1);
            }
        }

        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        myApp = ZaytunaApplication.getMyApp();
        sessionManager = SessionManager.getInstance(this);
        refreshCourseDetails = (SwipeRefreshLayout) findViewById(R.id.refreshCourseDetails1);
        refreshCourseDetails.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressItems);
        progressBuffering = (ProgressBar) findViewById(R.id.progress);
        noItemLayout = findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);
        refreshImageView = (ImageView) findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView) findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) findViewById(R.id.ivNoItemExists);

        rvCourseItems = (RecyclerView) findViewById(R.id.rvVideos1);
        // The adapter reads courseItems, currentIndex and the loading flags directly from this
        // activity.
        courseItemsAdapter = new CourseItemsAdapter();
        courseItemsLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        rvCourseItems.setLayoutManager(courseItemsLinearLayoutManager);
        rvCourseItems.setAdapter(courseItemsAdapter);
        rvCourseItems.addOnScrollListener(new CourseItemsScrollListener());

        layoutCourseItems = findViewById(R.id.layoutCourseVideos);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        mainExpandableLayout = (ExpandableRelativeLayout) findViewById(R.id.mainExpandableLayout);
        expandButton = (ImageView) findViewById(R.id.btnExpand);

        // Toggles the panel; the arrow at 180 degrees marks collapsed and at 0 expanded.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                if (mainExpandableLayout.isExpanded()) {
                    mainExpandableLayout.collapse();
                    expandButton.animate().rotation(180.0f).setDuration(500).start();
                } else {
                    mainExpandableLayout.expand();
                    expandButton.animate().rotation(0.0f).setDuration(500).start();
                }
            }
        });

        // Only the first time ever (per the session flag) the panel is expanded once after the
        // first layout pass; removing the listener inside its own callback makes it run only once.
        if (!sessionManager.isDrawerShown()){
            mainExpandableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mainExpandableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mainExpandableLayout.expand();
                    sessionManager.setDrawerShown();
                }
            });
        }
        else {
            // Panel already shown before: the arrow is rotated straight to its collapsed
            // orientation.
            expandButton.animate().rotation(180.0f).setDuration(10).start();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(courseItemsReceiver, new IntentFilter(Constants.UPDATE_COURSE_ITEMS_VIEW));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.UPDATE_WATCHED_VIDEO);
        filter.addAction(Constants.UPDATE_COURSE_STATUS);
        registerReceiver(courseStatusChangeReceiver, filter);
        // Skipped when items were restored from saved state.
        if (!areCourseItemsLoaded) createGetItemsForCourseRequest(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(courseItemsReceiver);
        unregisterReceiver(courseStatusChangeReceiver);
        // Saves progress only when a loaded book is open and the course is in progress.
        if (areCourseItemsLoaded && currentIndex != -1 && !courseItems.isEmpty()) {
            if (course.isProgress()) {
                CourseItem lastCourseItem = courseItems.get(currentIndex);
                Boolean loaded = pdfLoadedMap.get(lastCourseItem.getCourseItemId());
                if (loaded != null && loaded) {
                    // getCurrentPage is zero-based, so 1 is added; page index 4 of 20 gives page 5
                    // and 25 percent.
                    long currentPage = pdfView.getCurrentPage() + 1;
                    String id = lastCourseItem.getCourseItemId();
                    createUpdateCurrentCourseItem(id, currentPage);
                    double percent = ((double) currentPage / pdfView.getPageCount()) * 100;
                    int percentage = (int) percent;
                    // A book already completed stays completed regardless of the page it was left
                    // on.
                    createSetCourseItemWatchedRequest(id, currentPage, lastCourseItem.isCompleted() || percentage > BOOK_COMPLETED_PERCENTAGE, percentage);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any visible dialog before the window goes away.
        hideProgressDialog();
        progressDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showProgressDialog(String msg) {
        // A new dialog is created only when none is visible, so repeated calls during one wait
        // show a single dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the next page of items, or the first page again when called from refresh; ignored
     * while a page request is in flight.
     */
    private void createGetItemsForCourseRequest(final boolean fromRefreshView) {
        if (!isCourseItemsLoading) {
            isCourseItemsLoading = true;
            // Start broadcast without extras; the receiver sees the loading flag set and shows
            // progress.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("recordsPerPage", String.valueOf(PER_PAGE));
            // Paging cursor: 0 requests the first page, otherwise the order of the last item
            // received.
            params.put("order", String.valueOf(lastOrder));
            params.put("courseId", String.valueOf(course.getCourseId()));
            StringRequest request = Requester.createPOSTStringRequest(ServerConnections.URL_GET_COURSE_VIDEOS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                isCourseItemsLoading = false;
                                JSONObject jsonResponse = new JSONObject(response);
                                ArrayList<CourseItem> courseItemArrayList = Parser.parseAllCourseItems(jsonResponse);
                                ArrayList<CourseItem> watchedCourseItemsList = Parser.parseWatchedCourseItems(jsonResponse);
                                // The page's last item becomes the cursor, then each watched entry
                                // is matched by id against this page and its state copied; the
                                // inner loop stops at the first match.
                                int size = courseItemArrayList.size();
                                if (size > 0) {
                                    CourseItem lastItem = courseItemArrayList.get(size - 1);
                                    lastId = lastItem.getCourseItemId();
                                    lastOrder = lastItem.getOrder();
                                    for (int i = 0; i < watchedCourseItemsList.size(); i++) {
                                        for (int j = 0; j < courseItemArrayList.size(); j++) {
                                            CourseItem watchedCourseItem = watchedCourseItemsList.get(i);
                                            CourseItem courseItem = courseItemArrayList.get(j);
                                            String watchedId = watchedCourseItem.getCourseItemId();
                                            String courseItemId = courseItem.getCourseItemId();
                                            if (watchedId != null && courseItemId != null) {
                                                if (watchedId.equals(courseItemId)) {
                                                    courseItem.setWatched(true);
                                                    courseItem.setCompleted(watchedCourseItem.isCompleted());
                                                    courseItem.setCurrentProgress(watchedCourseItem.getCurrentProgress());
                                                    courseItem.setPercentage(watchedCourseItem.getPercentage());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // A refresh replaces the list; otherwise the page is appended.
                                if (fromRefreshView)
                                    courseItems.clear();
                                courseItems.addAll(courseItemArrayList);
                                totalItemRemaining = jsonResponse.getInt("remaining");
                                areCourseItemsLoaded = true;
                                Intent intent = new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW);
                                // The size of this page lets the receiver compute the inserted
                                // range.
                                intent.putExtra("newCourseItemCount", size);
                                intent.putExtra("fromRefreshView", fromRefreshView);
                                intent.putExtra("success", true);
                                myApp.sendBroadcast(intent);
                            } catch (JSONException e) {
                                Log.d(TAG, "json error");
                                isCourseItemsLoading = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors take the same failure path as parse errors.
                    isCourseItemsLoading = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
                }
            }, params);
            requestQueue.add(request);
        }
    }

    /**
     * Sends one course status change; its result is broadcast as UPDATE_COURSE_STATUS with the
     * request type attached.
     */
    private void createChangeCourseStatusRequest(final int requestType) {
        String url = "";
        switch (requestType) {
            case ADD_TO_PROGRESS:
                url = ServerConnections.URL_ADD_TO_PROGRESS;
                break;
            case REMOVE_FROM_PROGRESS:
                url = ServerConnections.URL_DELETE_FROM_PROGRESS;
                break;
            case SET_ACCOMPLISHED:
                url = ServerConnections.URL_SET_ACCOMPLISHED;
                break;
            case REMOVE_ACCOMPLISHED:
                // Removing accomplishment uses the same endpoint as setting it, distinguished by
                // accomplished=0.
                url = ServerConnections.URL_SET_ACCOMPLISHED;
                break;
        }
        // An unknown type leaves the url empty and nothing is sent; a pending status or watched
        // request also blocks this call.
        if (!url.equals("") && !isWaitingForCourseStatus) {
            isWaitingForCourseStatus = true;
            myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("courseId", String.valueOf(course.getCourseId()));
            if (requestType == SET_ACCOMPLISHED) params.put("accomplished", String.valueOf(1));
            else if (requestType == REMOVE_ACCOMPLISHED)
                params.put("accomplished", String.valueOf(0));
            else if (requestType == ADD_TO_PROGRESS) {
                JSONObject courseDetails = new JSONObject();
                try {
                    // Adding to progress sends courseDetails as the JSON text {"progress":"1"}.
                    courseDetails.put("progress", "" + 1);
                    params.put("courseDetails", courseDetails.toString());
                } catch (JSONException e) {
                    // No request will be sent to clear the flag, so it is cleared here.
                    isWaitingForCourseStatus = false;
                    e.printStackTrace();
                    return;
                }
            }

            StringRequest request = Requester.createPOSTStringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, "Set Accomplished  " + response);
                                JSONObject jsonResponse = new JSONObject(response);
                                // The flag is cleared before broadcasting so the receiver takes
                                // its result branch rather than the dialog branch.
                                isWaitingForCourseStatus = false;
                                boolean success = false;
                                // A missing "success" key counts as failure.
                                if (Parser.isValid(jsonResponse, "success"))
                                    success = jsonResponse.getBoolean("success");
                                Intent intent = new Intent(Constants.UPDATE_COURSE_STATUS);
                                intent.putExtra("success", success);
                                intent.putExtra("requestType", requestType);
                                myApp.sendBroadcast(intent);

                            } catch (JSONException e) {
                                Log.d(TAG, "json error");
                                isWaitingForCourseStatus = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isWaitingForCourseStatus = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
                }
            }, params);
            // Five-second timeout, the default retry count and a backoff multiplier of 1, so each
            // retry waits the same time.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
            requestQueue.add(request);
        }
    }

    @Override
    public void onRefresh() {
        lastId = "";
        lastOrder = 0;
        createGetItemsForCourseRequest(true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeReader();
            } else {
                showToast(R.string.storage_permission_denied);
            }
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath, final int currentIndex) {
        isPDFLoading = false;
        hideProgressDialog();
        progressBuffering.setVisibility(View.GONE);
        progressBuffering.setProgress(0);
        if (this.currentIndex == currentIndex && currentIndex < courseItems.size()){
            final CourseItem lastCourseItem = courseItems.get(currentIndex);
            // Marked loaded before the viewer finishes loading, so onStop and item clicks may read
            // its page.
            pdfLoadedMap.put(lastCourseItem.getCourseItemId(), true);
            pdfView.fromFile(new File(destinationPath)).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    if (course.isProgress()) {
                        // Stored progress is a one-based page number, so 1 is subtracted for
                        // jumpTo: a stored 5 opens page index 4.
                        long pos = lastCourseItem.getCurrentProgress() - 1;
                        pdfView.jumpTo((int) pos, true);
                    }
                }
            }).onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    if (course.isProgress()) {
                        Log.d(TAG, "Page Count " + pageCount);
                        // Page is zero-based: index 8 of 10 pages gives 90 percent, past the
                        // threshold.
                        double percent = ((double) (page + 1) / pageCount) * 100;
                        int percentage = (int) percent;
                        boolean completed = false;
                        if (percentage > BOOK_COMPLETED_PERCENTAGE)
                            completed = true;
                        // Sent only on the first crossing; once the watched result marks the item
                        // completed, later page changes send nothing.
                        if (!lastCourseItem.isCompleted() && completed) {
                            createSetCourseItemWatchedRequest(lastCourseItem.getCourseItemId(), page + 1, completed, percentage);
                        }
                    }
                }
            }).load();
        }
    }

    @Override
    public void onFailure(Exception e, int currentIndex) {
        isPDFLoading = false;
        hideProgressDialog();
        progressBuffering.setVisibility(View.GONE);
        progressBuffering.setProgress(0);
        Toast.makeText(this, R.string.failed_load_file, Toast.LENGTH_LONG).show();
        if (currentIndex < courseItems.size()) {
            CourseItem courseItem = courseItems.get(currentIndex);
            pdfLoadedMap.put(courseItem.getCourseItemId(), false);
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        hideProgressDialog();
        progressBuffering.setVisibility(View.VISIBLE);
        double percent = ((double) progress / total) * 100;
        int percentage = (int) percent;
        Log.d(TAG, "percent is " + percentage);
        progressBuffering.setProgress(percentage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_LAST_ID, lastId);
        outState.putLong(KEY_LAST_ORDER, lastOrder);
        outState.putInt(KEY_TOTAL_REM, totalItemRemaining);
        outState.putParcelableArrayList(KEY_COURSE_ITEMS, courseItems);
        outState.putBoolean(KEY_COURSE_ITEMS_LOADED, areCourseItemsLoaded);
        outState.putParcelable(KEY_COURSE, course);
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    /**
     * Requests accomplishment when the course is not yet accomplished and every item in
     * courseItems (the pages loaded so far) is completed; an empty list passes the loop unchanged.
     */
    private void setCourseAccomplished() {
        if (!course.isAccomplished()) {
            boolean isAccomplished = true;
            for (int i = 0; i < courseItems.size(); i++) {
                if (!courseItems.get(i).isCompleted()) {
                    isAccomplished = false;
                    break;
                }
            }
            if (isAccomplished) {
                createChangeCourseStatusRequest(SET_ACCOMPLISHED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(KEY_COURSE, course);
        setResult(RESULT_OK, data);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Opens the selected item: requires loaded items and a selection, then either downloads the
     * file or loads the copy already on disk.
     */
    private void initializeReader() {
        if (areCourseItemsLoaded && this.currentIndex != -1 && !courseItems.isEmpty()) {
            // On Marshmallow and newer it stops after asking for storage access;
            // onRequestPermissionsResult calls this again when granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!ZaytunaApplication.checkPermissionForExternalStorage(this)) {
                    ZaytunaApplication.requestPermissionForExternalStorage(this, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                    return;
                }
            }
            final CourseItem courseItem = courseItems.get(this.currentIndex);
            final String url = courseItem.getUrl();
            final String id = courseItem.getCourseItemId();
            // The file is named by the item id inside the app's external "zaytuna" directory; a
            // null result means the id is null or does not resolve under that directory.
            final File bookFile = resolveInBaseDir(getExternalFilesDir(ZAYTUNA), id);
            if (bookFile == null) {
                pdfLoadedMap.put(id, false);
                Toast.makeText(this, R.string.failed_load_file, Toast.LENGTH_LONG).show();
                return;
            }
            // Downloads only when the file is not there yet; the current index is passed along so
            // onSuccess can detect a changed selection.
            if (!ZaytunaApplication.isFileDownloaded(this, id, ZAYTUNA)) {
                if (isPDFLoading == false) {
                    isPDFLoading = true;
                    downloadFile = new DownloadFileUrlConnectionImpl(this, new Handler(), this);
                    downloadFile.download(url, bookFile.getAbsolutePath(), currentIndex);
                    showProgressDialog("");
                } else Toast.makeText(this, R.string.please_wait_downloading, Toast.LENGTH_LONG).show();
            } else {
                // Cached file: the same listeners as in onSuccess restore the saved page and
                // report completion.
                pdfLoadedMap.put(courseItem.getCourseItemId(), true);
                pdfView.fromFile(bookFile).onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        if (course.isProgress()) {
                            long pos = courseItem.getCurrentProgress() - 1;
                            pdfView.jumpTo((int) pos, true);
                        }
                    }
                }).onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        if (course.isProgress()) {
                            Log.d(TAG, "Page Count " + pageCount);
                            double percent = ((double) (page + 1) / pageCount) * 100;
                            int percentage = (int) percent;
                            boolean completed = false;
                            if (percentage > BOOK_COMPLETED_PERCENTAGE)
                                completed = true;
                            if (!courseItem.isCompleted() && completed) {
                                createSetCourseItemWatchedRequest(courseItem.getCourseItemId(), page + 1, completed, percentage);
                            }
                        }
                    }
                }).load();
            }
        }
    }

    /**
     * Returns the file for name inside baseDir only when its canonical path starts with the base
     * path plus a separator; a null name, a name resolving outside or to the base itself, or an
     * IOException gives null. A null baseDir is compared against the canonical form of the empty
     * path.
     */
    private static File resolveInBaseDir(File baseDir, String name) {
        if (name == null) return null;
        File file = new File(baseDir, name);
        try {
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.startsWith(basePath + File.separator)) return file;
        } catch (IOException e) {
            Log.d(TAG, "path error");
        }
        return null;
    }

    /**
     * Adapter over courseItems plus a details header at position 0 and a footer row at the end.
     */
    private class CourseItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_COURSE_DETAIL_ITEM) {
                View detailsView = inflater.inflate(R.layout.layout_book_details, parent, false);
                return new CourseItemDetailsHolder(detailsView);
            } else if (viewType == TYPE_COURSE_ITEMS_ITEM) {
                View playListItemView = inflater.inflate(R.layout.layout_book_item, parent, false);
                return new CourseItemViewHolder(playListItemView);
            } else {
                View lastRowView = inflater.inflate(R.layout.layout_recent_courses_last_row, parent, false);
                return new LastCourseItemRowViewHolder(lastRowView);
            }
        }

        @Override
        public int getItemCount() {
            // Two extra rows, so an empty course still has a header and footer and reports 2.
            return courseItems.size() + 2;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CourseItemViewHolder) {
                final CourseItemViewHolder itemHolder = (CourseItemViewHolder) holder;
                // Subtracting 1 for the header gives the index into courseItems.
                final int actualPos = holder.getAdapterPosition() - 1;
                final CourseItem courseItem = courseItems.get(actualPos);
                // Holders are recycled, so the placeholder and every visibility below are set on
                // each bind.
                itemHolder.ivCourseItemThumbnail.getHierarchy().setPlaceholderImage(R.drawable.bg_book_center1);
                String thumbnail = courseItem.getThumbnail();
                if (thumbnail != null && !thumbnail.isEmpty())
                    itemHolder.ivCourseItemThumbnail.setImageURI(Uri.parse(thumbnail));
                String title = courseItem.getTitle();
                if (title != null) {
                    title = title.trim();
                    itemHolder.tvCourseItemTitle.setText(title);
                } else itemHolder.tvCourseItemTitle.setText("");
                String desc = courseItem.getDescription();
                if (desc != null) {
                    desc = desc.trim();
                    itemHolder.tvCourseItemDesc.setText(desc);
                } else itemHolder.tvCourseItemDesc.setText("");

                // The selected row shows "now playing" and hides the progress bar, plus the
                // completed mark when the course is in progress.
                if (currentIndex != -1 && currentIndex == actualPos) {
                    itemHolder.viewWatched.setVisibility(View.INVISIBLE);
                    itemHolder.tvNowPlaying.setVisibility(View.VISIBLE);
                    itemHolder.layoutCourseItemProgress.setVisibility(View.INVISIBLE);
                    itemHolder.tvCompleted.setVisibility(View.INVISIBLE);
                    if (course.isProgress() && courseItem.isCompleted()) {
                        itemHolder.viewWatched.setVisibility(View.VISIBLE);
                        itemHolder.tvCompleted.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemHolder.tvNowPlaying.setVisibility(View.INVISIBLE);
                    itemHolder.viewWatched.setVisibility(View.INVISIBLE);
                    itemHolder.layoutCourseItemProgress.setVisibility(View.INVISIBLE);
                    itemHolder.tvCompleted.setVisibility(View.INVISIBLE);

                    // Other rows show watch state only for a course in progress: a progress bar
                    // for watched items and a mark for completed ones.
                    if (course.isProgress()) {
                        if (courseItem.isWatched()) {
                            itemHolder.viewWatched.setVisibility(View.VISIBLE);
                            itemHolder.layoutCourseItemProgress.setVisibility(View.VISIBLE);
                            // Widths are known only after layout; the listener removes itself on
                            // its first call. With a 300 px track and 45 percent the filled bar
                            // becomes 135 px.
                            itemHolder.layoutCourseItemProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    itemHolder.layoutCourseItemProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int width = itemHolder.viewTotalProgress.getMeasuredWidth();
                                    int height = itemHolder.viewActualProgress.getMeasuredHeight();
                                    double percent = (double) width / 100 * courseItem.getPercentage();
                                    int actualWidth = (int) percent;
                                    itemHolder.viewActualProgress.setLayoutParams(new FrameLayout.LayoutParams(actualWidth, height));
                                }
                            });
                        }
                        if (courseItem.isCompleted())
                            itemHolder.tvCompleted.setVisibility(View.VISIBLE);
                    }
                }
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without storage access on Marshmallow and newer the tap only asks for
                        // permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!ZaytunaApplication.checkPermissionForExternalStorage(ReadBookActivity.this)) {
                                ZaytunaApplication.requestPermissionForExternalStorage(ReadBookActivity.this, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                                return;
                            }
                        }
                        // Tapping the selected row retries only after a failed load (false) and
                        // when no download runs; absent or true does nothing.
                        if (currentIndex == actualPos) {
                            String courseItemId = courseItems.get(currentIndex).getCourseItemId();
                            Boolean success = pdfLoadedMap.get(courseItemId);
                            if (success != null && success == false) {
                                if (isPDFLoading == false) {
                                    initializeReader();
                                } else
                                    Toast.makeText(ReadBookActivity.this,
                                            R.string.please_wait_downloading, Toast.LENGTH_LONG).show();
                            }
                        } else if (currentIndex != -1) {
                            CourseItem courseItem = courseItems.get(currentIndex);
                            Boolean loaded = pdfLoadedMap.get(courseItem.getCourseItemId());
                            if (loaded != null && loaded) {
                                if (course.isProgress()) {
                                    long currentPage = pdfView.getCurrentPage() + 1;
                                    long pageCount = pdfView.getPageCount();
                                    Log.d(TAG, "Duration " + pageCount);
                                    double percent = ((double) currentPage / pageCount) * 100;
                                    int percentage = (int) percent;
                                    boolean completed = false;
                                    if (courseItem.isCompleted() || percentage > BOOK_COMPLETED_PERCENTAGE)
                                        completed = true;
                                    createSetCourseItemWatchedRequest(courseItem.getCourseItemId(), currentPage, completed, percentage);
                                }
                                currentIndex = actualPos;
                                initializeReader();
                                notifyDataSetChanged();
                            }
                            else {
                                CourseItem newCourseItem = courseItems.get(actualPos);
                                Boolean newLoaded = pdfLoadedMap.get(newCourseItem.getCourseItemId());
                                if (newLoaded != null && newLoaded) {
                                    currentIndex = actualPos;
                                    initializeReader();
                                    notifyDataSetChanged();
                                }
                                else if (isPDFLoading) {
                                    Toast.makeText(ReadBookActivity.this,
                                            R.string.please_wait_downloading, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    currentIndex = actualPos;
                                    initializeReader();
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            } else if (holder instanceof CourseItemDetailsHolder) {
                // Header row: author, registration date, status buttons and the collapsible panel.
                final CourseItemDetailsHolder detailsHolder = (CourseItemDetailsHolder) holder;
                String profileImage = course.getAuthorProfile();
                detailsHolder.tvCourseAuthorName.setText(course.getAuthorName());
                // Shows the selected item's title and description, or the course's own before any
                // selection.
                if (currentIndex != -1 && !courseItems.isEmpty()){
                    CourseItem courseItem = courseItems.get(currentIndex);
                    if (courseItem != null) {
                        String title = courseItem.getTitle();
                        if (title != null){
                            title = title.trim();
                            detailsHolder.tvCourseItemTitle.setText(title);
                        }
                        else detailsHolder.tvCourseItemTitle.setText("");
                        String desc = courseItem.getDescription();
                        if (desc != null){
                            desc = desc.trim();
                            detailsHolder.tvCourseItemDesc.setText(desc);
                        }
                        else detailsHolder.tvCourseItemDesc.setText("");
                    }
                }
                else {
                    detailsHolder.tvCourseItemTitle.setText(course.getSubject());
                    detailsHolder.tvCourseItemDesc.setText(course.getDescription());
                }
                long regDate = course.getRegDate();
                // A negative date leaves the text as the layout or recycled holder has it.
                if (regDate > -1) {
                    String relativeDate = DateUtils.getRelativeTimeSpanString(regDate).toString();
                    detailsHolder.tvCourseRegDate.setText(relativeDate);
                }
                detailsHolder.ivProfileImage.setImageURI(Uri.parse(profileImage));

                // The panel state is reapplied from isExpanded and the arrow then follows it
                // instantly with zero duration.
                if (isExpanded)
                    detailsHolder.expandableLayout.expand();
                else detailsHolder.expandableLayout.collapse();

                if (detailsHolder.expandableLayout.isExpanded()) {
                    detailsHolder.ivOptionsMenu.animate().rotation(180f).setDuration(0).start();
                } else {
                    detailsHolder.ivOptionsMenu.animate().rotation(0f).setDuration(0).start();
                }
                detailsHolder.ivOptionsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detailsHolder.expandableLayout.isExpanded()) {
                            detailsHolder.expandableLayout.collapse();
                            detailsHolder.ivOptionsMenu.animate().rotation(0f).setDuration(500).start();
                            isExpanded = false;
                        } else {
                            detailsHolder.expandableLayout.expand();
                            detailsHolder.ivOptionsMenu.animate().rotation(180f).setDuration(500).start();
                            isExpanded = true;
                        }
                    }
                });

                // Only one status action is shown: remove accomplishment wins over remove from
                // progress, which wins over add to progress.
                if (course.isAccomplished()) {
                    detailsHolder.layoutAddProgress.setVisibility(View.GONE);
                    detailsHolder.layoutRemoveProgress.setVisibility(View.GONE);
                    detailsHolder.layoutRemoveAccomplished.setVisibility(View.VISIBLE);
                } else if (course.isProgress()) {
                    detailsHolder.layoutAddProgress.setVisibility(View.GONE);
                    detailsHolder.layoutRemoveProgress.setVisibility(View.VISIBLE);
                    detailsHolder.layoutRemoveAccomplished.setVisibility(View.GONE);
                } else {
                    detailsHolder.layoutAddProgress.setVisibility(View.VISIBLE);
                    detailsHolder.layoutRemoveProgress.setVisibility(View.GONE);
                    detailsHolder.layoutRemoveAccomplished.setVisibility(View.GONE);
                }
            } else if (holder instanceof LastCourseItemRowViewHolder) {
                LastCourseItemRowViewHolder lastRowHolder = (LastCourseItemRowViewHolder) holder;
                // During a later-page load the footer shows its spinner; during the first load it
                // stays as is because the full-screen progress is used instead.
                if (isCourseItemsLoading) {
                    if (areCourseItemsLoaded) {
                        lastRowHolder.itemView.setVisibility(View.VISIBLE);
                        lastRowHolder.timelineProgress.setVisibility(View.VISIBLE);
                        lastRowHolder.tvStatusCourses.setVisibility(View.GONE);
                    }
                } else {
                    lastRowHolder.timelineProgress.setVisibility(View.GONE);
                    // A count of 2 means no items, so the footer is hidden.
                    if (getItemCount() == 2) {
                        lastRowHolder.itemView.setVisibility(View.GONE);
                    } else if (totalItemRemaining <= PER_PAGE) {
                        lastRowHolder.itemView.setVisibility(View.VISIBLE);
                        lastRowHolder.tvStatusCourses.setVisibility(View.VISIBLE);
                    } else {
                        lastRowHolder.itemView.setVisibility(View.GONE);
                        lastRowHolder.tvStatusCourses.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position == 0) type = TYPE_COURSE_DETAIL_ITEM;
            else if (courseItems.size() + 1 == position) type = TYPE_LAST_ITEM;
            else type = TYPE_COURSE_ITEMS_ITEM;
            return type;
        }

        public void notifyLastItemChanged() {
            // The footer is always the last position.
            notifyItemChanged(getItemCount() - 1);
        }

        public void notifyFirstItemChanged() {
            notifyItemChanged(0);
        }
    }

    /**
     * Header holder; its three status layouts route clicks to onClick by view id.
     */
    private class CourseItemDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ExpandableRelativeLayout expandableLayout;
        private View ivOptionsMenu;
        private SimpleDraweeView ivProfileImage;
        private TextView tvCourseItemTitle, tvCourseItemDesc;
        private TextView tvCourseAuthorName, tvCourseRegDate;
        View layoutAddProgress, layoutRemoveProgress, layoutRemoveAccomplished;

        public CourseItemDetailsHolder(View itemView) {
            super(itemView);
            tvCourseAuthorName = (TextView) itemView.findViewById(R.id.tvCourseAuthorName);
            tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
            tvCourseItemTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            ivProfileImage = (SimpleDraweeView) itemView.findViewById(R.id.ivProfileImage);
            expandableLayout = (ExpandableRelativeLayout) itemView.findViewById(R.id.expandableLayout);
            ivOptionsMenu = itemView.findViewById(R.id.ivOptionsMenu);
            tvCourseItemDesc = (TextView) itemView.findViewById(R.id.tvVideoDesc);

            layoutRemoveAccomplished = itemView.findViewById(R.id.layoutRemoveAccomplished);
            layoutRemoveProgress = itemView.findViewById(R.id.layoutRemoveProgress);
            layoutAddProgress = itemView.findViewById(R.id.layoutAddProgress);

            layoutRemoveProgress.setOnClickListener(this);
            layoutAddProgress.setOnClickListener(this);
            layoutRemoveAccomplished.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutAddProgress:
                    createChangeCourseStatusRequest(ADD_TO_PROGRESS);
                    break;
                case R.id.layoutRemoveProgress:
                    // Removing progress resets all reading state, so it asks for confirmation
                    // first.
                    new AlertDialog.Builder(ReadBookActivity.this).setMessage(R.string.confirm_remove_progress)
                            .setTitle(R.string.remove_from_progress)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    createChangeCourseStatusRequest(REMOVE_FROM_PROGRESS);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();

                    break;
                case R.id.layoutRemoveAccomplished:
                    createChangeCourseStatusRequest(REMOVE_ACCOMPLISHED);
                    break;


            }
        }
    }

    /**
     * Footer holder with a spinner for page loads and a status text for the end of the list.
     */
    private class LastCourseItemRowViewHolder extends RecyclerView.ViewHolder {
        ProgressBar timelineProgress;
        TextView tvStatusCourses;

        public LastCourseItemRowViewHolder(View itemView) {
            super(itemView);
            tvStatusCourses = (TextView) itemView.findViewById(R.id.tvStatusCourses);
            timelineProgress = (ProgressBar) itemView.findViewById(R.id.progress_timeline);
        }
    }

    /**
     * Item row holder; the progress track and its filled bar are sized in onBindViewHolder.
     */
    private class CourseItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivCourseItemThumbnail;
        TextView tvCourseItemTitle, tvCourseItemDesc, tvNowPlaying;
        View viewWatched;
        TextView tvCompleted;
        private View layoutCourseItemProgress, viewTotalProgress, viewActualProgress;

        public CourseItemViewHolder(View itemView) {
            super(itemView);
            ivCourseItemThumbnail = (SimpleDraweeView) itemView.findViewById(R.id.ivVideoThumbnail);
            tvCourseItemTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvCourseItemDesc = (TextView) itemView.findViewById(R.id.tvVideoDesc);
            tvNowPlaying = (TextView) itemView.findViewById(R.id.tvNowPlaying);
            viewWatched = itemView.findViewById(R.id.viewWatched);

            layoutCourseItemProgress = itemView.findViewById(R.id.layoutVideoProgress);
            viewTotalProgress = itemView.findViewById(R.id.viewTotalProgress);
            viewActualProgress = itemView.findViewById(R.id.viewActualProgress);
            tvCompleted = (TextView) itemView.findViewById(R.id.tvCompleted);
        }
    }

    /**
     * Requests the next page near the bottom: with 32 adapter rows and row 22 as last visible, 32
     * <= 22 + 10 triggers the load.
     */
    private class CourseItemsScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isCourseItemsLoading) {
                int lastVisibleItem = courseItemsLinearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = courseItemsLinearLayoutManager.getItemCount();
                // Only while the last response reported more than a page remaining.
                if (totalItemRemaining > PER_PAGE) {
                    if ((totalItemCount <= (lastVisibleItem + THRESHOLD))) {
                        createGetItemsForCourseRequest(false);
                    }
                }
            }
        }
    }

    private void showToast(int msgResId) {
        showToast(getString(msgResId));
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the last-read item and page (sent in currentMilliSec) to the server; not guarded by
     * any flag, and errors are ignored. On success it broadcasts UPDATE_CURRENT_MILLIS_VIEW, which
     * neither receiver here listens for.
     */
    private void createUpdateCurrentCourseItem(final String courseItemId, final long currentProgress) {
        Map<String, String> params = new HashMap<>();
        params.put("lastVideoId", courseItemId);
        params.put("currentMilliSec", String.valueOf(currentProgress));
        params.put("userId", String.valueOf(sessionManager.getUserId()));
        params.put("courseId", String.valueOf(course.getCourseId()));
        StringRequest request = Requester.createPOSTStringRequest(ServerConnections.URL_EDIT_PROGRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (Parser.isValid(jsonResponse, "success") && jsonResponse.getBoolean("success")) {
                                Intent intent = new Intent(Constants.UPDATE_CURRENT_MILLIS_VIEW);
                                intent.putExtra("course", course);
                                intent.putExtra("currentMilliSec", currentProgress);
                                intent.putExtra("lastVideoId", courseItemId);
                                myApp.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params);
        requestQueue.add(request);
    }

    private int findCourseItemById(String courseItemId) {
        // Linear scan returning the first index whose id equals the given one, or -1.
        for (int i = 0; i < courseItems.size(); i++) {
            String id = courseItems.get(i).getCourseItemId();
            if (id.equals(courseItemId)) {
                Log.d(TAG, "index is " + i);
                return i;
            }
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        getWindow().setEnterTransition(buildEnterTransition());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Transition buildEnterTransition() {
        Explode enterTransition = new Explode();
        enterTransition.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        return enterTransition;
    }

    /**
     * Reports a book's page (in the millisecond parameter), completion and percentage; dropped
     * while a status or watched request is pending.
     */
    private void createSetCourseItemWatchedRequest(final String courseItemId, final long currentProgress, final boolean completed, final int percentage) {
        if (!isWaitingForCourseStatus) {
            isWaitingForCourseStatus = true;
            // Start broadcast without extras; the receiver ignores it because the flag is set.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_WATCHED_VIDEO));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("courseId", String.valueOf(course.getCourseId()));
            params.put("videoId", courseItemId);
            params.put("millisecond", String.valueOf(currentProgress));
            params.put("completed", String.valueOf(completed));
            params.put("percentage", String.valueOf(percentage));
            StringRequest request = Requester.createPOSTStringRequest(ServerConnections.URL_SET_WATCH,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, response);
                                JSONObject jsonResponse = new JSONObject(response);
                                isWaitingForCourseStatus = false;
                                boolean success = false;
                                if (Parser.isValid(jsonResponse, "success"))
                                    success = jsonResponse.getBoolean("success");
                                Intent intent = new Intent(Constants.UPDATE_WATCHED_VIDEO);
                                intent.putExtra("success", success);
                                // Only a successful result carries the arguments, which the
                                // receiver copies into the matching item.
                                if (success) {
                                    intent.putExtra("videoId", courseItemId);
                                    intent.putExtra("millisecond", currentProgress);
                                    intent.putExtra("percentage", percentage);
                                    intent.putExtra("completed", completed);
                                }

                                myApp.sendBroadcast(intent);
                            } catch (JSONException e) {
                                Log.d(TAG, "json error");
                                // Parse errors and network errors both clear the flag and
                                // broadcast a failure without extras.
                                isWaitingForCourseStatus = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_WATCHED_VIDEO));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isWaitingForCourseStatus = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_WATCHED_VIDEO));
                }
            }, params);
            requestQueue.add(request);
        }
    }
}
