/*
 * Runs a course search against the server and shows the matches in a list, or else a loading,
 * empty or failure panel. A query can come from the launching intent's SearchManager.QUERY extra,
 * a submitted search, a swipe refresh, restored state or a connectivity change. Every one of these
 * paths goes through createGetSearchResultsRequest, which does nothing while isReceivingData is
 * set. The Volley callbacks store the parsed courses, set the flags and send an
 * UPDATE_SEARCH_RESULT_RECEIVER broadcast. searchResultReceiver then reads the two flags and the
 * "success" extra to choose which views to show, and the inner adapter binds each course to a row
 * whose click opens a screen for that course.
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

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class SearchResultActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = SearchResultActivity.class.getName();

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String KEY_COURSES = "courses";
    private static final String KEY_IS_LOADED = "isReceived";
    private static final String KEY_QUERY = "query";

    /**
     * Request code passed to startActivityForResult when a course screen is opened from a row.
     */
    private static final int CODE_COURSE_DETAILS = 9009;

    /**
     * isReceivingData is true from the moment a request is queued until either Volley callback
     * runs. isReceivedData becomes true once a response has been parsed, is cleared when a new
     * query is submitted, and survives recreation through the saved state.
     */
    private boolean isReceivingData, isReceivedData;

    /**
     * Replaced by a new list on each successful parse rather than filled in place, so the adapter
     * must be handed the new reference through setCourses.
     */
    private ArrayList<Course> courses;

    /**
     * A null or empty query means there is nothing to fetch, and every trigger that requests
     * results checks for this.
     */
    private String currentQuery;

    private SearchView searchView;

    private RecyclerView rvSearchResults;
    private SearchResultRecyclerViewAdapter searchResultRecyclerViewAdapter;
    private Toolbar toolbar;
    private TextView tvResultCount;
    private SwipeRefreshLayout refreshCourses;
    private ProgressBar progressBar;
    private View noItemLayout, noItemLinearLayoutFailed, noItemLinearLayoutExists;
    private ImageView ivNoItemExists, refreshImageView;
    private TextView tvNoItemExists, noItemTextViewFailed;


    private RequestQueue requestQueue;

    private SessionManager sessionManager;
    private ZaytunaApplication myApp;

    /**
     * Maps the current state to the visible views. While loading, it shows the progress bar inside
     * the no-item layout. After a parsed response it shows the list, or an empty or failure panel.
     * Otherwise it shows the failure panel.
     */
    private BroadcastReceiver searchResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            // Reached through the broadcast that createGetSearchResultsRequest sends right after
            // setting the flag, so the spinner appears before the network call starts.
            if(isReceivingData) {
                tvResultCount.setVisibility(View.GONE);
                rvSearchResults.setVisibility(View.GONE);
                noItemLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                noItemLinearLayoutExists.setVisibility(View.GONE);
                noItemLinearLayoutFailed.setVisibility(View.GONE);
            } else {
                // Any request that has ended, whether it worked or failed, stops the
                // swipe-to-refresh spinner.
                if(refreshCourses.isRefreshing())
                    refreshCourses.setRefreshing(false);

                // A failed refresh after an earlier success also lands here, with success false.
                // courses still holds the earlier list, so non-empty old results stay visible, and
                // an empty old list shows the failure panel instead of the empty one.
                if(isReceivedData) {
                    boolean success = broadcastIntent.getBooleanExtra("success", false);

                    if(success) {
                        Log.d(TAG, "Success");
                        // Passes the list object created by onResponse, which is no longer the one
                        // the adapter was built with.
                        searchResultRecyclerViewAdapter.setCourses(courses);

                    }

                    // An empty list after a successful response means the search had no matches;
                    // after a failure it means there is nothing to fall back on.
                    if(courses.isEmpty()) {
                        tvResultCount.setVisibility(View.GONE);
                        rvSearchResults.setVisibility(View.GONE);
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        if(success) {
                            ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                            tvNoItemExists.setText(R.string.no_search_results);
                            noItemLinearLayoutExists.setVisibility(View.VISIBLE);
                            noItemLinearLayoutFailed.setVisibility(View.GONE);
                        } else {
                            refreshImageView.setImageResource(R.drawable.ic_not_connected);
                            noItemTextViewFailed.setText(R.string.there_is_a_problem);
                            noItemLinearLayoutExists.setVisibility(View.GONE);
                            noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Picks the count text: 5 courses selects the plural string formatted with
                        // 5, and 1 selects the singular. resId stays -1 only for zero, which the
                        // empty branch above has already taken.
                        int numCourses = courses.size();
                        int resId = -1;

                        if(numCourses > 1) {
                            resId = R.string.num_results_found_plural;
                        }
                        else if(numCourses == 1) {
                            resId = R.string.num_results_found_singular;
                        }

                        if(resId != -1) {
                            tvResultCount.setText(getString(resId, numCourses));
                        }

                        tvResultCount.setVisibility(View.VISIBLE);
                        rvSearchResults.setVisibility(View.VISIBLE);
                        noItemLayout.setVisibility(View.GONE);
                    }
                } else {
                    // No response has been parsed for the current query, either because the
                    // request failed or because a new query cleared the flag.
                    tvResultCount.setVisibility(View.GONE);
                    rvSearchResults.setVisibility(View.GONE);
                    noItemLayout.setVisibility(View.VISIBLE);

                    refreshImageView.setImageResource(R.drawable.ic_not_connected);
                    noItemTextViewFailed.setText(R.string.there_is_a_problem);

                    progressBar.setVisibility(View.GONE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Active only between onStart and onStop. When connectivity changes and results are still
     * missing, it retries the current query. The connectivity action also fires when the network
     * is lost, hence the isConnectingToInternet check, and the request method's own guard drops a
     * retry while one is already running.
     */
    private BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkAvailableNow = myApp.isConnectingToInternet();

            if (!isReceivedData && isNetworkAvailableNow) {
                if(currentQuery != null && !currentQuery.isEmpty()) {
                    createGetSearchResultsRequest(currentQuery);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_result);

        sessionManager = SessionManager.getInstance(this);
        myApp = ZaytunaApplication.getMyApp();
        requestQueue = VolleySingleton.getInstance().getRequestQueue();

        rvSearchResults = (RecyclerView) findViewById(R.id.rvSearchResults);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshCourses = (SwipeRefreshLayout) findViewById(R.id.refreshSearchResults);

        refreshCourses.setOnRefreshListener(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_search_result);

        // On a fresh start the query comes from the intent's SearchManager.QUERY extra. On
        // recreation the saved flag, list and query are restored, so onStart does not fetch again
        // once results are loaded.
        if(savedInstanceState == null) {
            currentQuery = "";
            courses = new ArrayList<>();

            Intent intent = getIntent();

            if(intent != null) {
                String query = intent.getStringExtra(SearchManager.QUERY);

                if(query != null)
                    currentQuery = query;
            }

        } else {
            isReceivedData = savedInstanceState.getBoolean(KEY_IS_LOADED);
            courses = savedInstanceState.getParcelableArrayList(KEY_COURSES);
            currentQuery = savedInstanceState.getString(KEY_QUERY);
        }

        // The adapter starts with the same list object held in courses.
        searchResultRecyclerViewAdapter = new SearchResultRecyclerViewAdapter(this, courses);

        rvSearchResults.setLayoutManager(new LinearLayoutManager(this));
        rvSearchResults.setAdapter(searchResultRecyclerViewAdapter);

        progressBar = (ProgressBar) findViewById(R.id.progressItems);
        noItemLayout = findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);
        refreshImageView = (ImageView) findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView) findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) findViewById(R.id.ivNoItemExists);
        tvResultCount = (TextView) findViewById(R.id.tvResultCount);

        // Until onDestroy, so that an answer that comes while the screen is stopped is shown
        registerReceiver(searchResultReceiver,
                new IntentFilter(Constants.UPDATE_SEARCH_RESULT_RECEIVER));
    }

    /**
     * Posts userId from the session and the keyword to the search endpoint. While a request is
     * pending the method does nothing, so a second trigger is dropped rather than queued.
     */
    private void createGetSearchResultsRequest(String keyword) {
        if(!isReceivingData) {
            isReceivingData = true;

            // Sent after setting isReceivingData so the receiver shows the loading state.
            sendBroadcast(new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER));

            Map <String, String> params = new HashMap<>();

            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("keyword", keyword);

            StringRequest stringRequest = Requester.createPOSTStringRequest(
                    ServerConnections.URL_GET_SEARCH_RESULTS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared first so that a refresh or a connectivity retry can start a
                            // new request from now on.
                            isReceivingData = false;

                            Log.d(TAG, response);

                            try {
                                JSONObject json = new JSONObject(response);
                                // If the JSON cannot be parsed, this assignment never happens and
                                // courses keeps its earlier list.
                                courses = Parser.parseAllCourses(json);
                                Log.d("SearchResult", "Courses " + courses.size());

                                isReceivedData = true;
                                Intent intent = new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER);
                                intent.putExtra("success", true);
                                // Sent through the application object; searchResultReceiver still
                                // receives it, since it is registered for this action until
                                // onDestroy.
                                myApp.sendBroadcast(intent);

                            } catch (JSONException e) {
                                // The broadcast carries no "success" extra, so the receiver reads
                                // false, and isReceivedData keeps whatever value it had before.
                                isReceivingData = false;

                                myApp.sendBroadcast(new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isReceivingData = false;
                            // A network or server error is reported the same way as a parse
                            // failure: no success extra, flags otherwise unchanged.
                            myApp.sendBroadcast(new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER));
                        }
                    },
                    params
            );

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Connects the toolbar SearchView to the searchable configuration and, when the activity was
     * started with a query, expands it showing that text. The focus is cleared so the keyboard
     * does not open. setQuery is called with submit false, so prefilling does not start a search.
     * Returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options_search_result, menu);

        MenuItem searchItem = menu.findItem(R.id.item_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = null;

        if(searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if(searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            Intent intent = getIntent();

            if(intent != null) {
                String query = intent.getStringExtra(SearchManager.QUERY);

                if(query != null) {
                    searchItem.expandActionView();
                    searchView.setQuery(query, false);
                    searchView.clearFocus();
                }
            }

            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    /**
     * Registers the connectivity receiver for the visible period and fetches the current query
     * unless results are already loaded, so a rotation after a successful load does not refetch.
     */
    @Override
    protected void onStart() {
        super.onStart();

        registerReceiver(networkStateChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if(!isReceivedData) {
            if(currentQuery != null && !currentQuery.isEmpty()) {
                createGetSearchResultsRequest(currentQuery);
            }
        }
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart.
        unregisterReceiver(networkStateChangeReceiver);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(searchResultReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty submissions are ignored. Returning true tells the SearchView the query was handled, so
     * it does not launch its own search intent. If a request is still running, the guard drops
     * this one, although currentQuery is already updated for a later refresh.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if(!query.isEmpty()) {
            currentQuery = query;
            // The loaded results are of the earlier query, not to be shown if this one fails
            isReceivedData = false;
            createGetSearchResultsRequest(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        //Do nothing

        // return false: the SearchView performs its default action
        return false;
    }

    @Override
    public void onRefresh() {
        if(currentQuery != null && !currentQuery.isEmpty())
            createGetSearchResultsRequest(currentQuery);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_LOADED, isReceivedData);
        outState.putParcelableArrayList(KEY_COURSES, courses);
        outState.putString(KEY_QUERY, currentQuery);
    }

    /**
     * Caches the row views. It also keeps one click listener per holder, and onBindViewHolder
     * gives that listener a new course each time the row is reused.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView tvCourseTitle, tvCourseAuthorName, tvCourseDesc, tvCourseRegDate, tvCourseItemCount;
        ImageView ivCourseType;
        SimpleDraweeView simpleDraweeView;
        Context context;
        CourseDetailsClickListener courseDetailsClickListener;

        public SearchResultViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            tvCourseAuthorName = (TextView) itemView.findViewById(R.id.tvCourseAuthorName);
            tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
            tvCourseItemCount = (TextView) itemView.findViewById(R.id.tvVideoCount);
            tvCourseDesc = (TextView) itemView.findViewById(R.id.tvCourseDesc);
            ivCourseType = (ImageView) itemView.findViewById(R.id.ivCourseType);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.ivCourseThumbnail);

            courseDetailsClickListener = new CourseDetailsClickListener(context);
        }

        /**
         * Opens the screen for one course. It does nothing until setCourse has been called.
         */
        public class CourseDetailsClickListener implements View.OnClickListener {

            private Context context;
            private Course course;

            public CourseDetailsClickListener(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View v) {
                if(course != null) {
                    Intent courseDetailsIntent;

                    // Courses with progress open straight into content: the reader for type 3,
                    // which the adapter shows as a text course, and the player for every other
                    // type. Courses without progress open the details screen.
                    if(course.isProgress()) {
                        Class clazz = (course.getType() == 3) ? ReadBookActivity.class : PlayVideoActivity.class;
                        courseDetailsIntent = new Intent(context, clazz);
                    } else {
                        courseDetailsIntent = new Intent(context, CourseDetailsActivity.class);
                    }

                    courseDetailsIntent.putExtra("course", course);

                    // Scene-transition animations need Lollipop or later, so older devices start
                    // the activity without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        transitionTo(courseDetailsIntent, CODE_COURSE_DETAILS);
                    } else {
                        startActivityForResult(courseDetailsIntent, CODE_COURSE_DETAILS);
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
             * Builds shared-element pairs through TransitionHelper and starts the activity for a
             * result with the animation bundle.
             */
            void transitionTo(Intent intent, int requestCode) {
                Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(
                        SearchResultActivity.this,
                        true
                );

                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        SearchResultActivity.this,
                        pairs
                );

                startActivityForResult(intent, requestCode, activityOptionsCompat.toBundle());
            }

        }

        /**
         * Shows a popup menu anchored to the view given at construction. Only the about item is
         * handled, and it shows the course description in a dialog.
         */
        public class OptionsMenuClickListener implements View.OnClickListener {

            private Context context;
            private Course course;
            private View anchor;

            public OptionsMenuClickListener(Context context, View anchor) {
                this.context = context;
                this.anchor = anchor;
            }

            @Override
            public void onClick(View v) {
                PopupMenu optionsMenu = new PopupMenu(context, anchor);
                optionsMenu.inflate(R.menu.options_menu_course);

                optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_about_course:
                                if(course != null) {
                                    new AlertDialog.Builder(SearchResultActivity.this)
                                            .setTitle(R.string.about_the_course)
                                            .setMessage(course.getDescription())
                                            .show();
                                }
                                return true;
                        }

                        // Other menu items are left unhandled.
                        return false;
                    }
                });

                optionsMenu.show();
            }

            public Course getCourse() {
                return course;
            }

            public void setCourse(Course course) {
                this.course = course;
            }
        }
    }

    /**
     * Builds one row layout per course and binds each course's fields into it. It reads from
     * whichever list it was last given.
     */
    public class SearchResultRecyclerViewAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

        private List<Course> courseList;
        private Context context;
        private LayoutInflater layoutInflater;

        public SearchResultRecyclerViewAdapter(Context context, List<Course> courseList) {
            this.courseList = courseList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = layoutInflater.inflate(R.layout.layout_item_search_result, parent, false);
            return new SearchResultViewHolder(viewItem, context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The only holder type onCreateViewHolder creates; the check guards the cast.
            if(holder instanceof SearchResultViewHolder) {
                SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
                Course course = courseList.get(position);

                String thumbnail = course.getThumbnail();
                int itemCount = course.getCourseItemCount();

                viewHolder.simpleDraweeView.setImageURI(Uri.parse(thumbnail));

                String subject = course.getSubject();

                // Null text fields become empty strings so that a reused row does not keep the
                // previous course's text.
                if(subject != null) viewHolder.tvCourseTitle.setText(subject.trim());
                else viewHolder.tvCourseTitle.setText("");

                String description = course.getDescription();

                if(description != null) viewHolder.tvCourseDesc.setText(description.trim());
                else viewHolder.tvCourseDesc.setText("");

                viewHolder.tvCourseAuthorName.setText(course.getAuthorName());

                long regDate = course.getRegDate();

                // A negative date means the date is unknown and leaves the text blank. Otherwise
                // it shows the date relative to now, for example "2 days ago".
                if(regDate > -1) {
                    String relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(regDate).toString();

                    viewHolder.tvCourseRegDate.setText(relativeTimeSpanString);
                } else {
                    viewHolder.tvCourseRegDate.setText("");
                }

                // -1 marks an unknown item count and leaves the text blank.
                if(itemCount != -1) viewHolder.tvCourseItemCount.setText(String.valueOf(itemCount));
                else viewHolder.tvCourseItemCount.setText("");

                // Type codes: 1 video, 2 audio, 3 text. Any other code clears the icon so a reused
                // row shows none.
                switch(course.getType()) {
                    case 1:
                        //Video course
                        viewHolder.ivCourseType.setImageResource(R.drawable.ic_type_video);
                        break;
                    case 2:
                        //Audio course
                        viewHolder.ivCourseType.setImageResource(R.drawable.ic_type_headset);
                        break;
                    case 3:
                        //Text course
                        viewHolder.ivCourseType.setImageResource(R.drawable.ic_type_text);
                        break;
                    default:
                        //Unknown course type, no icon
                        viewHolder.ivCourseType.setImageBitmap(null);
                        break;
                }

                // Reuses the holder's listener and points it at this position's course.
                SearchResultViewHolder.CourseDetailsClickListener clickListener = viewHolder.courseDetailsClickListener;
                clickListener.setCourse(course);

                viewHolder.itemView.setOnClickListener(clickListener);
            }
        }

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setCourses(ArrayList<Course> courses) {
            this.courseList = courses;
            notifyDataSetChanged();
        }
    }
}
