/*
 * Shows the user's accomplished courses as a list, above a line chart of lessons completed on each
 * of the last 30 days. A POST carrying the user id returns the courses and the watched-video
 * timestamps. The timestamps are counted into day slots 1 to 30, where 30 is today. Every change
 * in loading state is announced by an UPDATE_ACCOMPLISHED_COURSES_VIEW broadcast sent through the
 * application; the fragment's own receiver catches it and switches between spinner, empty, failure
 * and list views. Other broadcasts patch one course's playback position or force a reload, and the
 * list, loaded flag and day counts survive configuration changes through the saved-state bundle.
 */
package af.hamzayusuf.app.fragments;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.activities.CertificateViewerActivity;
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
import af.hamzayusuf.app.view.MyMarkerView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccomplishedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = AccomplishedFragment.class.getName();
    private static final String KEY_COURSES_LOADED = "are_courses_loaded";
    private static final String KEY_COURSES = "courses";
    private static final String KEY_COMPLETED_VIDEOS_MAP = "completed_videos_map";
    /**
     * Pattern for x-axis labels other than today: abbreviated month, a comma, then the day number.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MMM, d");

    /**
     * Sorts the day-slot keys in ascending order, so setData adds chart entries in increasing x
     * order whatever order the HashMap iterates in.
     */
    private static final Comparator<Integer> KEY_SET_COMPARATOR = new Comparator<Integer>() {
        @Override
        public int compare(Integer integer1, Integer integer2) {
            return integer1.compareTo(integer2);
        }
    };

    /**
     * Request code for the course, player and reader screens; onActivityResult only acts on a
     * result carrying this code.
     */
    private static final int CODE_COURSE_DETAILS = 7006;
    private AccomplishedCoursesRecyclerViewAdapter accomplishedCoursesRecyclerViewAdapter;
    private RequestQueue requestQueue;
    /**
     * True while a courses request is in flight. It stops a second request from starting, and it
     * lets the receiver tell the "started" broadcast from the "finished" one, since both use the
     * same action.
     */
    private boolean isWaitingForCourses;
    private RecyclerView rvAccomplishedCourses;
    private ProgressBar progressBar;
    private ImageView refreshImageView, ivNoItemExists;
    private TextView noItemTextViewFailed, tvNoItemExists;
    /**
     * Replaced by a new list object on each parsed response, so the adapter must be re-pointed
     * with setCourseList. The single-course updates instead edit this list in place at a fixed
     * index.
     */
    private ArrayList<Course> courseList = new ArrayList<>();
    /**
     * Becomes true after the first successful parse and is never reset, so later failed reloads
     * keep showing the data already loaded.
     */
    private boolean areCoursesLoaded;
    private View noItemLayout;
    private View noItemLinearLayoutExists, noItemLinearLayoutFailed;
    private SwipeRefreshLayout refreshAccomplishedCourses;
    SessionManager sessionManager;
    private LinearLayoutManager coursesLinearLayoutManager;
    private LineChart mChart;
    /**
     * Key is a day slot from 1 to 30, with 30 meaning today and 1 meaning 29 days ago. Value is
     * the number of watched-video timestamps falling on that calendar day.
     */
    private HashMap<Integer, Integer> completedVideosMap = new HashMap<>();
    private ZaytunaApplication myApp;

    public static AccomplishedFragment newInstance() {
        return new AccomplishedFragment();
    }

    public AccomplishedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(getContext());
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        myApp = ZaytunaApplication.getMyApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accomplished, container, false);

        mChart = (LineChart) view.findViewById(R.id.chart1);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);

        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        rvAccomplishedCourses = (RecyclerView) view.findViewById(R.id.rvAccomplishedCourses);

        refreshAccomplishedCourses = (SwipeRefreshLayout) view.findViewById(R.id.refreshAccomplishedCourses);
        refreshAccomplishedCourses.setOnRefreshListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressItems);
        noItemLayout = view.findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = view.findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = view.findViewById(R.id.llNoItemExists);
        refreshImageView = (ImageView) view.findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView) view.findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) view.findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) view.findViewById(R.id.ivNoItemExists);

        // A restored bundle supplies the list, flag and counts. Otherwise, if nothing is loaded
        // yet, the 30 slots start at zero so the chart has a full key set. Fields kept on a live
        // instance whose view is rebuilt skip both branches and are reused as they are.
        if (savedInstanceState != null) {
            courseList = savedInstanceState.getParcelableArrayList(KEY_COURSES);
            areCoursesLoaded = savedInstanceState.getBoolean(KEY_COURSES_LOADED);
            completedVideosMap = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(KEY_COMPLETED_VIDEOS_MAP);
        } else if (!areCoursesLoaded) {
            for (int i = 1; i <= 30; i++) {
                completedVideosMap.put(i, 0);
            }
        }
        // The adapter gets the same list object that the fragment edits in place.
        accomplishedCoursesRecyclerViewAdapter = new AccomplishedCoursesRecyclerViewAdapter(getContext(), courseList);
        rvAccomplishedCourses.setAdapter(accomplishedCoursesRecyclerViewAdapter);
        coursesLinearLayoutManager = new LinearLayoutManager(getContext());
        rvAccomplishedCourses.setLayoutManager(coursesLinearLayoutManager);
        rvAccomplishedCourses.setNestedScrollingEnabled(false);
        // Draws the chart and the empty state from data that already exists; before the first load
        // it does nothing, because areCoursesLoaded is false.
        changeLayout();

        if (!areCoursesLoaded) {
            // Only fetches when no data is held yet; after that, reloads come from
            // pull-to-refresh, activity results or the reset broadcast.
            createGetAccomplishedCoursesRequest();
        }
        return view;
    }

    private void createGetAccomplishedCoursesRequest() {
        if (!isWaitingForCourses) {
            isWaitingForCourses = true;
            // This broadcast is sent after isWaitingForCourses is set, and it has no "success"
            // extra. The receiver therefore shows the spinner, but only if nothing has been loaded
            // yet.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_ACCOMPLISHED_COURSES_VIEW));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            StringRequest accomplishedCoursesRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_ACCOMPLISHED_COURSES,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, response);
                                JSONObject responseObj = new JSONObject(response);
                                // The parsed list replaces the field reference. The adapter keeps
                                // pointing at the old list until the receiver hands the new one
                                // over on success.
                                courseList = Parser.parseProgressCourses(responseObj);
                                Log.d(TAG, "courseList size " + courseList.size());
                                List<Long> watchedVideoTimes = new ArrayList<>();
                                // When "watchedVideo" is absent, the timestamp list stays empty
                                // and every day slot is reset to zero.
                                if (Parser.isValid(responseObj, "watchedVideo")) {
                                    JSONArray watchedVideoJSONArray = responseObj.getJSONArray("watchedVideo");
                                    for (int i = 0; i < watchedVideoJSONArray.length(); i++) {
                                        watchedVideoTimes.add(watchedVideoJSONArray.getLong(i));
                                    }
                                }
                                setCompletedVideosMap(watchedVideoTimes);

                                // Both flags are changed before the broadcast so that the receiver
                                // sees a finished, loaded state and takes the success path.
                                isWaitingForCourses = false;
                                areCoursesLoaded = true;
                                Intent intent = new Intent(Constants.UPDATE_ACCOMPLISHED_COURSES_VIEW);
                                intent.putExtra("success", true);
                                myApp.sendBroadcast(intent);
                            } catch (JSONException e) {
                                Log.d(TAG, "json error " + e.getMessage());
                                isWaitingForCourses = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_ACCOMPLISHED_COURSES_VIEW));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.printVolleyError(error, TAG);
                            // The flag is cleared before broadcasting so that the receiver treats
                            // this as finished and a later refresh can start a new request.
                            isWaitingForCourses = false;
                            myApp.sendBroadcast(new Intent(Constants.UPDATE_ACCOMPLISHED_COURSES_VIEW));
                        }
                    }, params);
            requestQueue.add(accomplishedCoursesRequest);
        }
    }

    @Override
    public void onRefresh() {
        createGetAccomplishedCoursesRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_COURSES, courseList);
        outState.putBoolean(KEY_COURSES_LOADED, areCoursesLoaded);
        outState.putSerializable(KEY_COMPLETED_VIDEOS_MAP, completedVideosMap);
    }

    @Override
    public void onDetach() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(accomplishedCoursesRequestedReceiver);
            getActivity().unregisterReceiver(updateCurrentMillisReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // One receiver handles loading-state changes. A second one, on a filter with two actions,
        // handles progress updates and reset requests.
        context.registerReceiver(accomplishedCoursesRequestedReceiver, new IntentFilter(Constants.UPDATE_ACCOMPLISHED_COURSES_VIEW));
        IntentFilter intentFilter = new IntentFilter(Constants.UPDATE_CURRENT_MILLIS_VIEW);
        intentFilter.addAction(Constants.UPDATE_RESET_ACCOMPLISHED_COURSES);
        context.registerReceiver(updateCurrentMillisReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        myApp.sendBroadcast(new Intent(Constants.UPDATE_HOME_COURSES));
        myApp.sendBroadcast(new Intent(Constants.UPDATE_PROGRESS_COURSES));
        if (requestCode == CODE_COURSE_DETAILS) {
            if (data != null) {
                Course course = data.getParcelableExtra("course");
                if (course != null) {
                    findAndReplaceCourseByCourseId(course);
                } else {
                    createGetAccomplishedCoursesRequest();
                }
            } else {
                createGetAccomplishedCoursesRequest();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the first row whose course id equals the given one. If that course is no longer in
     * progress, its row is removed and the empty state is re-checked. Otherwise the returned
     * object takes the same index. A course that is not in the list is only logged.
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
            courseList.remove(index);
            if (!course.isProgress()) {
                accomplishedCoursesRecyclerViewAdapter.notifyItemRemoved(index);
                changeLayout();
            } else {
                courseList.add(index, course);
                accomplishedCoursesRecyclerViewAdapter.notifyItemChanged(index);
            }
        } else {
            Log.d(TAG, "index is -1");
        }
    }

    /**
     * Decides what the screen shows after each UPDATE_ACCOMPLISHED_COURSES_VIEW broadcast. While
     * waiting, it shows the spinner only on a first load. When finished, it stops the swipe
     * indicator, and on success it pushes the new list and redraws the chart. It then picks the
     * empty message, the failure message or the list, depending on whether anything is loaded and
     * whether the list is empty.
     */
    private BroadcastReceiver accomplishedCoursesRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isWaitingForCourses) {
                if (!areCoursesLoaded) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.GONE);
                }
            } else {
                if (refreshAccomplishedCourses.isRefreshing()) {
                    refreshAccomplishedCourses.setRefreshing(false);
                }
                if (areCoursesLoaded) {
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success) {
                        Log.d(TAG, "success " + success);
                        accomplishedCoursesRecyclerViewAdapter.setCourseList(courseList);
                        setData();
                    }
                    // When courses are loaded but the reload failed, an empty list still shows the
                    // failure view, and a non-empty list keeps its old rows.
                    if (courseList.isEmpty()) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (success) {
                            ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                            tvNoItemExists.setText(R.string.no_courses_in_accomplished);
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
     * UPDATE_CURRENT_MILLIS_VIEW must carry a course, a position of 0 or more and a non-empty
     * lastVideoId before a row is updated; anything else is ignored.
     * UPDATE_RESET_ACCOMPLISHED_COURSES triggers a full reload through the usual guard.
     */
    private BroadcastReceiver updateCurrentMillisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Constants.UPDATE_CURRENT_MILLIS_VIEW)) {
                    Course course = intent.getParcelableExtra("course");
                    if (course != null) {
                        long currentMilliSec = intent.getLongExtra("currentMilliSec", -1);
                        String lastVideoId = intent.getStringExtra("lastVideoId");
                        if (currentMilliSec > -1 && lastVideoId != null && !lastVideoId.equals("")) {
                            findAndReplaceCourseByCourseId(course, lastVideoId, currentMilliSec);
                        }
                    }
                } else if (action.equals(Constants.UPDATE_RESET_ACCOMPLISHED_COURSES)) {
                    createGetAccomplishedCoursesRequest();
                }
            }
        }
    };

    /**
     * Stamps the resume item id and position onto the broadcast's course object. That object then
     * replaces the row with the same course id at the same index, so the list order does not
     * change. A course that is not listed is only logged.
     */
    private void findAndReplaceCourseByCourseId(Course course, String lastCourseItemId, long currentMilliSec) {
        int index = -1;
        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).getCourseId().equals(course.getCourseId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            courseList.remove(index);
            course.setLastCourseItemId(lastCourseItemId);
            course.setLastProgress(currentMilliSec);
            courseList.add(index, course);
            accomplishedCoursesRecyclerViewAdapter.notifyItemChanged(index);
        } else {
            Log.d(TAG, "index is -1");
        }
    }

    /**
     * Used when a view is built over existing data. It redraws the chart and shows either the "no
     * accomplished courses" message or the list; it leaves the failure layout alone.
     */
    private void changeLayout() {
        if (areCoursesLoaded) {
            setData();
            if (courseList.isEmpty()) {
                noItemLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                tvNoItemExists.setText(R.string.no_courses_in_accomplished);
                noItemLinearLayoutExists.setVisibility(View.VISIBLE);
                noItemLinearLayoutFailed.setVisibility(View.GONE);
            } else {
                noItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one chart point per day slot, in ascending slot order, and skips slots that fall
     * before the registration day. For example, a user registered 5 days ago gives startValue 25,
     * so points 25 to 30 (six days) are drawn. An unknown registration date (-1) or one 30 or more
     * days ago keeps startValue at 1 and draws all 30 slots.
     */
    private void setData() {
        ArrayList<Entry> values = new ArrayList<>();
        Set<Integer> keySet = completedVideosMap.keySet();
        ArrayList<Integer> list = new ArrayList<>(keySet);
        Collections.sort(list, KEY_SET_COMPARATOR);
        // The long day count is narrowed to int; only the 0 to 29 range changes startValue.
        int daysSinceRegDate = (int) findDaysSinceRegDate();
        int startValue = 1;
        if (daysSinceRegDate >= 0 && daysSinceRegDate < 30) {
            startValue = 30 - daysSinceRegDate;
        }
        for (int i : list) {
            if (i >= startValue) {
                int completedVideoCount = completedVideosMap.get(i);
                values.add(new Entry(i, completedVideoCount));
            }
        }

        // Old values are cleared and the chart invalidated before a fresh LineData is set, so no
        // old points are drawn with the new ones.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            mChart.getData().clearValues();
            mChart.invalidate();
        }

        LineDataSet set1;
        set1 = new LineDataSet(values, getString(R.string.completed_lessons));
        set1.setDrawIcons(false);
        set1.setColor(getResources().getColor(R.color.colorPrimary));
        set1.setCircleColor(getResources().getColor(R.color.colorPrimary));
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawFilled(false);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);

        XAxis xAxis = mChart.getXAxis();
        YAxis leftAxis = mChart.getAxisLeft();
        YAxis rightAxis = mChart.getAxisRight();

        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        // A granularity of 1 and a minimum of 0 keep the count axis on whole numbers starting at
        // zero, since counts are never negative.
        leftAxis.setGranularity(1f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setEnabled(false);

        // Turns a slot number back into a date relative to now. Slot 30 shows the localized
        // "today" string; slot 28, for example, moves the calendar back 2 days and is formatted
        // with the shared month-day pattern.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value == 30) {
                    return getResources().getString(R.string.today);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, (int) value - 30);
                return formatter.format(calendar.getTime());
            }
        });

        // The drawable fill is only set from API 18, which is the level MPAndroidChart needs for
        // drawable fills; older devices get a plain color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            set1.setFillDrawable(drawable);
        }
        else {
            set1.setFillColor(Color.BLACK);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets

        LineData data = new LineData(dataSets);

        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Resets all 30 slots to zero, then adds one to the slot matching each timestamp's calendar
     * day in the device's default time zone. For example, a timestamp from yesterday gives slot
     * 29, which goes from 0 to 1. Timestamps that match no slot are skipped.
     */
    private void setCompletedVideosMap(List<Long> watchedVideo) {
        completedVideosMap.clear();
        for (int i = 1; i <= 30; i++) {
            completedVideosMap.put(i, 0);
        }
        for (Long timestampLong : watchedVideo) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestampLong);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int xAxisIndex = getXAxisIndex(year, month, dayOfMonth);
            // Timestamps outside the last 30 days have no place on the chart
            if (xAxisIndex == -1) {
                continue;
            }
            int previousCount = completedVideosMap.get(xAxisIndex);
            completedVideosMap.put(xAxisIndex, previousCount + 1);
        }
    }

    /**
     * Tries each slot from 1 to 30, moving a fresh calendar from now by i minus 30 days, and
     * returns the first slot whose year, month and day all match. Month uses Calendar's zero-based
     * values on both sides. Dates older than 29 days, or later than today, give -1.
     */
    private int getXAxisIndex(int year, int month, int dayOfMonth) {
        for (int i = 1; i <= 30; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, i - 30);
            if (calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth &&
                    calendar.get(Calendar.MONTH) == month &&
                    calendar.get(Calendar.YEAR) == year) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the stored registration date equals Constants.NEG. From API 26 it counts
     * whole 24-hour periods between the two instants, which is negative if the date lies in the
     * future. Earlier versions use the absolute millisecond gap, truncated to days; for example,
     * 36 hours gives 1.
     */
    private long findDaysSinceRegDate() {
        long regDateMillis = sessionManager.getRegDate();
        if (regDateMillis != Constants.NEG) {
            Calendar previousCalendar = Calendar.getInstance();
            previousCalendar.setTimeInMillis(regDateMillis);

            Calendar currentCalendar = Calendar.getInstance();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Instant previousInstant = previousCalendar.toInstant();
                Instant currentInstant = currentCalendar.toInstant();
                return ChronoUnit.DAYS.between(previousInstant, currentInstant);
            }
            else {
                return TimeUnit.MILLISECONDS.toDays(Math.abs(currentCalendar.getTimeInMillis() - regDateMillis));
            }
        }
        return -1;
    }

    /**
     * Holds the list by reference, so the fragment's in-place removals and replacements appear
     * after the matching notify call, while a new list needs setCourseList.
     */
    public class AccomplishedCoursesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Course> courseList;
        private LayoutInflater layoutInflater;
        private Context context;

        public AccomplishedCoursesRecyclerViewAdapter(Context context, List<Course> courseList) {
            this.courseList = courseList;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder creates its two click listeners once. Binding only swaps the course they
            // refer to, so recycled rows open the course they currently show.
            return new AccomplishedCoursesViewHolder(layoutInflater.inflate(R.layout.layout_item_accomplished_courses, parent, false), context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AccomplishedCoursesViewHolder) {
                AccomplishedCoursesViewHolder viewHolder = (AccomplishedCoursesViewHolder) holder;
                Course course = courseList.get(position);
                Log.d(TAG, course.getLastCourseItemId() + " " + course.getLastProgress());
                String photoUrl = course.getThumbnail();
                int courseItemCount = course.getCourseItemCount();
                viewHolder.simpleDraweeView.setImageURI(Uri.parse(photoUrl));
                String subject = course.getSubject();
                if (subject != null) {
                    viewHolder.tvCourseTitle.setText(subject.trim());
                } else {
                    viewHolder.tvCourseTitle.setText("");
                }
                long accomplishedDate = course.getAccomplishedDate();
                if (accomplishedDate > -1) {
                    CharSequence text = DateUtils.getRelativeTimeSpanString(accomplishedDate);
                    viewHolder.tvCourseRegDate.setText(text.toString());
                } else {
                    viewHolder.tvCourseRegDate.setText("");
                }
                if (courseItemCount != -1) {
                    viewHolder.tvCourseDesc.setText(getString(R.string.lesson_accomplished_num, String.valueOf(courseItemCount)));
                } else {
                    viewHolder.tvCourseDesc.setText("");
                }

                // The listener is re-aimed and re-attached on every bind, because this holder may
                // have shown another course before.
                AccomplishedCoursesViewHolder.OptionsMenuClickListener onClickListener = viewHolder.clickListener;
                onClickListener.setCourse(course);
                viewHolder.ivOptionsMenu.setOnClickListener(onClickListener);

                AccomplishedCoursesViewHolder.CourseDetailsClickListener courseDetailsClickListener = viewHolder.courseDetailsClickListener;
                courseDetailsClickListener.setCourse(course);
                viewHolder.itemView.setOnClickListener(courseDetailsClickListener);

                int courseType = course.getType();
                switch (courseType) {
                    case 1:
                        viewHolder.ivCourseType.setImageResource(R.drawable.ic_type_video);
                        break;
                    case 2:
                        viewHolder.ivCourseType.setImageResource(R.drawable.ic_type_headset);
                        break;
                    case 3:
                        viewHolder.ivCourseType.setImageResource(R.drawable.ic_type_text);
                        break;
                    default:
                        viewHolder.ivCourseType.setImageBitmap(null);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        /**
         * Replaces the list reference and refreshes every row; it is used when a response delivers
         * a new list object.
         */
        public void setCourseList(ArrayList<Course> courseList) {
            this.courseList = courseList;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views and the two reusable listeners; the context is passed on to the details
     * listener.
     */
    public class AccomplishedCoursesViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseTitle;
        TextView tvCourseDesc;
        TextView tvCourseRegDate;
        ImageView ivCourseType;
        View frameCourseThumbnail;
        SimpleDraweeView simpleDraweeView;
        View ivOptionsMenu;
        View viewAnchor;
        OptionsMenuClickListener clickListener;
        CourseDetailsClickListener courseDetailsClickListener;
        Context context;

        public AccomplishedCoursesViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
            tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
            tvCourseDesc = (TextView) itemView.findViewById(R.id.tvCourseDesc);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.ivCourseThumbnail);
            ivOptionsMenu = itemView.findViewById(R.id.ivOptionsMenu);
            frameCourseThumbnail = itemView.findViewById(R.id.frameCourseThumbnail);
            viewAnchor = itemView.findViewById(R.id.viewAnchor);
            clickListener = new OptionsMenuClickListener();
            courseDetailsClickListener = new CourseDetailsClickListener(context);
            ivCourseType = (ImageView) itemView.findViewById(R.id.ivCourseType);
        }

        /**
         * Opens the certificate screen with the row's course; it does nothing until a course has
         * been bound.
         */
        public class OptionsMenuClickListener implements View.OnClickListener {
            private Course course;

            @Override
            public void onClick(View v) {
                if (course != null) {
                    Intent intent = new Intent(getContext(), CertificateViewerActivity.class);
                    intent.putExtra("course", course);
                    startActivity(intent);
                }
            }

            public Course getCourse() {
                return course;
            }

            public void setCourse(Course course) {
                this.course = course;
            }

        }

        /**
         * A course in progress opens straight into content: type 3 goes to ReadBookActivity and
         * any other type to PlayVideoActivity. Other courses open CourseDetailsActivity. Both
         * paths start for a result with CODE_COURSE_DETAILS, so the row is refreshed when the user
         * comes back.
         */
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
                    if (course.isProgress()) {
                        Class requestedClass = PlayVideoActivity.class;
                        if (course.getType() == 3) {
                            requestedClass = ReadBookActivity.class;
                        }
                        intent = new Intent(getContext(), requestedClass);
                    } else {
                        intent = new Intent(getContext(), CourseDetailsActivity.class);
                    }
                    intent.putExtra("course", course);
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
             * Builds the shared-element pairs with TransitionHelper and passes the animation
             * bundle to the fragment's startActivityForResult, so the result still comes back to
             * this fragment's onActivityResult.
             */
            void transitionTo(Intent i, int code) {

                final Pair[] pairs = TransitionHelper.createSafeTransitionParticipants(getActivity(), true);

                // The raw Pair array is passed to a generic varargs method, which would otherwise
                // raise an unchecked warning.
                @SuppressWarnings("unchecked")
                ActivityOptionsCompat sceneTransitionAnimation = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs);

                startActivityForResult(i, code, sceneTransitionAnimation.toBundle());
            }
        }
    }
}
