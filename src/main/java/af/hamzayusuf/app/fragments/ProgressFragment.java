/*
 * Shows the user's in-progress courses in a swipe-to-refresh list, fetched by a Volley POST that
 * sends the user id held by SessionManager. The start and end of each request are announced as
 * broadcasts sent through the application object. progressCoursesRequestedReceiver turns them into
 * the loading, list, empty or failure views, reading the isWaitingForCourses and areCoursesLoaded
 * flags that the Volley listeners set. Other screens can ask for a reload or push a new playback
 * position through broadcasts handled by updateCurrentMillisReceiver. Results from course screens
 * opened from a row patch that single row in place or trigger a full reload.
 */
package af.hamzayusuf.app.fragments;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.activities.CourseDetailsActivity;
import af.hamzayusuf.app.activities.PlayVideoActivity;
import af.hamzayusuf.app.activities.ReadBookActivity;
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

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

public class ProgressFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for every activity started from a row; onActivityResult patches or reloads the
     * list only for this code.
     */
    private static final int CODE_COURSE_DETAILS = 5006;
    private static final String TAG = ProgressFragment.class.getName();
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String KEY_COURSES = "courses";
    private static final String KEY_COURSES_LOADED = "are_courses_loaded";
    RequestQueue requestQueue;
    SessionManager sessionManager;
    private RecyclerView rvProgressCourses;
    /**
     * True from the moment a request is queued until its success or error listener runs. It blocks
     * a second concurrent request and tells the receiver whether a broadcast marks a start or a
     * finish. It is not saved across recreation.
     */
    private boolean isWaitingForCourses;
    /**
     * Set only once a response parses, and never reset afterwards, so later failed refreshes keep
     * the old list instead of the full-screen failure view.
     */
    private boolean areCoursesLoaded;
    private LinearLayoutManager coursesLinearLayoutManager;
    /**
     * Each successful parse replaces this with a new list object, so the adapter must be handed it
     * through setCourseList. Between loads the adapter and the fragment share this same instance,
     * which the in-place edits in findAndReplaceCourseByCourseId rely on.
     */
    private ArrayList<Course> courseList = new ArrayList<>();
    private ProgressCoursesRecyclerViewAdapter progressCoursesRecyclerViewAdapter;
    private View noItemLayout;
    private ProgressBar progressBar;
    private ImageView refreshImageView;
    private TextView noItemTextViewFailed;
    private TextView tvNoItemExists;
    private ImageView ivNoItemExists;
    private View noItemLinearLayoutFailed;
    private View noItemLinearLayoutExists;
    private SwipeRefreshLayout refreshProgressCourses;
    ZaytunaApplication myApp;

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance; the queue and application object serve every request
        // and broadcast below.
        sessionManager = SessionManager.getInstance(getContext());
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        myApp = ZaytunaApplication.getMyApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_progress, container, false);
        rvProgressCourses = (RecyclerView) rootView.findViewById(R.id.rvProgressCourses);

        refreshProgressCourses = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshProgressCourses);
        refreshProgressCourses.setOnRefreshListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressItems);
        noItemLayout = rootView.findViewById(R.id.layoutNoItem);

        noItemLinearLayoutFailed = rootView.findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = rootView.findViewById(R.id.llNoItemExists);

        refreshImageView = (ImageView) rootView.findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView) rootView.findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) rootView.findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) rootView.findViewById(R.id.ivNoItemExists);

        // On recreation the saved list and flag are restored before the adapter is built, so the
        // adapter wraps the restored list and no new request goes out if data was already loaded.
        if (savedInstanceState != null) {
            courseList = savedInstanceState.getParcelableArrayList(KEY_COURSES);
            areCoursesLoaded = savedInstanceState.getBoolean(KEY_COURSES_LOADED);
        }

        progressCoursesRecyclerViewAdapter = new ProgressCoursesRecyclerViewAdapter(getContext(), courseList);
        rvProgressCourses.setAdapter(progressCoursesRecyclerViewAdapter);
        coursesLinearLayoutManager = new LinearLayoutManager(getContext());
        rvProgressCourses.setLayoutManager(coursesLinearLayoutManager);

        // Shows the empty-state view at once when a restored list is empty; before the first load
        // it does nothing.
        changeLayout();

        // A request that was pending when the fragment was recreated is not remembered, so a
        // fragment with nothing loaded asks again here.
        if (!areCoursesLoaded) createGetProgressCoursesRequest();

        return rootView;
    }


    private void createGetProgressCoursesRequest() {
        // Guard against overlapping requests: a second call while one is pending is dropped
        // without any broadcast.
        if (!isWaitingForCourses) {
            isWaitingForCourses = true;
            // The flag is set before this start broadcast so that the receiver reads it as a start
            // and shows the loading state.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_PROGRESS_COURSES_VIEW));
            Map<String, String> params = new HashMap<String, String>();
            // The only form parameter the request carries.
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            StringRequest getCoursesRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_PROGRESS_COURSES, createRequestCoursesSuccessListener(), createRequestErrorListener(), params);
            requestQueue.add(getCoursesRequest);
        }
    }

    @Override
    public void onRefresh() {
        // Goes through the same guard, so a swipe during a pending request adds nothing; the swipe
        // indicator is cleared when that request's finish broadcast arrives.
        createGetProgressCoursesRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_COURSES, courseList);
        outState.putBoolean(KEY_COURSES_LOADED, areCoursesLoaded);
    }

    @Override
    public void onDetach() {
        // The receivers were registered on the context given to onAttach; they are unregistered
        // here only when the activity is still reachable.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(progressCoursesRequestedReceiver);
            getActivity().unregisterReceiver(updateCurrentMillisReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.registerReceiver(progressCoursesRequestedReceiver, new IntentFilter(Constants.UPDATE_PROGRESS_COURSES_VIEW));
        // One receiver takes both the position update and the reload request and dispatches on the
        // action.
        IntentFilter filter = new IntentFilter(Constants.UPDATE_CURRENT_MILLIS_VIEW);
        filter.addAction(Constants.UPDATE_PROGRESS_COURSES);
        context.registerReceiver(updateCurrentMillisReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two broadcasts go out for every activity result, whatever the request code or
        // result code.
        myApp.sendBroadcast(new Intent(Constants.UPDATE_HOME_COURSES));
        myApp.sendBroadcast(new Intent(Constants.UPDATE_RESET_ACCOMPLISHED_COURSES)); //reset accomplished courses

        // A returned course patches only its own row; if the screen returned no intent or no
        // course, the whole list is reloaded instead.
        if (requestCode == CODE_COURSE_DETAILS) {
            if (data != null) {
                Course course = data.getParcelableExtra("course");
                if (course != null) {
                    findAndReplaceCourseByCourseId(course);
                } else {
                    createGetProgressCoursesRequest();
                }
            } else {
                createGetProgressCoursesRequest();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*  searches for the course having course id similar provided course id and replaces it with the given course
        * if course is removed, then item is removed
        * */
    private void findAndReplaceCourseByCourseId(Course course) {
        // Linear search by course id; the first match wins.
        int index = -1;
        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).getCourseId().equals(course.getCourseId())) {
                index = i;
                break;
            }
        }

        // Example: with list [A, B, C] and a returned B whose isProgress() is false, the list
        // becomes [A, C] and removal is notified at 1. If B is still in progress, it goes back in
        // at index 1 and row 1 is rebound. The adapter sees the change because it holds this same
        // list.
        if (index != -1) {
            courseList.remove(index);

            if (!course.isProgress()) {
                progressCoursesRecyclerViewAdapter.notifyItemRemoved(index);
                // Needed for when the removal empties the list, so that the empty-state view
                // appears in place of a blank list.
                changeLayout();
            } else {
                courseList.add(index, course);
                progressCoursesRecyclerViewAdapter.notifyItemChanged(index);
            }

        } else {
            // A course that is not in the list leaves the list and the view unchanged.
            Log.d(TAG, "index is -1");
        }
    }

    /*  searches for the course having course id similar provided course id and
    * replace its last course item id and last progress with the provided*/
    private void findAndReplaceCourseByCourseId(Course course, String lastVideoId, long currentMilliSec) {
        // The broadcast course object itself takes the old entry's place once its last item id and
        // progress are set, so all of its other fields replace the stored ones too.
        int index = -1;

        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).getCourseId().equals(course.getCourseId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            courseList.remove(index);
            course.setLastCourseItemId(lastVideoId);
            course.setLastProgress(currentMilliSec);
            courseList.add(index, course);
            progressCoursesRecyclerViewAdapter.notifyItemChanged(index);
        } else {
            Log.d(TAG, "index is -1");
        }
    }

    private void changeLayout() {
        // Before the first successful load this does nothing; the loading and failure views are
        // left to progressCoursesRequestedReceiver.
        if (areCoursesLoaded) {
            if (courseList.isEmpty()) {
                noItemLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                tvNoItemExists.setText(R.string.no_courses_in_progress);

                noItemLinearLayoutExists.setVisibility(View.VISIBLE);
                noItemLinearLayoutFailed.setVisibility(View.GONE);
            } else {
                noItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /*This receiver is to change courses view to loading view*/
    private BroadcastReceiver progressCoursesRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Still waiting means this is the start broadcast. The full-screen spinner appears
            // only before the first load; on a refresh of loaded data the list stays visible under
            // the swipe indicator.
            if (isWaitingForCourses) {
                if (!areCoursesLoaded) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.GONE);
                }
            } else {
                // Not waiting means the request has finished, whether it succeeded or failed, so
                // the swipe indicator is stopped in either case.
                if (refreshProgressCourses.isRefreshing())
                    refreshProgressCourses.setRefreshing(false);

                if (areCoursesLoaded) {
                    // Only the success listener sets this extra; the error and parse-failure
                    // broadcasts carry none, so they read false here.
                    boolean isSuccessful = intent.getBooleanExtra("success", false);//if no error occurred (everything was ok)

                    if (isSuccessful) {
                        Log.d(TAG, "success " + isSuccessful);
                        // The success listener swapped courseList for a new object, so the adapter
                        // is pointed at it and fully redrawn.
                        progressCoursesRecyclerViewAdapter.setCourseList(courseList);

                    }
                    // An empty list after success means nothing is in progress; an empty list
                    // after a failure shows the problem view. A failed refresh while courses are
                    // shown keeps those courses visible.
                    if (courseList.isEmpty()) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        if (isSuccessful) {
                            ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                            tvNoItemExists.setText(R.string.no_courses_in_progress);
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
                    // Never loaded and no longer waiting means the request failed, so the problem
                    // view replaces the spinner.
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

    /*This receiver is to update current millis in cached courseList */
    private BroadcastReceiver updateCurrentMillisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Constants.UPDATE_CURRENT_MILLIS_VIEW)) {
                    Course course = intent.getParcelableExtra("course");
                    if (course != null) {
                        // -1 is the default for a missing extra, so an absent position, like an
                        // absent or empty video id, drops the update.
                        long currentMilliSec = intent.getLongExtra("currentMilliSec", -1);
                        String lastVideoId = intent.getStringExtra("lastVideoId");
                        if (currentMilliSec > -1 && lastVideoId != null && !lastVideoId.equals("")) {
                            findAndReplaceCourseByCourseId(course, lastVideoId, currentMilliSec);
                        }
                    }
                } else if (action.equals(Constants.UPDATE_PROGRESS_COURSES)) {
                    // Reload asked for by another screen; it is ignored if a request is already
                    // pending.
                    createGetProgressCoursesRequest();
                }
            }
        }
    };

    private Response.Listener<String> createRequestCoursesSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, response);
                    JSONObject jsonObject = new JSONObject(response);

                    // Parsing builds a new list object; the receiver hands it to the adapter once
                    // the success broadcast arrives.
                    courseList = Parser.parseProgressCourses(jsonObject);

                    Log.d(TAG, "courseList size " + courseList.size());

                    // Both flags are set before the broadcast so that the receiver reads the
                    // finished, loaded state.
                    isWaitingForCourses = false;
                    areCoursesLoaded = true;

                    Intent intent = new Intent(Constants.UPDATE_PROGRESS_COURSES_VIEW);
                    intent.putExtra("success", true);
                    myApp.sendBroadcast(intent);

                } catch (JSONException e) {
                    // A parse failure leaves areCoursesLoaded and the previous list untouched and
                    // sends the finish broadcast without the success extra.
                    Log.d(TAG, "json error " + e.getMessage());
                    isWaitingForCourses = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_PROGRESS_COURSES_VIEW));
                }
            }
        };
    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.printVolleyError(error, TAG);
                // Clearing the flag before broadcasting makes the receiver treat this as a
                // finished, failed request and allows the next request.
                isWaitingForCourses = false;
                myApp.sendBroadcast(new Intent(Constants.UPDATE_PROGRESS_COURSES_VIEW));
            }
        };
    }

    /**
     * Each holder owns one options listener and one row listener, created once. onBindViewHolder
     * only swaps in the course they act on, so a recycled holder always acts on its current row.
     */
    public class ProgressCoursesViewHolder extends RecyclerView.ViewHolder {
        ProgressCoursesViewHolder.OptionsMenuClickListener clickListener;
        ProgressCoursesViewHolder.CourseDetailsClickListener courseDetailsClickListener;
        TextView tvCourseTitle;
        View frameCourseThumbnail;
        SimpleDraweeView simpleDraweeView;
        TextView tvCourseRegDate;
        TextView tvCourseItemCount;
        TextView tvCourseAuthorName;
        TextView tvCourseDesc;
        ImageView ivCourseType;
        View ivOptionsMenu;
        View viewAnchor;
        Context context;

        public ProgressCoursesViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            tvCourseTitle = (TextView) view.findViewById(R.id.tvCourseTitle);
            tvCourseAuthorName = (TextView) view.findViewById(R.id.tvCourseAuthorName);
            tvCourseRegDate = (TextView) view.findViewById(R.id.tvCourseRegDate);
            tvCourseItemCount = (TextView) view.findViewById(R.id.tvVideoCount);
            tvCourseDesc = (TextView) view.findViewById(R.id.tvCourseDesc);
            ivCourseType = (ImageView) view.findViewById(R.id.ivCourseType);
            simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivCourseThumbnail);
            ivOptionsMenu = view.findViewById(R.id.ivOptionsMenu);
            frameCourseThumbnail = view.findViewById(R.id.frameCourseThumbnail);
            viewAnchor = view.findViewById(R.id.viewAnchor);
            clickListener = new ProgressCoursesViewHolder.OptionsMenuClickListener();
            courseDetailsClickListener = new ProgressCoursesViewHolder.CourseDetailsClickListener(context);
        }

        public class OptionsMenuClickListener implements View.OnClickListener {

            private Course course;

            @Override
            public void onClick(View v) {
                // Opens the options bottom sheet for this row's course, passed under the key
                // "course", on this fragment's child fragment manager.
                if (course != null) {
                    ProgressBottomSheetFragment optionsBottomSheetFragment = new ProgressBottomSheetFragment();

                    Bundle args = new Bundle();
                    args.putParcelable("course", course);

                    optionsBottomSheetFragment.setArguments(args);
                    optionsBottomSheetFragment.show(getChildFragmentManager(), optionsBottomSheetFragment.getTag());
                }
            }

            public Course getCourse() {
                return course;
            }

            public void setCourse(Course course) {
                this.course = course;
            }
        }

        public class CourseDetailsClickListener implements View.OnClickListener {

            private Course course;
            private Context context;

            public CourseDetailsClickListener(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View v) {
                if (course != null) {
                    Intent intent;

                    // In-progress courses reopen the player, or the reader for type 3, which the
                    // adapter marks with the text icon; other courses open the details screen.
                    if (course.isProgress()) {
                        Class activityClass = PlayVideoActivity.class;
                        if (course.getType() == 3) activityClass = ReadBookActivity.class;

                        intent = new Intent(context, activityClass);
                    } else {
                        intent = new Intent(context, CourseDetailsActivity.class);
                    }
                    intent.putExtra("course", course);

                    // Scene transitions are used from Lollipop on; older versions start the same
                    // activity without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        transitionTo(intent, CODE_COURSE_DETAILS);
                    } else {
                        // Both branches call this fragment's startActivityForResult, so the result
                        // comes back to onActivityResult with CODE_COURSE_DETAILS.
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

            void transitionTo(Intent i, int code) {
                Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(getActivity(), true);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), pairs);
                startActivityForResult(i, code, options.toBundle());
            }
        }
    }

    public class ProgressCoursesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's own reference; it points at the fragment's list until setCourseList swaps
         * it.
         */
        private List<Course> courseList;
        private LayoutInflater layoutInflater;
        private Context context;

        public ProgressCoursesRecyclerViewAdapter(Context context, List<Course> courseList) {
            this.courseList = courseList;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProgressCoursesViewHolder(layoutInflater.inflate(R.layout.layout_item_progress_courses, parent, false), context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ProgressCoursesViewHolder) {
                ProgressCoursesViewHolder courseHolder = (ProgressCoursesViewHolder) holder;

                ///change viewHolder views from new data
                Course course = courseList.get(position);   //get current course

                //get data attributes
                String thumbUrl = course.getThumbnail();
                int courseItemCount = course.getCourseItemCount();

                ///fill the views in viewHolder with data
                courseHolder.simpleDraweeView.setImageURI(Uri.parse(thumbUrl));

                // A null subject or description becomes an empty string, so that a recycled row
                // never keeps text from an earlier course.
                String subject = course.getSubject();
                if (subject != null)
                    courseHolder.tvCourseTitle.setText(subject.trim());
                else courseHolder.tvCourseTitle.setText("");

                String desc = course.getDescription();
                if (desc != null)
                    courseHolder.tvCourseDesc.setText(desc.trim());
                else courseHolder.tvCourseDesc.setText("");

                courseHolder.tvCourseAuthorName.setText(course.getAuthorName());

                // A negative date means no progress date and blanks the field; otherwise the field
                // shows a span relative to now.
                long progressDate = course.getProgressDate();
                if (progressDate > -1) {
                    String timeString = DateUtils.getRelativeTimeSpanString(progressDate).toString();
                    courseHolder.tvCourseRegDate.setText(timeString);
                } else {
                    courseHolder.tvCourseRegDate.setText("");
                }
                // -1 marks an unknown item count and blanks the field.
                if (courseItemCount != -1) {
                    courseHolder.tvCourseItemCount.setText(String.valueOf(courseItemCount));
                } else {
                    courseHolder.tvCourseItemCount.setText("");
                }

                // Unknown types clear the icon so that a reused row does not keep the previous
                // course's icon.
                switch (course.getType()) {
                    case 1:
                        courseHolder.ivCourseType.setImageResource(R.drawable.ic_type_video);
                        break;
                    case 2:
                        courseHolder.ivCourseType.setImageResource(R.drawable.ic_type_headset);
                        break;
                    case 3:
                        courseHolder.ivCourseType.setImageResource(R.drawable.ic_type_text);
                        break;

                    default:
                        courseHolder.ivCourseType.setImageBitmap(null);
                        break;
                }

                //handle clicks
                ProgressCoursesViewHolder.OptionsMenuClickListener clickListener = courseHolder.clickListener;
                clickListener.setCourse(course);
                courseHolder.ivOptionsMenu.setOnClickListener(clickListener);

                ProgressCoursesViewHolder.CourseDetailsClickListener courseDetailsClickListener = courseHolder.courseDetailsClickListener;
                courseDetailsClickListener.setCourse(course);
                courseHolder.itemView.setOnClickListener(courseDetailsClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, which is the one setCourseList last installed.
            return courseList.size();
        }

        /**
         * Replaces the reference rather than copying it, then redraws every row.
         */
        public void setCourseList(ArrayList<Course> courseList) {
            this.courseList = courseList;
            this.notifyDataSetChanged();
        }
    }
}
