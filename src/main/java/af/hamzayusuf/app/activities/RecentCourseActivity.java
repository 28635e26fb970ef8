/*
 * Shows a paged, pull-to-refresh list of courses of one type, chosen by the "type" extra, and
 * keeps each row's viewing progress current. Page requests are POSTed through Volley, and the
 * results are added to a list that the activity and its adapter share. Each request broadcasts
 * UPDATE_RECENT_COURSES_VIEW once when it starts and once when it ends. The receiver registered in
 * onStart turns those broadcasts into view changes. Returns from a detail screen and
 * UPDATE_CURRENT_MILLIS_VIEW broadcasts replace single rows in place, while a bare return reloads
 * from the first page.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.transition.TransitionHelper;
import af.hamzayusuf.app.utils.Constants;
import af.hamzayusuf.app.utils.SessionManager;
import af.hamzayusuf.app.utils.Utils;
import af.hamzayusuf.app.view.WrapContentLinearLayoutManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentCourseActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = RecentCourseActivity.class.getCanonicalName();
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so paging state and
     * the loaded list survive recreation.
     */
    private static final String KEY_TOTAL_REM = "total_remaining";
    private static final String KEY_LAST_ID = "last_id";
    private static final String KEY_LAST_REG = "last_reg_date";
    private static final String KEY_COURSES = "courses";
    private static final String KEY_COURSES_LOADED = "are_courses_loaded";
    /**
     * Request code for every screen launched from a row, whether course details, book reader or
     * player; onActivityResult acts only on this code.
     */
    private static final int CODE_COURSE_DETAILS = 7896;

    private LinearLayoutManager coursesLinearLayoutManager;
    private ProgressBar progressBar;
    private View noItemLayout;
    private View noItemLinearLayoutFailed, noItemLinearLayoutExists;
    private ImageView refreshImageView, ivNoItemExists;
    private TextView noItemTextViewFailed, tvNoItemExists;
    private SwipeRefreshLayout refreshRecentCourses;

    /**
     * Holds the "remaining" value from the latest response; the scroll listener and the status row
     * both compare it with PER_PAGE.
     */
    int totalItemRemaining;
    String lastId = "";
    /**
     * Paging cursor sent as "regDate": the registration date of the last course received, reset to
     * 0 to ask for the first page again.
     */
    long lastRegDate = 0L;
    SessionManager sessionManager;
    RequestQueue requestQueue;
    /**
     * isWaitingForCourses stops a second request while one is in flight; areCoursesLoaded turns
     * true after the first parsed response and decides between the full-screen panel and the
     * status row.
     */
    private boolean isWaitingForCourses, areCoursesLoaded;
    private RecentCoursesRecyclerViewAdapter recentCoursesRecyclerViewAdapter;
    /**
     * Prefetch distance in rows: a new page is requested once the last visible position comes
     * within this many rows of the item count.
     */
    private static final int THRESHOLD = 25;
    private static final int PER_PAGE = 50;
    /**
     * The adapter holds this same list reference, so changes made here show after a notify call;
     * onCreate may replace it with a restored list before the adapter is built.
     */
    private ArrayList<Course> courseList = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * Course type taken from the launching intent; -1 means no type, and
     * createGetRecentCoursesRequest then never sends a request.
     */
    int type = -1;

    private RecyclerView rvCourses;
    ZaytunaApplication myApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_course);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            // Types 1, 2 and 3 get the video, audio and book titles and are sent as "courseType";
            // any other value hides the title.
            type = intent.getIntExtra("type", -1);
            switch (type) {
                case 1:
                    getSupportActionBar().setTitle(R.string.courses_with_video);
                    break;
                case 2:
                    getSupportActionBar().setTitle(R.string.courses_with_audio);
                    break;
                case 3:
                    getSupportActionBar().setTitle(R.string.courses_with_books);
                    break;
                default:
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    break;
            }
        }

        sessionManager = SessionManager.getInstance(this);
        // A shared Volley queue, so requests outlive this activity instance; the handlers still
        // write into this instance's fields.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();

        myApp = ZaytunaApplication.getMyApp();
        rvCourses = (RecyclerView) findViewById(R.id.rvCourses);
        refreshRecentCourses = (SwipeRefreshLayout) findViewById(R.id.refreshRecentCourses);
        refreshRecentCourses.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressItems);
        noItemLayout = findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);

        refreshImageView = (ImageView) findViewById(R.id.ivRefreshItems);

        noItemTextViewFailed = (TextView) findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) findViewById(R.id.ivNoItemExists);

        // Restoring happens before the adapter is created, because the adapter must wrap the
        // restored list and not the initial empty one.
        if (savedInstanceState != null) {
            courseList = savedInstanceState.<Course>getParcelableArrayList(KEY_COURSES);
            totalItemRemaining = savedInstanceState.getInt(KEY_TOTAL_REM);
            lastRegDate = savedInstanceState.getLong(KEY_LAST_REG);
            lastId = savedInstanceState.getString(KEY_LAST_ID);
            areCoursesLoaded = savedInstanceState.getBoolean(KEY_COURSES_LOADED);
        }

        // The adapter's list is the activity's courseList itself, which is why the response
        // handler can change courseList and then only notify.
        recentCoursesRecyclerViewAdapter = new RecentCoursesRecyclerViewAdapter(this, courseList);

        rvCourses.setAdapter(recentCoursesRecyclerViewAdapter);
        coursesLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        rvCourses.setLayoutManager(coursesLinearLayoutManager);
        // The scroll listener drives the next-page loads; onStart loads the first page.
        rvCourses.addOnScrollListener(new CoursesScrollListener());
    }

    /**
     * Sends one page request unless the type is unset or a request is already pending. refreshView
     * true means the response replaces the list, and false means it is appended. Success, parse
     * failure and network error all clear isWaitingForCourses and broadcast, so the receiver
     * always sees the end of a request.
     */
    private void createGetRecentCoursesRequest(final boolean refreshView) {
        if (type > 0 && !isWaitingForCourses) {
            isWaitingForCourses = true;

            // This start broadcast carries no extras. Because isWaitingForCourses is already true,
            // the receiver shows a loading state instead of reading a result.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_RECENT_COURSES_VIEW));

            Map<String, String> postParams = new HashMap<>();
            postParams.put("userId", String.valueOf(sessionManager.getUserId()));
            // Only the date cursor locates the page on the server; lastId is kept and saved but
            // not sent.
            postParams.put("regDate", String.valueOf(lastRegDate));
            postParams.put("recordsPerPage", String.valueOf(PER_PAGE));
            postParams.put("courseType", String.valueOf(type));

            StringRequest getRecentCoursesRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_RECENT_COURSES, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, response);
                                JSONObject jsonObject = new JSONObject(response);

                                ArrayList<Course> courses = Parser.parseAllCourses(jsonObject);

                                int courseSize = courses.size();

                                // The cursor moves to the last course of this page. An empty page
                                // leaves it unchanged, so the next request repeats the same
                                // cursor.
                                if (courseSize > 0) {
                                    Course course = courses.get(courseSize - 1);
                                    lastId = course.getCourseId();
                                    lastRegDate = course.getRegDate();
                                }

                                // The list is cleared only when the refresh response arrives, so
                                // the old rows stay on screen during a pull-to-refresh.
                                if (refreshView) {
                                    courseList.clear();
                                }

                                courseList.addAll(courses);
                                totalItemRemaining = jsonObject.getInt("remaining");
                                isWaitingForCourses = false;
                                areCoursesLoaded = true;

                                // Extras for the receiver: how many courses were added, whether
                                // the list was replaced, and success, which is true only on this
                                // path.
                                Intent intent = new Intent(Constants.UPDATE_RECENT_COURSES_VIEW);
                                intent.putExtra("newPostsCount", courseSize);
                                intent.putExtra("fromRefreshView", refreshView);
                                intent.putExtra("success", true);
                                myApp.sendBroadcast(intent);

                            } catch (JSONException e) {
                                // The parse-failure broadcast has no extras, so the receiver reads
                                // success as false and leaves the list notifications untouched.
                                Log.d(TAG, "json error");
                                isWaitingForCourses = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_RECENT_COURSES_VIEW));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.printVolleyError(error, TAG);
                            // As with a parse failure, the wait flag is cleared before
                            // broadcasting; otherwise the scroll listener would never request
                            // again.
                            isWaitingForCourses = false;
                            myApp.sendBroadcast(new Intent(Constants.UPDATE_RECENT_COURSES_VIEW));
                        }
                    }, postParams
            );
            requestQueue.add(getRecentCoursesRequest);
        }
    }

    /**
     * Maps request state to views. While a request is pending, it shows the full-screen progress
     * if nothing is loaded yet, or only refreshes the status row if rows exist. Once the request
     * ends, it stops the swipe indicator and notifies the adapter of new rows. It then chooses
     * between the list, an empty-list panel and a failure panel.
     */
    private BroadcastReceiver recentCoursesRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isWaitingForCourses) {
                if (!areCoursesLoaded) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.GONE);
                } else {
                    // Rebinding the status row makes it show its footer progress bar, because
                    // onBindViewHolder now sees both flags true.
                    recentCoursesRecyclerViewAdapter.notifyLastItemChanged();
                }
            } else {
                // A pull-to-refresh made while another request was pending did nothing, so its
                // indicator is cleared here when that other request ends.
                if (refreshRecentCourses.isRefreshing()) {
                    refreshRecentCourses.setRefreshing(false);
                }

                if (areCoursesLoaded) {
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success) {
                        int newCourseCount = intent.getIntExtra("newPostsCount", 0);
                        boolean fromRefreshView = intent.getBooleanExtra("fromRefreshView", false);

                        // The courses are already in the list, so the count includes them plus the
                        // status row. Example: 50 rows plus 50 new gives 101 items and start 101 -
                        // 1 - 50 = 50, the index of the first new course.
                        int startPosition = recentCoursesRecyclerViewAdapter.getItemCount() - 1 - newCourseCount;

                        // on the first page the status row is the only row, and an insert before it would keep it in view
                        if (fromRefreshView || startPosition == 0) {
                            recentCoursesRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            recentCoursesRecyclerViewAdapter.notifyItemRangeInserted(startPosition, newCourseCount);
                        }
                    }
                    // After at least one load, an empty list shows "no courses" when the last
                    // request succeeded, or the connection-problem panel when it failed.
                    if (courseList.isEmpty()) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                            tvNoItemExists.setText(R.string.no_courses_available);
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
                    // No page has ever loaded and the request ended, so it must have failed; only
                    // the failure panel with its refresh image is shown.
                    noItemLayout.setVisibility(View.VISIBLE);
                    refreshImageView.setImageResource(R.drawable.ic_not_connected);
                    noItemTextViewFailed.setText(R.string.there_is_a_problem);
                    progressBar.setVisibility(View.GONE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                }

                // to remove progress bar from timeline row.
                recentCoursesRecyclerViewAdapter.notifyLastItemChanged();
            }
        }
    };

    /**
     * Applies playback progress broadcast from elsewhere to the matching row. The action is
     * checked again even though the filter already limits it.
     */
    private BroadcastReceiver updateCurrentMillisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Constants.UPDATE_CURRENT_MILLIS_VIEW)) {
                Course course = intent.getParcelableExtra("course");
                if (course != null) {
                    long currentMilliSec = intent.getLongExtra("currentMilliSec", -1);
                    String lastVideoId = intent.getStringExtra("lastVideoId");

                    // Progress is applied only with a non-negative position and a non-empty item
                    // id; -1 is the default used when the extra is missing.
                    if (currentMilliSec > -1 && lastVideoId != null && !lastVideoId.equals("")) {
                        findAndReplaceCourseByCourseId(course, lastVideoId, currentMilliSec);
                    }
                }
            }
        }
    };

    /**
     * The cursor is reset before requesting, so the first page is fetched; refreshView true makes
     * the response replace the list.
     */
    @Override
    public void onRefresh() {
        lastId = "";
        lastRegDate = 0L;
        createGetRecentCoursesRequest(true);
    }

    /**
     * Saves the cursor, remaining count, list and loaded flag, so a recreated activity can skip
     * the first fetch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_LAST_ID, lastId);
        outState.putLong(KEY_LAST_REG, lastRegDate);
        outState.putInt(KEY_TOTAL_REM, totalItemRemaining);
        outState.putParcelableArrayList(KEY_COURSES, courseList);
        outState.putBoolean(KEY_COURSES_LOADED, areCoursesLoaded);
    }

    /**
     * Unregisters the two receivers that onStart registered; the two calls must stay paired, or
     * unregistering fails or a receiver leaks.
     */
    @Override
    protected void onStop() {
        unregisterReceiver(recentCoursesRequestedReceiver);
        unregisterReceiver(updateCurrentMillisReceiver);
        super.onStop();
    }

    /**
     * Receivers are registered before any request is sent, so the request's start and end
     * broadcasts reach this activity. The first page is fetched only if no list was loaded or
     * restored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(Constants.UPDATE_RECENT_COURSES_VIEW);
        registerReceiver(recentCoursesRequestedReceiver, intentFilter);

        intentFilter = new IntentFilter(Constants.UPDATE_CURRENT_MILLIS_VIEW);
        registerReceiver(updateCurrentMillisReceiver, intentFilter);

        if (!areCoursesLoaded) {
            createGetRecentCoursesRequest(false);
        }
    }

    /**
     * A returned "course" replaces its row in place. A missing result or a missing course instead
     * reloads the whole list from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_COURSE_DETAILS) {
            if (data != null) {
                Course course = data.getParcelableExtra("course");
                if (course != null) {
                    findAndReplaceCourseByCourseId(course);
                } else {
                    lastId = "";
                    lastRegDate = 0L;
                    createGetRecentCoursesRequest(true);
                }
            } else {
                lastId = "";
                lastRegDate = 0L;
                createGetRecentCoursesRequest(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear search by course id for the first match. The replacement keeps the same position, so
     * only that row is rebound. With no match, nothing changes.
     */
    private void findAndReplaceCourseByCourseId(Course course) {
        int index = -1;
        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).getCourseId().equals(course.getCourseId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            // Remove then add at the same index keeps the order and the size the same; it has the
            // same effect as set(index, course).
            courseList.remove(index);
            courseList.add(index, course);
            recentCoursesRecyclerViewAdapter.notifyItemChanged(index);
        } else {
            Log.d(TAG, "index is -1");
        }
    }

    /**
     * Same search and in-place replace as the single-argument version. The incoming course first
     * gets the last item id and progress, so the row reflects the broadcast values.
     */
    private void findAndReplaceCourseByCourseId(Course course, String lastItemId, long progress) {
        int index = -1;
        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).getCourseId().equals(course.getCourseId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            courseList.remove(index);
            // The values are set on the broadcast course object, not on the list entry it
            // replaces, because that object becomes the new entry.
            course.setLastCourseItemId(lastItemId);
            course.setLastProgress(progress);
            courseList.add(index, course);
            recentCoursesRecyclerViewAdapter.notifyItemChanged(index);
        } else {
            Log.d(TAG, "index is -1");
        }
    }

    /**
     * RESULT_OK is always set, so the caller receives the same result from the back button and
     * from the home button.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Only the toolbar's home item is handled here; it goes through onBackPressed to set the same
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Loads the next page during scrolling when no request is pending, more than one page remains
     * on the server and the user is near the end.
     */
    private class CoursesScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isWaitingForCourses) {
                int lastVisibleItemPosition = coursesLinearLayoutManager.findLastVisibleItemPosition();
                int itemCount = coursesLinearLayoutManager.getItemCount();

                if (totalItemRemaining > PER_PAGE) {
                    // Example: 50 courses plus the status row give 51 items; with the last visible
                    // position at 26, 51 <= 26 + 25 holds, so the next page is requested.
                    if (itemCount <= lastVisibleItemPosition + THRESHOLD) {
                        createGetRecentCoursesRequest(false);
                    }
                }
            }
        }
    }

    /**
     * Shows one row per course followed by one status row at the end. The status row shows the
     * paging spinner or an end-of-list status, and its visibility reads the activity's paging
     * fields.
     */
    public class RecentCoursesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_COURSE_ITEM = 1;
        private static final int TYPE_LAST_ITEM = 2;
        private List<Course> courseList;
        private Context context;
        private LayoutInflater layoutInflater;

        public RecentCoursesRecyclerViewAdapter(Context context, List<Course> courseList) {
            this.courseList = courseList;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_COURSE_ITEM) {
                return new RecentCoursesViewHolder(layoutInflater.inflate(R.layout.layout_item_recent_courses, parent, false), context);
            }
            return new LastRecentCoursesRowViewHolder(layoutInflater.inflate(R.layout.layout_recent_courses_last_row, parent, false));
        }

        /**
         * Course rows bind the course's fields and rebind both reused click listeners to the
         * current course. The status row's visibility follows isWaitingForCourses,
         * areCoursesLoaded and totalItemRemaining.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RecentCoursesViewHolder) {
                RecentCoursesViewHolder itemHolder = (RecentCoursesViewHolder) holder;
                Course item = courseList.get(position);

                Log.d(TAG, item.getLastCourseItemId() + " " + item.getLastProgress());

                String thumbnailUrl = item.getThumbnail();
                String profileImageUrl = item.getAuthorProfile();
                int itemsCount = item.getCourseItemCount();

                itemHolder.simpleDraweeView.setImageURI(Uri.parse(thumbnailUrl));
                itemHolder.tvCourseTitle.setText(item.getSubject());
                itemHolder.tvCourseAuthorName.setText(item.getAuthorName());

                long regDate = item.getRegDate();

                // A registration date of -1 or below leaves the date text unchanged, as does an
                // item count of -1. A recycled view can therefore keep the previous course's text.
                if (regDate > -1) {
                    String timeSpan = DateUtils.getRelativeTimeSpanString(regDate).toString();
                    itemHolder.tvCourseRegDate.setText(timeSpan);
                }

                if (itemsCount != -1) {
                    itemHolder.tvCourseItemCount.setText(String.valueOf(itemsCount));
                }

                itemHolder.ivProfileImage.setImageURI(Uri.parse(profileImageUrl));

                // Each holder owns one listener of each kind, created once. Setting the course on
                // every bind keeps clicks tied to the row currently shown.
                RecentCoursesViewHolder.OptionsMenuClickListener clickListener = itemHolder.clickListener;
                clickListener.setCourse(item);
                itemHolder.ivOptionsMenu.setOnClickListener(clickListener);

                RecentCoursesViewHolder.CourseDetailsClickListener detailsClickListener = itemHolder.courseDetailsClickListener;
                detailsClickListener.setCourse(item);
                itemHolder.frameCourseThumbnail.setOnClickListener(detailsClickListener);

                // The icon follows the course's own type and uses the same 1, 2, 3 numbering as
                // the screen's type extra; other values clear the icon.
                switch (item.getType()) {
                    case 1:
                        itemHolder.ivCourseType.setImageResource(R.drawable.ic_type_video);
                        break;
                    case 2:
                        itemHolder.ivCourseType.setImageResource(R.drawable.ic_type_headset);
                        break;
                    case 3:
                        itemHolder.ivCourseType.setImageResource(R.drawable.ic_type_text);
                        break;
                    default:
                        itemHolder.ivCourseType.setImageBitmap(null);
                        break;
                }


            } else if (holder instanceof LastRecentCoursesRowViewHolder) {
                LastRecentCoursesRowViewHolder lastRowHolder = (LastRecentCoursesRowViewHolder) holder;

                // While waiting with rows already shown, the footer spinner appears. While waiting
                // for the first page, nothing here changes, because the full-screen panel covers
                // that case.
                if (isWaitingForCourses) {
                    if (areCoursesLoaded) {
                        lastRowHolder.itemView.setVisibility(View.VISIBLE);
                        lastRowHolder.timelineProgress.setVisibility(View.VISIBLE);
                        lastRowHolder.tvStatusCourses.setVisibility(View.GONE);
                    }
                } else {
                    lastRowHolder.timelineProgress.setVisibility(View.GONE);
                    // A count of 1 means the list is empty, so the status row is hidden and the
                    // empty panel is left to the receiver.
                    if (getItemCount() == 1) {
                        lastRowHolder.itemView.setVisibility(View.GONE);
                    } else {
                        // With PER_PAGE or fewer remaining, the scroll listener stops loading, so
                        // the status text is shown; otherwise the row stays hidden until more
                        // pages load.
                        if (totalItemRemaining <= PER_PAGE) {
                            lastRowHolder.itemView.setVisibility(View.VISIBLE);
                            lastRowHolder.tvStatusCourses.setVisibility(View.VISIBLE);
                        } else {
                            lastRowHolder.itemView.setVisibility(View.GONE);
                            lastRowHolder.tvStatusCourses.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * The extra item is the status row, always at index courseList.size().
         */
        @Override
        public int getItemCount() {
            return courseList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == courseList.size()) {
                return TYPE_LAST_ITEM;
            }
            return TYPE_COURSE_ITEM;
        }

        /**
         * The receiver calls this to rebind only the status row when a request starts or ends.
         */
        public void notifyLastItemChanged() {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Holds the status row's text and paging spinner, which onBindViewHolder shows or hides.
     */
    private class LastRecentCoursesRowViewHolder extends RecyclerView.ViewHolder {
        TextView tvStatusCourses;
        ProgressBar timelineProgress;

        public LastRecentCoursesRowViewHolder(View itemView) {
            super(itemView);
            tvStatusCourses = (TextView) itemView.findViewById(R.id.tvStatusCourses);
            timelineProgress = (ProgressBar) itemView.findViewById(R.id.progress_timeline);
        }
    }

    /**
     * Holds one course row's views plus two click listeners that are created once and get a new
     * course on each bind.
     */
    public class RecentCoursesViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseTitle, tvCourseAuthorName, tvCourseRegDate, tvCourseItemCount;
        SimpleDraweeView simpleDraweeView, ivProfileImage;
        View ivOptionsMenu, frameCourseThumbnail, viewAnchor;
        OptionsMenuClickListener clickListener;
        CourseDetailsClickListener courseDetailsClickListener;
        ImageView ivCourseType;
        Context context;

        public RecentCoursesViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            tvCourseAuthorName = (TextView) itemView.findViewById(R.id.tvCourseAuthorName);
            tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
            tvCourseItemCount = (TextView) itemView.findViewById(R.id.tvVideoCount);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.ivCourseThumbnail);
            ivProfileImage = (SimpleDraweeView) itemView.findViewById(R.id.ivProfileImage);
            ivOptionsMenu = itemView.findViewById(R.id.ivOptionsMenu);
            frameCourseThumbnail = itemView.findViewById(R.id.frameCourseThumbnail);
            viewAnchor = itemView.findViewById(R.id.viewAnchor);
            // The popup is anchored to viewAnchor, not to the clicked options icon.
            clickListener = new OptionsMenuClickListener(context, viewAnchor);
            courseDetailsClickListener = new CourseDetailsClickListener(context);
            ivCourseType = (ImageView) itemView.findViewById(R.id.ivCourseType);
        }

        /**
         * Opens the screen for the bound course. A course with progress goes straight to the
         * reader for type 3 or the player otherwise, and any other course opens its details. Each
         * is started for a result under CODE_COURSE_DETAILS.
         */
        public class CourseDetailsClickListener implements View.OnClickListener {
            private Context context;
            private Course course;

            public CourseDetailsClickListener(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View v) {
                if (course != null) {
                    Intent intent;
                    // isProgress chooses resuming over showing details; the course is passed as
                    // the "course" extra to each target.
                    if (course.isProgress()) {
                        Class<?> detailsClass = ((course.getType() == 3) ? ReadBookActivity.class : PlayVideoActivity.class);
                        intent = new Intent(context, detailsClass);
                    } else {
                        intent = new Intent(context, CourseDetailsActivity.class);
                    }
                    intent.putExtra("course", course);
                    // Scene transitions need API 21 or above; older devices start the same
                    // activity for result without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        transitionTo(intent, CODE_COURSE_DETAILS);
                    } else {
                        startActivityForResult(intent, CODE_COURSE_DETAILS);
                    }
                }
            }

            public Course getCourse() {
                return course;
            }

            public void setCourse(Course course) {
                this.course = course;
            }


            /**
             * Builds shared-element pairs for the activity through TransitionHelper and starts the
             * intent for a result with them as options, so onActivityResult still receives the
             * result.
             */
            void transitionTo(Intent i, int requestCode) {
                final Pair[] pairs = TransitionHelper.createSafeTransitionParticipants(RecentCourseActivity.this, true);
                ActivityOptionsCompat sceneTransitionAnimation = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(RecentCourseActivity.this, pairs);
                startActivityForResult(i, requestCode, sceneTransitionAnimation.toBundle());
            }
        }

        /**
         * Shows the options popup for the bound course. Only the about item is handled, and it
         * shows the course description in a dialog.
         */
        public class OptionsMenuClickListener implements View.OnClickListener {
            private View anchor;
            private Course course;
            private Context context;

            public OptionsMenuClickListener(Context context, View anchor) {
                this.context = context;
                this.anchor = anchor;
            }

            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, anchor);
                popupMenu.inflate(R.menu.options_menu_course);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The about item is consumed even when no course is bound; any other item
                        // returns false so the menu's default handling applies.
                        switch (item.getItemId()) {
                            case R.id.item_about_course:
                                if (course != null) {
                                    new AlertDialog.Builder(RecentCourseActivity.this)
                                            .setTitle(R.string.about_the_course)
                                            .setMessage(course.getDescription())
                                            .show();
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }

            public Course getCourse() {
                return course;
            }

            public void setCourse(Course course) {
                this.course = course;
            }
        }
    }
}
