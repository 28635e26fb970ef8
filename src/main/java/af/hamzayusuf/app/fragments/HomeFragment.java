/*
 * Loads the signed-in user's home courses from the server in one Volley POST and shows them as a
 * vertical list of three rows (video, audio and text courses), each holding its own horizontal
 * list of course cards. Request state moves through broadcasts: createGetCourseHomeRequest sends
 * UPDATE_HOME_RECENT_COURSES_VIEW when a request starts and again when it ends, and
 * courseHomeRequestedReceiver reads the shared isWaitingForCourses and areCoursesLoaded flags to
 * choose between the spinner, the empty or failure message and the lists. Both receivers are
 * registered in onAttach and unregistered in onDetach. Tapping a card opens a player, a reader or
 * a details screen. Results from those screens and progress broadcasts either replace one course
 * in its list or trigger a full refetch.
 */
package af.hamzayusuf.app.fragments;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.activities.CourseDetailsActivity;
import af.hamzayusuf.app.activities.PlayVideoActivity;
import af.hamzayusuf.app.activities.ReadBookActivity;
import af.hamzayusuf.app.activities.RecentCourseActivity;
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
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Bundle keys that onSaveInstanceState writes and onCreateView reads back, for the three lists
     * and the loaded flag.
     */
    private static final String KEY_VIDEO_COURSES = "video_courses";
    private static final String KEY_AUDIO_COURSES = "audio_courses";
    private static final String KEY_BOOK_COURSES = "book_courses";
    private static final String KEY_COURSES_LOADED = "are_courses_loaded";


    /**
     * Request code for screens opened from a course card; onActivityResult uses it to either
     * replace the returned course or refetch.
     */
    private static final int CODE_COURSE_DETAILS = 1006;
    /**
     * Application object used to send every broadcast this fragment emits, including the ones it
     * receives itself.
     */
    ZaytunaApplication myApp;
    SessionManager sessionManager;
    RequestQueue requestQueue;
    private static final String TAG = HomeFragment.class.getName();
    /**
     * Row view types of the outer adapter, also passed to each inner adapter to pick card layouts
     * and sent as the "type" extra to RecentCourseActivity.
     */
    private static final int TYPE_ITEM_VIDEOS = 1;
    private static final int TYPE_ITEM_AUDIOS = 2;
    private static final int TYPE_ITEM_BOOKS = 3;
    /**
     * Request code for RecentCourseActivity launched from a "more" card; any result for it causes
     * a refetch.
     */
    private static final int CODE_RECENT_ACTIVITIES = 9090;
    /**
     * Inner adapter view types; TYPE_MORE marks the single trailing card that is added only when a
     * row holds 10 or more courses.
     */
    private static final int TYPE_MEDIA = 1;
    private static final int TYPE_MORE = 2;
    private RecyclerView rvCourses;
    private CourseHomeMainRecyclerViewAdapter courseHomeMainRecyclerViewAdapter;
    private SwipeRefreshLayout refreshRecentCourses;
    private ProgressBar progressBar;
    private View noItemLayout;
    private View noItemLinearLayoutFailed, noItemLinearLayoutExists;
    private ImageView refreshImageView;
    private TextView noItemTextViewFailed, tvNoItemExists;
    private ImageView ivNoItemExists;
    /**
     * Becomes true only after a response parses; while false, onCreateView starts a fetch and the
     * receiver shows progress or failure instead of the lists.
     */
    private boolean areCoursesLoaded;

    /**
     * The arguments bundle is empty and nothing reads from it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(getContext());
        // Shared request queue and application object, used later by createGetCourseHomeRequest
        // and the broadcast code.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        myApp = ZaytunaApplication.getMyApp();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container,false);
        rvCourses = view.findViewById(R.id.rvCourses);
        // The outer adapter does not copy the data; it reads the fragment's three list fields each
        // time a row is bound.
        courseHomeMainRecyclerViewAdapter = new CourseHomeMainRecyclerViewAdapter(getContext());
        rvCourses.setAdapter(courseHomeMainRecyclerViewAdapter);
        rvCourses.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshRecentCourses = view.findViewById(R.id.refreshRecentCourses);
        // Pull-to-refresh calls onRefresh, which reuses the guarded fetch.
        refreshRecentCourses.setOnRefreshListener(this);

        progressBar = view.findViewById(R.id.progressItems);
        noItemLayout = view.findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = view.findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = view.findViewById(R.id.llNoItemExists);
        refreshImageView = view.findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = view.findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = view.findViewById(R.id.tvNoItemExists);
        ivNoItemExists = view.findViewById(R.id.ivNoItemExists);
        // Saved state restores the lists as they were saved. On a fresh start, empty lists are
        // created only if nothing has loaded yet, so a view rebuilt on the same instance keeps its
        // loaded lists.
        if(savedInstanceState != null) {
            courseVideoList = savedInstanceState.getParcelableArrayList(KEY_VIDEO_COURSES);
            courseAudioList = savedInstanceState.getParcelableArrayList(KEY_AUDIO_COURSES);
            courseBookList = savedInstanceState.getParcelableArrayList(KEY_BOOK_COURSES);
            areCoursesLoaded = savedInstanceState.getBoolean(KEY_COURSES_LOADED);
        }else if(!areCoursesLoaded){
            courseVideoList = new ArrayList<>();
            courseAudioList = new ArrayList<>();
            courseBookList = new ArrayList<>();
        }
        // Fetches only when no load has succeeded, so a view rebuilt after a successful load shows
        // the kept lists without a new request.
        if(!areCoursesLoaded){
            createGetCourseHomeRequest();
        }

        return view;
    }

    /**
     * True from the moment a request is sent until its response or error is handled; it blocks
     * duplicate requests and tells the receiver whether a broadcast marks a start or an end.
     */
    private boolean isWaitingForCourses;
    private ArrayList<Course> courseVideoList, courseAudioList, courseBookList;
    /**
     * Updates the status views on each UPDATE_HOME_RECENT_COURSES_VIEW broadcast. Apart from the
     * "success" extra, it decides what to show from the shared flags, not from intent data.
     */
    private BroadcastReceiver courseHomeRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Request starting: the spinner appears only if nothing has loaded yet, so a refresh
            // over loaded lists leaves them on screen.
            if(isWaitingForCourses){
                if(!areCoursesLoaded) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.GONE);
                }
            }else{
                // Request finished, successfully or not, so the pull-to-refresh indicator is
                // stopped.
                if(refreshRecentCourses.isRefreshing()){
                    refreshRecentCourses.setRefreshing(false);
                }
                // Lists loaded at some point: a failed refresh keeps showing the earlier lists,
                // and only a successful one rebinds the rows.
                if(areCoursesLoaded) {
                    // A missing extra counts as failure; the JSON-error and network-error paths
                    // send the intent without it.
                    boolean success = intent.getBooleanExtra("success",false);
                    if(success){
                        courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // All three lists empty: after a success the "no courses" message is shown,
                    // after a failure the connection problem message.
                    if (courseVideoList.isEmpty() && courseAudioList.isEmpty() && courseBookList.isEmpty()) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if(success) {
                            ivNoItemExists.setImageResource(R.drawable.ic_no_course);
                            tvNoItemExists.setText(R.string.no_courses_available);
                            noItemLinearLayoutExists.setVisibility(View.VISIBLE);
                            noItemLinearLayoutFailed.setVisibility(View.GONE);

                        }else{
                                refreshImageView.setImageResource(R.drawable.ic_not_connected);
                                noItemTextViewFailed.setText(R.string.there_is_a_problem);
                                noItemLinearLayoutExists.setVisibility(View.GONE);
                                noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noItemLayout.setVisibility(View.GONE);
                    }
                }else{
                    // Nothing has ever loaded and the request is over, so the failure layout
                    // replaces the spinner.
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
     * Sends the home-courses POST unless one is already in flight. For example, two quick pulls to
     * refresh produce one request, because isWaitingForCourses is still true on the second call.
     */
    private void createGetCourseHomeRequest() {
        if(!isWaitingForCourses) {
            isWaitingForCourses = true;
            // The flag is set before this start broadcast so the receiver sees the waiting state
            // and can show progress.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_HOME_RECENT_COURSES_VIEW));

            Map<String, String> params = new HashMap<>();
            // The only parameter sent is the session's user id, converted to a string.
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            Log.d(TAG, "UserId create Get"+ sessionManager.getUserId());
            StringRequest stringRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_COURSE_HOME,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Each list is parsed from its own key, with "textCourses" filling
                                // the book list. New list objects replace the fields, so the rows
                                // must be rebound, which the receiver does on success.
                                courseVideoList = Parser.parseAllHomeCourses(jsonObject, "videoCourses");
                                courseAudioList = Parser.parseAllHomeCourses(jsonObject, "audioCourses");
                                courseBookList = Parser.parseAllHomeCourses(jsonObject, "textCourses");
                                Log.d("HomeFragment2", "SizeVideo " + courseVideoList.size());
                                // Flags are updated before the end broadcast so the receiver sees
                                // a finished, loaded state.
                                isWaitingForCourses = false;
                                areCoursesLoaded = true;
                                Intent intent = new Intent(Constants.UPDATE_HOME_RECENT_COURSES_VIEW);
                                intent.putExtra("success", true);
                                myApp.sendBroadcast(intent);
                            } catch (JSONException e) {
                                // On a parse error areCoursesLoaded stays unchanged and the end
                                // broadcast has no success extra, so the receiver either shows
                                // failure or keeps the old lists.
                                Log.d(TAG, "json error");

                                isWaitingForCourses = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_HOME_RECENT_COURSES_VIEW));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors take the same end path as a parse error.
                    Utils.printVolleyError(error, TAG);
                    isWaitingForCourses = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_HOME_RECENT_COURSES_VIEW));
                }
            }, params);
            // The listeners above run later, after this method has returned, when Volley delivers
            // the response or error.
            requestQueue.add(stringRequest);
        }
    }



    @Override
    public void onRefresh() {
        // If a request is already running this does nothing, and the indicator stops when that
        // request's end broadcast arrives.
        createGetCourseHomeRequest();
    }


    /**
     * Fixed three-row adapter (video at 0, audio at 1, books at 2), with each row hosting an inner
     * horizontal adapter.
     */
    public class CourseHomeMainRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        Context context;
        LayoutInflater layoutInflater;

        public CourseHomeMainRecyclerViewAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each position has its own view type, which the holder passes to its inner adapter,
            // so a row holder is only reused for the same course type.
            View itemView = layoutInflater.inflate(R.layout.layout_item_course_home,parent,false);
            return new ItemViewHolder(itemView, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          if(holder instanceof ItemViewHolder) {
              ItemViewHolder courseHomeHolder = ((ItemViewHolder)holder);
              if(position == 0){
                  // Gives the inner adapter the current list object, which matters after a fetch
                  // replaces the list fields. Empty rows are set to GONE but still take an adapter
                  // position.
                  courseHomeHolder.courseHomeRecyclerViewAdapter.setCourseList(courseVideoList);
                  courseHomeHolder.ivCourseType.setImageResource(R.drawable.ic_type_video_pr_color);
                  courseHomeHolder.tvCourseTypeTitle.setText(R.string.courses_with_video);
                  if(courseVideoList.isEmpty()){
                      courseHomeHolder.itemView.setVisibility(View.GONE);
                  }else{
                      courseHomeHolder.itemView.setVisibility(View.VISIBLE);
                  }
              }else if(position == 1){
                  courseHomeHolder.courseHomeRecyclerViewAdapter.setCourseList(courseAudioList);
                  courseHomeHolder.ivCourseType.setImageResource(R.drawable.ic_type_headset_pr_color);
                  courseHomeHolder.tvCourseTypeTitle.setText(R.string.courses_with_audio);
                  if(courseAudioList.isEmpty()){
                      courseHomeHolder.itemView.setVisibility(View.GONE);
                  }else{
                      courseHomeHolder.itemView.setVisibility(View.VISIBLE);
                  }
              }else if(position == 2){
                  courseHomeHolder.courseHomeRecyclerViewAdapter.setCourseList(courseBookList);
                  courseHomeHolder.ivCourseType.setImageResource(R.drawable.ic_type_text_pr_color);
                  courseHomeHolder.tvCourseTypeTitle.setText(R.string.courses_with_books);
                  if(courseBookList.isEmpty()){
                      courseHomeHolder.itemView.setVisibility(View.GONE);
                  }else{
                      courseHomeHolder.itemView.setVisibility(View.VISIBLE);
                  }
              }

          }
        }

        @Override
        public int getItemCount() {
            // Always three rows whatever the data; empty rows are hidden at bind time instead.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position other than 0 or 1 is treated as books.
            if(position == 0){
                return TYPE_ITEM_VIDEOS;
            }else if(position == 1){
                return TYPE_ITEM_AUDIOS;
            }else{
                return TYPE_ITEM_BOOKS;
            }
        }
    }

    /**
     * Row holder owning one inner adapter fixed to the row's course type, shown with a horizontal
     * LinearLayoutManager.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private CourseHomeRecyclerViewAdapter courseHomeRecyclerViewAdapter;
        private RecyclerView recyclerViewDetails;
        private TextView tvCourseTypeTitle;
        private ImageView ivCourseType;
        private int type;
        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            recyclerViewDetails = itemView.findViewById(R.id.recyclerViewDetails);
            courseHomeRecyclerViewAdapter = new CourseHomeRecyclerViewAdapter(HomeFragment.this.
                    getContext(),type);
            recyclerViewDetails.setAdapter(courseHomeRecyclerViewAdapter);
            recyclerViewDetails.setLayoutManager(new LinearLayoutManager(HomeFragment.this.
                    getContext(),LinearLayoutManager.HORIZONTAL,false));
            tvCourseTypeTitle = itemView.findViewById(R.id.tvCourseTypeTitle);
            ivCourseType = itemView.findViewById(R.id.ivCourseType);
        }

    }

    /**
     * Inner adapter for one course type. It shows each course as a card, plus one "more" card at
     * the end when there are 10 or more courses.
     */
    public class CourseHomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        LayoutInflater layoutInflater;
        Context context;
        /**
         * Starts empty so counts work before setCourseList is called. After that it holds the
         * fragment's own list object, so in-place replacements show up on the next
         * notifyDataSetChanged.
         */
        private List<Course> courseList = new ArrayList<>();
        private int type;

        public CourseHomeRecyclerViewAdapter(Context context, int type) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.type = type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The "more" layout depends on the row type; an unknown type falls through to the card
            // switch below.
            if(viewType == TYPE_MORE) {
                switch (type) {
                    case TYPE_ITEM_VIDEOS:
                        return new VideoMoreCourseViewHolder(layoutInflater.inflate(R.layout.layout_item_course_home_more_video,
                                parent, false));
                    case TYPE_ITEM_AUDIOS:
                        return new AudioMoreCourseViewHolder(layoutInflater.inflate(R.layout.layout_item_course_home_more_audio,
                                parent, false));
                    case TYPE_ITEM_BOOKS:
                        return new BookMoreCourseViewHolder(layoutInflater.inflate(R.layout.layout_item_course_home_more_book,
                                parent, false));
                }
            }
            // Video and audio get media holders with thumbnail, profile image and description; any
            // other type gets a book card.
            switch (type) {
                case TYPE_ITEM_VIDEOS:
                    return new VideoCourseHomeViewHolder(layoutInflater.inflate(R.layout.layout_item_course_home_details_video,
                            parent, false), context);
                case TYPE_ITEM_AUDIOS:
                    return new AudioCourseHomeViewHolder(layoutInflater.inflate(R.layout.layout_item_course_home_details_audio,
                            parent, false), context);
                default:
                    return new BookCourseHomeViewHolder(layoutInflater.inflate(R.layout.layout_item_course_home_details_book,
                            parent, false), context);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof  CourseHomeViewHolder){
                CourseHomeViewHolder courseHomeViewHolder = (CourseHomeViewHolder) holder;
                // Only course positions reach this branch. The one extra position, which equals
                // the list size, is bound as a MoreCourseViewHolder, so this index is in range.
                Course course = courseList.get(position);
                int courseItemCount = course.getCourseItemCount();
                Log.d(TAG, course.getLastCourseItemId() + " " + course.getLastProgress());
                courseHomeViewHolder.tvCourseTitle.setText(course.getSubject());
                // Counts of zero or less hide the label. A count of 1 uses the singular string and
                // larger counts the plural, both filled with the count as text; for example 3
                // gives the plural string with "3".
                if(courseItemCount == -1 || courseItemCount <= 0){
                    courseHomeViewHolder.tvCourseItemCount.setVisibility(View.GONE);
                }else {
                    int textResId;
                    if (courseItemCount == 1) {
                        textResId = R.string.lessons_completed_number_singular;
                    } else {
                        textResId = R.string.lessons_completed_number_plural;
                    }

                    courseHomeViewHolder.tvCourseItemCount.setText(getString(textResId, String.valueOf(courseItemCount)));
                    courseHomeViewHolder.tvCourseItemCount.setVisibility(View.VISIBLE);
                }
                // Each holder keeps one listener and rebinding only swaps its course, so a
                // recycled card opens the course it now shows.
                CourseHomeViewHolder.CourseDetailsClickListener courseDetailsClickListener =
                        courseHomeViewHolder.courseDetailsClickListener;
                courseDetailsClickListener.setCourse(course);
                courseHomeViewHolder.frameCourseThumbnail.setOnClickListener(courseDetailsClickListener);

                if(courseHomeViewHolder instanceof MediaCourseHomeViewHolder){
                    MediaCourseHomeViewHolder mediaCourseHomeViewHolder = (MediaCourseHomeViewHolder) courseHomeViewHolder;
                    String thumbnail = course.getThumbnail();
                    String profile = course.getAuthorProfile();
                    // course types: 1 = video, 2 = audio
                    switch (course.getType()){
                        case 1:
                            thumbnail = course.getThumbnail();
                            mediaCourseHomeViewHolder.simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.bg_default_video);
                            break;
                        case 2:
                            thumbnail = String.valueOf(R.drawable.bg_default_audio);
                            mediaCourseHomeViewHolder.simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.bg_default_audio);
                            break;
                    }
                    Uri thumbnailUri = null;
                    if(course.getType() == 1){
                        thumbnailUri = Uri.parse(thumbnail);
                    }else if(course.getType() == 2){
                        thumbnailUri = new Uri.Builder().scheme("res").path(thumbnail).build();
                    }
                    if(thumbnailUri != null)
                        mediaCourseHomeViewHolder.simpleDraweeView.setImageURI(thumbnailUri);
                    mediaCourseHomeViewHolder.ivProfileImage.setImageURI(Uri.parse(profile));
                    mediaCourseHomeViewHolder.tvCourseDesc.setText(course.getDescription());
                }


            }else if(holder instanceof MoreCourseViewHolder){
                // A new listener is set on every bind. It opens the full list for this row's type,
                // and the result for CODE_RECENT_ACTIVITIES triggers a refetch.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three row types pass this check, so the "more" card in any row opens
                        // the list.
                        if(type == TYPE_ITEM_VIDEOS || type == TYPE_ITEM_AUDIOS || type == TYPE_ITEM_BOOKS) {
                            Intent intent = new Intent(getContext(),
                                    RecentCourseActivity.class);
                            intent.putExtra("type", type);
                            startActivityForResult(intent, CODE_RECENT_ACTIVITIES);
                        }
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // Rows with 10 or more courses get one extra position. For example, 12 courses give 13
            // items with the "more" card at position 12, while 9 courses give 9 items and no
            // "more" card.
            int count = courseList.size();
            if(count >= 10){
                return count+1;
            }
            return count;
        }

        /**
         * Keeps the passed list reference rather than a copy, then redraws the row.
         */
        public void setCourseList(ArrayList<Course> courseList) {
            this.courseList = courseList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            int count = courseList.size();
            // TYPE_MORE applies only to the position just past the last course, and only when
            // there are at least 10 courses.
            if(position == count && count >= 10){
                return TYPE_MORE;
            }else{
                return TYPE_MEDIA;
            }
        }
    }

    /**
     * The video, audio and book holder subclasses add no fields; they differ only in the layout
     * inflated for them.
     */
    public class VideoCourseHomeViewHolder extends MediaCourseHomeViewHolder{


        public VideoCourseHomeViewHolder(View itemView, Context context) {
            super(itemView, context);
        }
    }

    public class AudioCourseHomeViewHolder extends MediaCourseHomeViewHolder{

        public AudioCourseHomeViewHolder(View itemView, Context context) {
            super(itemView, context);
        }
    }

    public class BookCourseHomeViewHolder extends CourseHomeViewHolder{

        public BookCourseHomeViewHolder(View itemView, Context context) {
            super(itemView, context);
        }
    }
    /**
     * Adds the description and two Fresco drawee views: the course thumbnail and the author
     * profile image.
     */
    public class MediaCourseHomeViewHolder extends CourseHomeViewHolder{
        TextView tvCourseDesc;
        SimpleDraweeView simpleDraweeView;
        SimpleDraweeView ivProfileImage;

        public MediaCourseHomeViewHolder(View itemView,Context context) {
            super(itemView,context);
            tvCourseDesc = itemView.findViewById(R.id.tvCourseDesc);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.ivCourseThumbnail);
            ivProfileImage = (SimpleDraweeView) itemView.findViewById(R.id.ivProfileImage);
        }


    }

    /**
     * Base card holder for all course types. frameCourseThumbnail is the click target, and the
     * details listener is created once per holder.
     */
    public class CourseHomeViewHolder extends RecyclerView.ViewHolder{
        Context context;
        CourseDetailsClickListener courseDetailsClickListener;
        TextView tvCourseItemCount;
        TextView tvCourseTitle;
        View frameCourseThumbnail;
        public CourseHomeViewHolder(final View itemView,Context context) {
            super(itemView);
            this.context = context;
            // Every card type looks up its lesson-count label under the id tvVideoCount.
            tvCourseItemCount = (TextView) itemView.findViewById(R.id.tvVideoCount);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            frameCourseThumbnail = itemView.findViewById(R.id.frameCourseThumbnail);
            courseDetailsClickListener = new CourseDetailsClickListener(context);

        }
        /**
         * Opens a course. Courses with isProgress go straight to the video player, or to the book
         * reader for type 3; all others go to the details screen. The course travels as the
         * "course" extra and its result returns under CODE_COURSE_DETAILS.
         */
        public class CourseDetailsClickListener implements View.OnClickListener{
            private Course course;
            private Context context;

            public CourseDetailsClickListener(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View view) {
                // Clicks before a course has been set do nothing.
                if(course != null){
                    Intent intent;
                    if(course.isProgress()){
                        Class playActivity = PlayVideoActivity.class;
                        // course type 3 is a text (book) course
                        if(course.getType() == 3){
                            playActivity = ReadBookActivity.class;
                        }
                        intent = new Intent(context, playActivity);
                    }else{
                        intent = new Intent(context, CourseDetailsActivity.class);
                    }
                    intent.putExtra("course",course);
                    // Scene transitions need Lollipop or later; older versions start the same
                    // activity for a result without the animation.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        transitionTo(intent,CODE_COURSE_DETAILS);
                    }else{
                        startActivityForResult(intent,CODE_COURSE_DETAILS);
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
             * Builds shared-element participants from the host activity and starts the activity
             * for a result with those options, so the result still reaches onActivityResult.
             */
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void transitionTo(Intent i, int code) {
                Pair<View, String>[] participants = TransitionHelper.createSafeTransitionParticipants(getActivity(), true);
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), participants);
                startActivityForResult(i, code, transitionActivityOptions.toBundle());
            }
        }
    }


    public class VideoMoreCourseViewHolder extends MoreCourseViewHolder{

        public VideoMoreCourseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AudioMoreCourseViewHolder extends MoreCourseViewHolder{

        public AudioMoreCourseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BookMoreCourseViewHolder extends MoreCourseViewHolder{

        public BookMoreCourseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Base for the "more" cards; it holds no views of its own, since the inner adapter attaches
     * the click handler at bind time.
     */
    public class MoreCourseViewHolder extends RecyclerView.ViewHolder{

        public MoreCourseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Handles two actions: progress updates that patch one course in place, and a request to
     * refetch every list.
     */
    private BroadcastReceiver updateCurrentMillisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null){
                if(action.equals(Constants.UPDATE_CURRENT_MILLIS_VIEW)){
                    Course course = intent.getParcelableExtra("course");
                    if(course != null){
                        // The -1 default marks a missing time. A patch is applied only when the
                        // time is not negative and the item id is present and non-empty.
                        long millis = intent.getLongExtra("currentMilliSec",-1);
                        String lastCourseItemId = intent.getStringExtra("lastVideoId");
                        if(millis > -1 && lastCourseItemId != null && !lastCourseItemId.equals("")) {
                            findAndReplaceCourseByCourseId(course, lastCourseItemId, millis);
                        }
                    }
                }else if(action.equals(Constants.UPDATE_HOME_COURSES)){
                  createGetCourseHomeRequest();
                }
            }
        }
    };

    /**
     * Saves the lists and loaded flag so onCreateView can restore them without a new request.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_VIDEO_COURSES, courseVideoList);
        outState.putParcelableArrayList(KEY_AUDIO_COURSES, courseAudioList);
        outState.putParcelableArrayList(KEY_BOOK_COURSES, courseBookList);
        outState.putBoolean(KEY_COURSES_LOADED, areCoursesLoaded);
    }

    /**
     * Unregisters both receivers registered in onAttach, so their broadcasts stop updating this
     * fragment after it detaches.
     */
    @Override
    public void onDetach() {
        if(getActivity() != null){
            getActivity().unregisterReceiver(courseHomeRequestedReceiver);
            getActivity().unregisterReceiver(updateCurrentMillisReceiver);
        }
        super.onDetach();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // One receiver tracks request start and end; the other handles progress patches and
        // refetch requests.
        context.registerReceiver(courseHomeRequestedReceiver,
                new IntentFilter(Constants.UPDATE_HOME_RECENT_COURSES_VIEW));
        IntentFilter intentFilter = new IntentFilter(Constants.UPDATE_CURRENT_MILLIS_VIEW);
        intentFilter.addAction(Constants.UPDATE_HOME_COURSES);
        context.registerReceiver(updateCurrentMillisReceiver,
                intentFilter);
    }

    /**
     * Every returning activity first triggers two broadcasts for other screens. Then a course
     * returned under CODE_COURSE_DETAILS replaces its match in place; a missing course or missing
     * data, or any return from the recent list, causes a refetch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        myApp.sendBroadcast(new Intent(Constants.UPDATE_PROGRESS_COURSES));
        myApp.sendBroadcast(new Intent(Constants.UPDATE_RESET_ACCOMPLISHED_COURSES));
        if (requestCode == CODE_COURSE_DETAILS) {
            if (data != null) {
                Course course = data.getParcelableExtra("course");
                if(course != null){
                    findAndReplaceCourseByCourseId(course);
                }else{
                    createGetCourseHomeRequest();
                }
            }else{
                createGetCourseHomeRequest();
            }
        }else if(requestCode == CODE_RECENT_ACTIVITIES){
            Log.d(TAG, "Result from recent activities");
            createGetCourseHomeRequest();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Searches the video, then audio, then book list for the first course with an equal id, and
     * puts the returned object in that slot. It stops at the first list containing the course and
     * changes nothing if no list does. For example, an id found at audio index 2 replaces audio
     * slot 2 and rebinds all rows.
     */
    private void findAndReplaceCourseByCourseId(Course course) {
        int pos = -1;
        for(int i=0; i< courseVideoList.size(); i++){
            if(courseVideoList.get(i).getCourseId().equals(course.getCourseId())){
                pos = i;
                break;
            }
        }
        if(pos != -1){
            // Removing and re-inserting at the same index keeps the list order, with the new
            // object in the old slot.
            courseVideoList.remove(pos);
            courseVideoList.add(pos, course);
            courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();
        }else{
            for(int i=0; i< courseAudioList.size(); i++){
                if(courseAudioList.get(i).getCourseId().equals(course.getCourseId())){
                    pos = i;
                    break;
                }
            }
            if(pos != -1){
                courseAudioList.remove(pos);
                courseAudioList.add(pos, course);
                courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();
            }else{
                for(int i=0; i< courseBookList.size(); i++){
                    if(courseBookList.get(i).getCourseId().equals(course.getCourseId())){
                        pos = i;
                        break;
                    }
                }
                if(pos != -1){
                    courseBookList.remove(pos);
                    courseBookList.add(pos, course);
                    courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();

                }
            }
        }

    }

    /**
     * Same search order as the other overload, but it first writes the last item id and progress
     * into the incoming course object before inserting it, so that object is changed too.
     */
    private void findAndReplaceCourseByCourseId(Course course, String lastCourseItemId, long progress) {
        int pos = -1;
        for(int i=0; i< courseVideoList.size(); i++){
            if(courseVideoList.get(i).getCourseId().equals(course.getCourseId())){
                pos = i;
                break;
            }
        }
        if(pos != -1) {
            courseVideoList.remove(pos);
            course.setLastCourseItemId(lastCourseItemId);
            course.setLastProgress(progress);
            courseVideoList.add(pos, course);
            courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();
        }else{
            for(int i=0; i< courseAudioList.size(); i++){
                if(courseAudioList.get(i).getCourseId().equals(course.getCourseId())){
                    pos = i;
                    break;
                }
            }
            if(pos != -1){
                courseAudioList.remove(pos);
                course.setLastCourseItemId(lastCourseItemId);
                course.setLastProgress(progress);
                courseAudioList.add(pos, course);
                courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();
            }else{
                for(int i=0; i< courseBookList.size(); i++){
                    if(courseBookList.get(i).getCourseId().equals(course.getCourseId())){
                        pos = i;
                        break;
                    }
                }
                if(pos != -1){
                    courseBookList.remove(pos);
                    course.setLastCourseItemId(lastCourseItemId);
                    course.setLastProgress(progress);
                    courseBookList.add(pos, course);
                    courseHomeMainRecyclerViewAdapter.notifyDataSetChanged();

                }
            }
        }

    }

}
