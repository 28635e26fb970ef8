/*
 * Shows one course's header and a paged list of its lessons, and lets the user change the course's
 * progress state on the server. Lesson pages come from Volley POST requests keyed by the order of
 * the last lesson received. Each request sets shared flags (isCourseItemsLoading,
 * areCourseItemsLoaded, isWaitingForCourseStatus) and then sends an app-wide broadcast, and the
 * two receivers registered between onStart and onStop read those flags to update the empty-state
 * views, the list adapter and a progress dialog. Scrolling and swipe-to-refresh start page loads,
 * while the status buttons start status requests whose success updates the Course and the visible
 * buttons. The course, loaded lessons and paging cursor survive recreation through the saved
 * state, and the updated Course is handed back as the activity result.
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
import af.hamzayusuf.app.utils.Constants;
import af.hamzayusuf.app.utils.SessionManager;
import af.hamzayusuf.app.view.WrapContentLinearLayoutManager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.transition.Explode;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own swipe-refresh listener and as the click listener for the three status buttons
 * in the header; the list rows are built by the inner adapter, with one trailing status row after
 * the lessons.
 */
public class CourseDetailsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private static final String TAG = "CourseDetailsActivity";

    /**
     * Number of lessons asked for per request, sent as recordsPerPage, and also the cutoff
     * compared with the server's remaining count to decide whether another page is worth
     * requesting.
     */
    private static final int PER_PAGE = 30;
    /**
     * How close to the end of the list, in rows, the last visible row may come before the next
     * page is requested.
     */
    private static final int THRESHOLD = 10;

    /**
     * Bundle keys for saved state; KEY_COURSE is also the intent extra key used to receive the
     * course, to pass it to the player activities and to return it to the caller.
     */
    private static final String KEY_COURSE = "course";
    private static final String KEY_LAST_ID = "last_id";
    private static final String KEY_LAST_ORDER = "last_order";
    private static final String KEY_COURSE_ITEMS = "course_items";
    private static final String KEY_COURSE_ITEMS_LOADED = "are_course_items_loaded";
    private static final String KEY_TOTAL_REM = "total_remaining";
    private static final String KEY_IS_EXPANDED = "is_expanded";

    private static final int TYPE_COURSE_DETAIL_ITEM = 0;
    /**
     * View types returned by getItemViewType: one per lesson row, and one for the single trailing
     * status row.
     */
    private static final int TYPE_COURSE_ITEMS_ITEM = 1;
    private static final int TYPE_LAST_ITEM = 2;

    /**
     * Status request kinds; each selects the endpoint and parameters in
     * createChangeCourseStatusRequest and comes back in the broadcast's requestType extra so the
     * receiver knows which change to apply.
     */
    private static final int ADD_TO_PROGRESS = 1;
    private static final int REMOVE_FROM_PROGRESS = 2;
    private static final int SET_ACCOMPLISHED = 3;
    private static final int REMOVE_ACCOMPLISHED = 4;

    private RecyclerView rvCourseItems;

    /**
     * True while a course status request is in flight; it blocks a second status request and makes
     * the status receiver and onStart show the progress dialog.
     */
    private boolean isWaitingForCourseStatus;

    private CourseItemsAdapter courseItemsAdapter;
    private LinearLayoutManager courseItemsLinearLayoutManager;
    
    /**
     * Lessons received so far, in server order; appended on each page and replaced on refresh, and
     * adapter positions 0 to size-1 map directly onto it.
     */
    private ArrayList<CourseItem> courseItems = new ArrayList<>();
    
    /**
     * Id of the last received lesson, saved and restored with the instance state.
     */
    private String lastId = "";
    /**
     * Order value of the last received lesson, sent as the order parameter so the server continues
     * after it; 0 starts from the beginning, as onRefresh sets it.
     */
    private long lastOrder = 0L;
    /**
     * Value of the response's remaining field; compared with PER_PAGE by the scroll listener and
     * by the status row binding.
     */
    private int totalItemRemaining;
    
    private Course course;

    private RequestQueue requestQueue;
    ZaytunaApplication myApp;
    
    private SwipeRefreshLayout refreshCourseDetails;
    
    /**
     * Full-screen panel shown over the list: a spinner before the first page, a not-connected
     * failure panel, or an empty-course panel.
     */
    private View noItemLayout;
    private TextView noItemTextViewFailed;
    private View noItemLinearLayoutFailed;
    private View noItemLinearLayoutExists;
    private ImageView refreshImageView;
    private ProgressBar progressBar;

    /**
     * Is a course items request in progress
     */
    boolean isCourseItemsLoading;
    /**
     * Have the course items been loaded from the server
     */
    boolean areCourseItemsLoaded;

    private TextView tvNoItemExists;
    private ImageView ivNoItemExists;

    private TextView tvCourseLessonNumbers;
    private SimpleDraweeView ivCourseThumbnail;
    private TextView tvCourseTitle;
    private TextView tvCourseAuthorName;
    private TextView tvCourseRegDate;
    private SimpleDraweeView ivProfileImage;
    private ExpandableRelativeLayout expandableLayout;
    /**
     * Whether the description panel is open; restored in onCreate and toggled by the arrow.
     */
    private boolean isExpanded;
    private View ivOptionsMenu;
    private TextView tvCourseDesc;

    /**
     * Header status buttons; changeCourseViewStatus chooses which are visible from the course
     * flags.
     */
    View layoutAddProgress;
    View layoutRemoveProgress;
    View layoutRemoveAccomplished;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private View mLayoutContent;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window transitions exist only from API 21, so the Explode enter transition is set only
        // there, and before the content view is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }
        setContentView(R.layout.activity_course_details);

        mLayoutContent = findViewById(R.id.layoutContent);

        requestQueue = VolleySingleton.getInstance().getRequestQueue();

        myApp = ZaytunaApplication.getMyApp();

        sessionManager = SessionManager.getInstance(this);

        refreshCourseDetails = (SwipeRefreshLayout)findViewById(R.id.refreshCourseDetails);
        refreshCourseDetails.setOnRefreshListener(this);

        progressBar = (ProgressBar)findViewById(R.id.progressItems);
        noItemLayout = findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);
        refreshImageView = (ImageView)findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView)findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView)findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView)findViewById(R.id.ivNoItemExists);

        tvCourseLessonNumbers = (TextView) findViewById(R.id.tvCourseLessonNumbers);
        ivCourseThumbnail = (SimpleDraweeView) findViewById(R.id.ivCourseThumbnail);
        tvCourseAuthorName = (TextView) findViewById(R.id.tvCourseAuthorName);
        tvCourseRegDate = (TextView) findViewById(R.id.tvCourseRegDate);
        tvCourseTitle = (TextView) findViewById(R.id.tvCourseTitle);
        ivProfileImage = (SimpleDraweeView) findViewById(R.id.ivProfileImage);
        expandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout);
        ivOptionsMenu = findViewById(R.id.ivOptionsMenu);
        tvCourseDesc = (TextView) findViewById(R.id.tvCourseDesc);

        layoutRemoveAccomplished = findViewById(R.id.layoutRemoveAccomplished);
        layoutRemoveProgress = findViewById(R.id.layoutRemoveProgress);
        layoutAddProgress = findViewById(R.id.layoutAddProgress);

        // All three buttons go through onClick to createChangeCourseStatusRequest.
        layoutRemoveAccomplished.setOnClickListener(this);
        layoutRemoveProgress.setOnClickListener(this);
        layoutAddProgress.setOnClickListener(this);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvCourseItems = (RecyclerView) findViewById(R.id.rvVideos);
        courseItemsAdapter = new CourseItemsAdapter();
        courseItemsLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        rvCourseItems.setLayoutManager(courseItemsLinearLayoutManager);
        rvCourseItems.setAdapter(courseItemsAdapter);
        rvCourseItems.addOnScrollListener(new CourseItemsScrollListener());

        // After recreation the list, cursor, course and expand state come from the bundle, so
        // onStart skips the first fetch when areCourseItemsLoaded was saved as true; the loading
        // and waiting flags are not saved and start false.
        if (savedInstanceState != null) {
            courseItems = savedInstanceState.getParcelableArrayList(KEY_COURSE_ITEMS);
            totalItemRemaining = savedInstanceState.getInt(KEY_TOTAL_REM);
            lastOrder = savedInstanceState.getLong(KEY_LAST_ORDER);
            lastId = savedInstanceState.getString(KEY_LAST_ID);
            areCourseItemsLoaded = savedInstanceState.getBoolean(KEY_COURSE_ITEMS_LOADED);
            course = savedInstanceState.getParcelable(KEY_COURSE);
            isExpanded = savedInstanceState.getBoolean(KEY_IS_EXPANDED);

        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // A fresh start takes the course from the launching intent; the list starts empty
                // and is fetched in onStart.
                this.course = intent.getParcelableExtra(KEY_COURSE);
            }
        }
        // The header, the arrow and the status buttons are set up only when a course is present.
        Course course = this.course;
        if (course != null) {
            String thumbnail = course.getThumbnail();
            int courseItemCount = course.getCourseItemCount();
            collapsingToolbarLayout.setTitle(course.getSubject());
            // The expanded title gets a transparent colour, so the subject shows in the toolbar
            // only once it collapses; the header shows it in tvCourseTitle meanwhile.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

            // A count of -1 means unknown, and the label then keeps the text from the layout.
            if (courseItemCount != -1) {
                tvCourseLessonNumbers.setText(getString(R.string.course_count_text, String.valueOf(courseItemCount)));
            }
            ivCourseThumbnail.setImageURI(Uri.parse(thumbnail));
            String authorProfile = course.getAuthorProfile();
            tvCourseAuthorName.setText(course.getAuthorName());
            tvCourseTitle.setText(course.getSubject());
            tvCourseDesc.setText(course.getDescription());
            long regDate = course.getRegDate();
            // Negative registration dates count as unknown; otherwise the millisecond timestamp
            // becomes relative text measured against the current time.
            if (regDate > -1L) {
                String regDateText = DateUtils.getRelativeTimeSpanString(regDate).toString();
                tvCourseRegDate.setText(regDateText);
            }
            ivProfileImage.setImageURI(Uri.parse(authorProfile));

            // Restores the saved expand state, then turns the arrow to match with zero duration so
            // no animation plays during setup.
            if (isExpanded) {
                expandableLayout.expand();
            } else {
                expandableLayout.collapse();
            }
            if (expandableLayout.isExpanded()) {
                ivOptionsMenu.animate().rotation(180).setDuration(0).start();

            } else {
                ivOptionsMenu.animate().rotation(0).setDuration(0).start();
            }
            ivOptionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the description and keeps isExpanded in step so onSaveInstanceState
                    // records what is on screen.
                    if (expandableLayout.isExpanded()) {
                        expandableLayout.collapse();
                        ivOptionsMenu.animate().rotation(0).setDuration(500).start();
                        isExpanded = false;
                    } else {
                        expandableLayout.expand();
                        ivOptionsMenu.animate().rotation(180).setDuration(500).start();
                        isExpanded = true;
                    }
                }
            });

            // Sets the initial status buttons from the course flags.
            changeCourseViewStatus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are active only between onStart and onStop, so broadcasts sent while stopped
        // are not seen; the two checks below rebuild the pending state instead.
        registerReceiver(courseItemsReceiver, new IntentFilter(Constants.UPDATE_COURSE_ITEMS_VIEW));
        registerReceiver(courseStatusChangeReceiver, new IntentFilter(Constants.UPDATE_COURSE_STATUS));
        // A status request still in flight from before the stop gets its dialog back.
        if (isWaitingForCourseStatus) {
            showProgressDialog("");
        }
        // Fetches the first page whenever nothing has loaded yet, including after a failed first
        // attempt when the screen comes back to the foreground.
        if (!areCourseItemsLoaded) {
            createGetItemsForCourseRequest(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog belongs to this window, so it is dismissed and dropped here;
        // showProgressDialog builds a new one next time.
        hideProgressDialog();
        progressDialog = null;
        unregisterReceiver(courseItemsReceiver);
        unregisterReceiver(courseStatusChangeReceiver);
    }

    /**
     * Creates and shows a new dialog only when none is showing, so repeated calls from the status
     * receiver and onStart do not stack dialogs.
     */
    private void showProgressDialog(final String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the page after lastOrder, or the first page again when called from refresh; calls made
     * while a load is running are dropped. The loading flag is set and a plain broadcast sent
     * first, so the receiver shows the full-screen spinner before any page exists or the spinner
     * in the status row afterwards.
     */
    private void createGetItemsForCourseRequest(final boolean fromRefreshView) {
        if (!isCourseItemsLoading) {
            isCourseItemsLoading = true;
            myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));

            // Every value goes into the POST form as a string; the course id is read from course,
            // which must be non-null here.
            Map<String, String> postParams = new HashMap<>();
            postParams.put("userId", String.valueOf(sessionManager.getUserId()));
            postParams.put("recordsPerPage", String.valueOf(PER_PAGE));
            postParams.put("order", String.valueOf(lastOrder));
            postParams.put("courseId", String.valueOf(course.getCourseId()));
            StringRequest stringRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_COURSE_VIDEOS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);

                            try {
                                JSONObject jsonResponse = new JSONObject(response);

                                ArrayList<CourseItem> list = Parser.parseAllCourseItems(jsonResponse);

                                int size = list.size();
                                // The cursor moves only when the page is non-empty; for a page
                                // whose last lesson has order 30, the next request sends order 30,
                                // while an empty page leaves lastOrder unchanged.
                                if (size > 0) {
                                    CourseItem courseItem = list.get(size - 1);
                                    lastId = courseItem.getCourseItemId();
                                    lastOrder = courseItem.getOrder();
                                }

                                // On refresh the old list is cleared only now, after a successful
                                // parse, so the previous lessons stay visible until new ones
                                // arrive.
                                if (fromRefreshView){
                                    courseItems.clear();
                                }
                                courseItems.addAll(list);

                                totalItemRemaining = jsonResponse.getInt("remaining");

                                // The flags are updated before the broadcast because the receiver
                                // chooses what to show from these fields; the extras carry only
                                // the page size, the refresh marker and success.
                                isCourseItemsLoading = false;
                                areCourseItemsLoaded = true;


                                Intent intent = new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW);
                                intent.putExtra("newCourseItemsCount", size);
                                intent.putExtra("fromRefreshView", fromRefreshView);
                                intent.putExtra("success", true);

                                myApp.sendBroadcast(intent);
                            } catch (JSONException e) {
                                // A parse failure broadcasts with no success extra, which the
                                // receiver reads as false; if no page was ever loaded it then
                                // shows the failure panel.
                                Log.d(TAG, "json error");
                                isCourseItemsLoading = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // A network error takes the same path as a parse failure.
                    isCourseItemsLoading = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
                }
            }, postParams);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Sends one status change for the course. The request type selects the endpoint; an unknown
     * type leaves link empty and nothing is sent, and so does any call while another status
     * request is waiting. The response becomes an UPDATE_COURSE_STATUS broadcast carrying success
     * and requestType, which courseStatusChangeReceiver applies to the Course.
     */
    private void createChangeCourseStatusRequest(final int requestType) {

        String link = "";
        switch (requestType) {
            case ADD_TO_PROGRESS:
                link = ServerConnections.URL_ADD_TO_PROGRESS;
                break;
            case REMOVE_ACCOMPLISHED:
            case SET_ACCOMPLISHED:
                link = ServerConnections.URL_SET_ACCOMPLISHED;
                break;
            case REMOVE_FROM_PROGRESS:
                link = ServerConnections.URL_DELETE_FROM_PROGRESS;
                break;
        }
        if (!link.equals("") && !isWaitingForCourseStatus) {
            isWaitingForCourseStatus = true;
            // This first broadcast, sent with the waiting flag set, makes the receiver show the
            // progress dialog.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("courseId", String.valueOf(course.getCourseId()));

            // Set and remove accomplished share one endpoint and differ only in the accomplished
            // value, 1 or 0; adding to progress sends a small JSON object as courseDetails, and
            // removing from progress sends only the two ids.
            if (requestType == SET_ACCOMPLISHED) {
                params.put("accomplished", String.valueOf(1));
            } else if (requestType == REMOVE_ACCOMPLISHED) {
                params.put("accomplished", String.valueOf(0));
            } else if (requestType == ADD_TO_PROGRESS) {
                JSONObject jsonObject;
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("progress", "1");

                    params.put("courseDetails", jsonObject.toString());
                } catch (JSONException e) {
                    // If building that JSON fails the waiting flag is cleared again and no request
                    // is sent.
                    isWaitingForCourseStatus = false;
                    e.printStackTrace();
                    return;
                }
            }

            StringRequest stringRequest = Requester.createPOSTStringRequest(link,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                Log.d(TAG, response);
                                JSONObject jsonResponse = new JSONObject(response);
                                // The flag is cleared before the broadcast so the receiver takes
                                // its result branch instead of showing the dialog again.
                                isWaitingForCourseStatus = false;

                                boolean success;
                                // When Parser.isValid rejects the success field the result counts
                                // as a failure.
                                if (Parser.isValid(jsonResponse, "success")) {
                                    success = jsonResponse.getBoolean("success");
                                } else
                                    success = false;

                                Intent intent = new Intent(Constants.UPDATE_COURSE_STATUS);
                                intent.putExtra("success", success);
                                intent.putExtra("requestType", requestType);

                                myApp.sendBroadcast(intent);

                            } catch (JSONException e) {
                                Log.d(TAG, "json error");
                                isWaitingForCourseStatus = false;
                                // A malformed response broadcasts with no extras, so the receiver
                                // hides the dialog and, reading success as false, changes nothing.
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {

                    // A network error ends the same way as a malformed response.
                    isWaitingForCourseStatus = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
                }
            }, params);

            requestQueue.add(stringRequest);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, so the course is returned as the result here
        // too.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next page during scrolling once the last visible row is within THRESHOLD of the
     * end and the server reported more than PER_PAGE remaining. Example: 30 lessons plus the
     * status row give an item count of 31; when row 21 becomes the last visible one, 31 <= 21 + 10
     * and the load starts. The loading check here and in createGetItemsForCourseRequest keep one
     * page load at a time.
     */
    private class CourseItemsScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            if (!isCourseItemsLoading) {
                int lastVisibleItemPos = courseItemsLinearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = courseItemsLinearLayoutManager.getItemCount();
                if (totalItemRemaining > PER_PAGE) {
                    if (totalItemCount <= (lastVisibleItemPos + THRESHOLD)) {
                        createGetItemsForCourseRequest(false);
                    }
                }
            }
        }
    }

    /**
     * Handles each UPDATE_COURSE_ITEMS_VIEW broadcast, both the start-of-load one and the result
     * one, by reading the shared flags. While loading it shows the full-screen spinner before the
     * first page, or the status row's spinner afterwards. Once loading ends it stops the swipe
     * indicator, tells the adapter about new rows, and chooses between the list, the empty-course
     * panel and the failure panel.
     */
    private BroadcastReceiver courseItemsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
                if (refreshCourseDetails.isRefreshing()) {
                    refreshCourseDetails.setRefreshing(false);
                }
                if (areCourseItemsLoaded) {
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success) {
                        int newCourseItemsCount = intent.getIntExtra("newCourseItemsCount", 0);
                        boolean fromRefreshView = intent.getBooleanExtra("fromRefreshView", false);
                        // New rows start right after the earlier lessons. Example: 30 lessons,
                        // then 30 more arrive, so the count is 61 and position is 61 - 1 - 30 =
                        // 30, the first new index.
                        int position = courseItemsAdapter.getItemCount() - 1 - newCourseItemsCount;
                        // on the first page the status row is the only row, and an insert before it would keep it in view
                        if (fromRefreshView || position == 0) {
                            courseItemsAdapter.notifyDataSetChanged();
                        } else {
                            courseItemsAdapter.notifyItemRangeInserted(position, newCourseItemsCount);
                        }
                    }
                    // An empty list after a successful load means the course has no lessons; an
                    // empty list without success means the request failed, so the failure panel is
                    // shown.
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
                    }
                } else {
                    // No page has ever loaded and loading has ended, so the first load failed.
                    noItemLayout.setVisibility(View.VISIBLE);
                    refreshImageView.setImageResource(R.drawable.ic_not_connected);
                    noItemTextViewFailed.setText(R.string.there_is_a_problem);
                    progressBar.setVisibility(View.GONE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                }
                // The status row is rebound after each finished load so it can drop its spinner
                // and show or hide the end text.
                courseItemsAdapter.notifyLastItemChanged();
            }
        }
    };


    /**
     * Handles UPDATE_COURSE_STATUS broadcasts: while the waiting flag is set it shows the dialog,
     * otherwise it hides it and, on success, applies the change named by requestType to the local
     * Course and refreshes the status buttons. A failure leaves the Course unchanged.
     */
    private BroadcastReceiver courseStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isWaitingForCourseStatus){
                showProgressDialog("");
            } else {
                hideProgressDialog();
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    int requestType = intent.getIntExtra("requestType", 0);
                    switch (requestType) {
                        case ADD_TO_PROGRESS:
                            // Starting the course opens it at once, in the book reader for type 3
                            // courses and in the video player otherwise, and closes this screen.
                            course.setProgress(true);

                            Class playVideoClass = PlayVideoActivity.class;
                            //book
                            if (course.getType() == 3) {
                                playVideoClass = ReadBookActivity.class;
                            }
                            Intent playIntent = new Intent(CourseDetailsActivity.this, playVideoClass);
                            playIntent.putExtra(KEY_COURSE, course);
                            startActivity(playIntent);
                            finish();
                            break;
                        case REMOVE_FROM_PROGRESS:
                            // Leaving progress resets every progress field, using an empty id and
                            // -1 as the reset values.
                            course.setProgress(false);
                            course.setAccomplished(false);
                            course.setLastCourseItemId("");
                            course.setLastProgress(-1L);
                            break;
                        case SET_ACCOMPLISHED:
                            course.setAccomplished(true);
                            break;
                        case REMOVE_ACCOMPLISHED:
                            course.setAccomplished(false);
                            break;
                    }

                    changeCourseViewStatus();
                }
            }
        }
    };


    /**
     * Resets the cursor and reloads the first page; the list is replaced only when the response
     * arrives. If a load is already running the call is dropped and the swipe indicator stays
     * until that load finishes.
     */
    @Override
    public void onRefresh() {
        lastId = "";
        lastOrder = 0L;
        createGetItemsForCourseRequest(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutAddProgress:
                createChangeCourseStatusRequest(ADD_TO_PROGRESS);
                break;
            case R.id.layoutRemoveProgress:
                createChangeCourseStatusRequest(REMOVE_FROM_PROGRESS);
                break;
            case R.id.layoutRemoveAccomplished:
                createChangeCourseStatusRequest(REMOVE_ACCOMPLISHED);
                break;
        }
    }


    /**
     * Holder for the trailing row, which shows either a loading spinner or the end-of-list text.
     */
    private class LastItemRowViewHolder extends RecyclerView.ViewHolder {
        ProgressBar timelineProgress;
        TextView tvStatusCourses;
        public LastItemRowViewHolder(View itemView) {
            super(itemView);
            this.tvStatusCourses = (TextView) itemView.findViewById(R.id.tvStatusCourses);
            this.timelineProgress = (ProgressBar) itemView.findViewById(R.id.progress_timeline);
        }
    }

    /**
     * Holder for one lesson row; its one click listener is re-pointed on every bind, so a recycled
     * row opens the lesson it currently shows.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseItemDesc;
        TextView tvCourseItemTitle;
        SimpleDraweeView ivCourseItemThumbnail;
        MyClickListener clickListener;
        TextView tvNowPlaying;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivCourseItemThumbnail = (SimpleDraweeView) itemView.findViewById(R.id.ivVideoThumbnail);
            tvCourseItemTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvCourseItemDesc = (TextView) itemView.findViewById(R.id.tvVideoDesc);
            tvNowPlaying = (TextView) itemView.findViewById(R.id.tvNowPlaying);
            clickListener = new MyClickListener();

        }


        /**
         * Opens the video player, or the book reader for type 3 courses, at currentIndex, the
         * adapter position of the tapped lesson, and closes this screen.
         */
        public class MyClickListener implements View.OnClickListener {
            Course course;
            int currentIndex;
            @Override
            public void onClick(View v) {
                if (course != null){

                    Class playVideoClass = PlayVideoActivity.class;
                    //book
                    if (course.getType() == 3) {
                        playVideoClass = ReadBookActivity.class;
                    }

                    //play this course
                    Intent intent = new Intent(CourseDetailsActivity.this,
                            playVideoClass);
                    intent.putExtra(KEY_COURSE, course);
                    intent.putExtra("currentIndex", currentIndex);
                    startActivity(intent);
                    finish();
                }
            }

            public void setCourseAndCurrentIndex(final Course course, final int adapterPosition) {
                this.course = course;
                this.currentIndex = adapterPosition;
            }
        }
    }

    private class CourseDetailsHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        private TextView tvCourseAuthorName;
        private TextView tvCourseRegDate;
        private TextView tvCourseTitle;
        private SimpleDraweeView ivProfileImage;
        private ExpandableRelativeLayout expandableLayout;
        private View ivOptionsMenu;
        private TextView tvCourseDesc;

        View layoutAddProgress;
        View layoutRemoveProgress;
        View layoutRemoveAccomplished;

        public CourseDetailsHolder(View itemView) {
            super(itemView);

            tvCourseAuthorName = (TextView) itemView.findViewById(R.id.tvCourseAuthorName);
            tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            ivProfileImage = (SimpleDraweeView) itemView.findViewById(R.id.ivProfileImage);
            expandableLayout = (ExpandableRelativeLayout) itemView.findViewById(R.id.expandableLayout);
            ivOptionsMenu = itemView.findViewById(R.id.ivOptionsMenu);
            tvCourseDesc = (TextView) itemView.findViewById(R.id.tvCourseDesc);

            layoutRemoveAccomplished = itemView.findViewById(R.id.layoutRemoveAccomplished);
            layoutRemoveProgress = itemView.findViewById(R.id.layoutRemoveProgress);
            layoutAddProgress = itemView.findViewById(R.id.layoutAddProgress);

            layoutRemoveAccomplished.setOnClickListener(this);
            layoutRemoveProgress.setOnClickListener(this);
            layoutAddProgress.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layoutAddProgress:
                    createChangeCourseStatusRequest(ADD_TO_PROGRESS);
                    break;
                case R.id.layoutRemoveProgress:
                    createChangeCourseStatusRequest(REMOVE_FROM_PROGRESS);
                    break;
                case R.id.layoutRemoveAccomplished:
                    createChangeCourseStatusRequest(REMOVE_ACCOMPLISHED);
                    break;
            }
        }

    }

    /**
     * Shows the buttons that fit the course state: a course not started shows add, one in progress
     * shows remove-from-progress, and for an accomplished course add and remove-from-progress are
     * hidden while remove-accomplished is left as it was.
     */
    private void changeCourseViewStatus() {

        if (course.isAccomplished()) {
            layoutAddProgress.setVisibility(View.GONE);
            layoutRemoveProgress.setVisibility(View.GONE);
        } else {
            if (course.isProgress()) {
                layoutAddProgress.setVisibility(View.GONE);
                layoutRemoveProgress.setVisibility(View.VISIBLE);
                layoutRemoveAccomplished.setVisibility(View.GONE);
            } else {
                layoutAddProgress.setVisibility(View.VISIBLE);
                layoutRemoveProgress.setVisibility(View.GONE);
                layoutRemoveAccomplished.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows courseItems followed by one status row, so positions 0 to size-1 are lessons and
     * position size is the status row.
     */
    private class CourseItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public CourseItemsAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == TYPE_COURSE_ITEMS_ITEM) {
                // Book courses, type 3, use the book row layout; every other type uses the video
                // row.
                View view = inflater.inflate(course.getType() == 3 ?
                            R.layout.layout_book_item : R.layout.layout_video, parent, false);
                return new ItemViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.layout_recent_courses_last_row, parent, false);

                return new LastItemRowViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                // The holder's current adapter position both indexes courseItems and becomes the
                // index passed to the player.
                int adapterPosition = itemHolder.getAdapterPosition();
                CourseItem courseItem = courseItems.get(adapterPosition);
                int placeholderResId = -1;

                // Chooses a placeholder by course type: types 1, 2 and 3 have their own drawables,
                // and any other type keeps the layout's placeholder.
                switch (course.getType()){
                    case 1:
                        placeholderResId = R.drawable.bg_video_center;
                        break;
                    case 2:
                        placeholderResId = R.drawable.bg_audio_center;
                        break;
                    case 3:
                        placeholderResId = R.drawable.bg_book_center1;
                        break;
                }
                if (placeholderResId != -1) {
                    itemHolder.ivCourseItemThumbnail.getHierarchy().setPlaceholderImage(placeholderResId);
                }
                String thumbnail = courseItem.getThumbnail();
                // A missing or empty thumbnail leaves the image unset, so the placeholder shows.
                if (thumbnail != null && !thumbnail.isEmpty()){
                    itemHolder.ivCourseItemThumbnail.setImageURI(Uri.parse(thumbnail));
                }

                String title = courseItem.getTitle();
                if (title != null){
                    title = title.trim();
                    itemHolder.tvCourseItemTitle.setText(title);
                } else {
                    itemHolder.tvCourseItemTitle.setText("");
                }

                String description = courseItem.getDescription();
                if (description != null){
                    description = description.trim();
                    // Descriptions are trimmed and rendered as HTML; missing text clears the view
                    // because the holder may be recycled.
                    itemHolder.tvCourseItemDesc.setText(Html.fromHtml(description));
                } else {
                    itemHolder.tvCourseItemDesc.setText("");
                }

                ItemViewHolder.MyClickListener clickListener = itemHolder.clickListener;
                clickListener.setCourseAndCurrentIndex(course, adapterPosition);
                itemHolder.itemView.setOnClickListener(clickListener);

            } else if (holder instanceof LastItemRowViewHolder){
                LastItemRowViewHolder lastHolder = (LastItemRowViewHolder) holder;

                // During the first load nothing changes here because the full-screen spinner
                // covers the list; during later loads the row shows only its spinner.
                if (isCourseItemsLoading){
                    if (areCourseItemsLoaded) {
                        lastHolder.itemView.setVisibility(View.VISIBLE);
                        lastHolder.timelineProgress.setVisibility(View.VISIBLE);
                        lastHolder.tvStatusCourses.setVisibility(View.GONE);
                    }
                } else {
                    lastHolder.timelineProgress.setVisibility(View.GONE);
                    //if it is last item and there is only it we should hide it
                    if (getItemCount() == 1) {
                        lastHolder.itemView.setVisibility(View.GONE);
                    } else {
                        // When the remaining count is within one page the end text is shown;
                        // otherwise the row stays hidden while more pages can still be loaded.
                        if (totalItemRemaining <= PER_PAGE) {
                            lastHolder.itemView.setVisibility(View.VISIBLE);
                            lastHolder.tvStatusCourses.setVisibility(View.VISIBLE);
                        } else {
                            lastHolder.itemView.setVisibility(View.GONE);
                            lastHolder.tvStatusCourses.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // course items plus the trailing status row
            return courseItems.size() + 1;
        }

        /**
         * Rebinds the status row, which is always at the last position.
         */
        public void notifyLastItemChanged(){
            notifyItemChanged(getItemCount() - 1);
        }

        public void notifyFirstItemChanged() {
            notifyItemChanged(0);
        }

        @Override
        public int getItemViewType(final int position) {
            // The position equal to the number of lessons is the status row.
            if (courseItems.size() == position) {
                return TYPE_LAST_ITEM;
            } else {
                return TYPE_COURSE_ITEMS_ITEM;
            }
        }
    }
    /**
     * Saves what onCreate restores; the in-flight flags are not saved.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_LAST_ID, lastId);
        outState.putLong(KEY_LAST_ORDER, lastOrder);
        outState.putInt(KEY_TOTAL_REM, totalItemRemaining);
        outState.putParcelableArrayList(KEY_COURSE_ITEMS, courseItems);
        outState.putBoolean(KEY_COURSE_ITEMS_LOADED, areCourseItemsLoaded);
        outState.putParcelable(KEY_COURSE, course);
        outState.putBoolean(KEY_IS_EXPANDED, isExpanded);
    }

    /**
     * Returns the course, with any status changes made here, to the caller as RESULT_OK and
     * finishes without a transition animation.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(KEY_COURSE, course);
        setResult(RESULT_OK, data);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setupWindowAnimations() {
        getWindow().setEnterTransition(buildEnterTransition());
    }

    /**
     * Builds the Explode enter transition.
     *
     * @return Explode transition
     */
    private Transition buildEnterTransition() {
        Explode explode = new Explode();
        explode.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        return explode;
    }
}
