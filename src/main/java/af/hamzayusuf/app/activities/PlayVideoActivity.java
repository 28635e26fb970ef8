/*
 * Plays one lesson of a course at a time in ExoPlayer above a paged list of the course's lessons,
 * and reports the viewer's progress to the server through Volley. Each request sets a busy flag
 * and sends an app-wide broadcast before and after it runs. Two receivers registered in onStart
 * read those flags and the extras to redraw the list, the empty views, the status buttons and the
 * dialogs. The playing lesson is courseVideos at currentIndex, and initializePlayer does nothing
 * until a page has loaded and an index is chosen. Progress is saved when the user switches
 * lessons, when playback ends and in onStop.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.exoplayer.TrackSelectionHelper;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.model.CourseItem;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener, SensorEventListener, TabLayout.OnTabSelectedListener {

    /**
     * Saved-state keys for the paging cursor, the remaining count and the loaded lessons.
     * onSaveInstanceState writes them and onCreate reads them back.
     */
    private static final String KEY_LAST_ID = "last_id";
    private static final String KEY_LAST_ORDER = "last_order";
    private static final String KEY_TOTAL_REM = "total_remaining";
    private static final String KEY_VIDEOS = "videos";

    private static final String KEY_FULL_SCREEN = "full_screen";
    private static final String KEY_VIDEOS_LOADED = "are_videos_loaded";

    /**
     * Used as the intent extra for the course at launch and in the result sent back on leaving,
     * and also as its saved-state key.
     */
    private static final String KEY_COURSE = "course";
    /**
     * On a new launch this extra is read into tempIndex, but from saved state it is restored
     * straight into currentIndex.
     */
    private static final String KEY_CURRENT_INDEX = "currentIndex";
    /**
     * Menu ids for the toolbar items built in updateButtonVisibilities and matched in
     * onOptionsItemSelected. Several items may share one of the three track ids, and menuItems
     * tells them apart by the item object.
     */
    final int fullScreenId = 1;
    final int videoId = 2;
    final int audioId = 3;
    final int textId = 4;
    private static final int TYPE_COURSE_DETAIL_ITEM = 0;
    /**
     * getItemViewType returns TYPE_LAST_ITEM for the position just past the lessons and
     * TYPE_VIDEO_ITEM for every other position.
     */
    private static final int TYPE_VIDEO_ITEM = 1;
    private static final int TYPE_LAST_ITEM = 2;

    /**
     * Page size sent as recordsPerPage. THRESHOLD is how many rows before the end of the list the
     * scroll listener asks for the next page.
     */
    private static final int PER_PAGE = 30;
    private static final int THRESHOLD = 10;
    /**
     * A lesson counts as completed once more than this percentage has played. For example, 71
     * marks it but exactly 70 does not.
     */
    public static final int VIDEO_COMPLETED_PERCENTAGE = 70;
    private static final String TAG = PlayVideoActivity.class.getSimpleName();
    /**
     * Request kinds passed to createChangeCourseStatusRequest and echoed back in the status
     * broadcast's requestType extra.
     */
    private static final int SET_ACCOMPLISHED = 3;
    private static final int REMOVE_ACCOMPLISHED = 4;
    private static final int ADD_TO_PROGRESS = 1;
    private static final int REMOVE_FROM_PROGRESS = 2;

    private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    private SwipeRefreshLayout refreshCourseDetails;
    private RecyclerView rvVideos;
    private VideosAdapter videosAdapter;
    private LinearLayoutManager videosLinearLayoutManager;

    /**
     * Loaded lessons in server order. The adapter shows them followed by one footer row, and
     * currentIndex indexes into this list.
     */
    private ArrayList<CourseItem> courseVideos = new ArrayList<>();
    /**
     * Holds the server's remaining count minus the lessons in the last answer plus PER_PAGE. A
     * value above PER_PAGE means more pages are expected, and both the scroll listener and the
     * footer row test it that way.
     */
    private int totalItemRemaining;
    /**
     * Cursor taken from the last lesson of the latest answer. lastOrder is sent as the order
     * parameter, and onRefresh resets both.
     */
    private String lastId = "";
    private long lastOrder = 0L;
    private ImageView refreshImageView;
    private TextView noItemTextViewFailed;
    private View noItemLinearLayoutFailed;
    private View noItemLinearLayoutExists;
    private TextView tvNoItemExists;
    private View noItemLayout;
    private ImageView ivNoItemExists;
    /**
     * True while a lesson page request is in flight. It blocks a second request and tells the
     * receiver and the footer row to show loading.
     */
    boolean isVideosLoading;


    private Course course;

    /**
     * Index of the playing lesson, or -1 before one is chosen. tempIndex holds the launch intent's
     * index until the first page arrives.
     */
    private int currentIndex = -1;
    private int tempIndex = -1;
    private ProgressBar progressBar;
    ZaytunaApplication myApp;
    private RequestQueue requestQueue;

    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    /**
     * Set while a course-status or watched-lesson request is in flight. Both kinds share this
     * flag, so a second request of either kind made meanwhile is dropped without being sent.
     */
    private boolean isWaitingForCourseStatus;
    View layoutRemoveAccomplished;
    View layoutRemoveProgress;
    View layoutAddProgress;

    /**
     * Accelerometer state for onSensorChanged: the last clear orientation, a count of flips, and
     * the start and length of the current counting window.
     */
    boolean isLandscape;
    boolean isPortrait;
    int rotation;
    long rotationStartMillis;
    long currentTimeMillis;
    long timeSinceRotation;
    View layoutCourseVideos;
    private View progressBuffering;

    private TextView tvCourseAuthorName;
    private TextView tvCourseRegDate;
    private TextView tvVideoTitle;
    private SimpleDraweeView ivProfileImage;
    private TextView tvVideoDesc;
    View rootView;
    /**
     * Becomes true after the first successful page and survives a restore. With it set, onStart
     * does not reload and initializePlayer may run.
     */
    boolean areVideosLoaded;
    TabLayout tabLayout;
    ScrollView scrollTranscription;

    /**
     * Process-wide cookie handler installed in onCreate. It keeps cookies only from the server
     * that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Handler mainHandler;
    private EventLogger eventLogger;
    private SimpleExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    /**
     * Play-when-ready value carried from releasePlayer to the next initializePlayer. restartPlayer
     * sets it back to true for a new lesson.
     */
    private boolean shouldAutoPlay;

    /**
     * Maps each track-type menu item to the index of its renderer. It is cleared and refilled
     * together with the menu.
     */
    private HashMap<MenuItem, Integer> menuItems = new HashMap<>();
    private PlayerView playerView;
    private boolean inErrorState;
    /**
     * Compared by reference in onTracksChanged, so the unsupported-track toasts appear once for
     * each new set of track groups.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Window and position to resume from. resumeWindow equal to C.INDEX_UNSET means the next
     * prepare starts at the default position.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * One static meter shared by every instance. It feeds both adaptive track selection and the
     * media data source factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private Toolbar toolbar;
    /**
     * firstDone makes the first READY state seek to the course's saved position, once per activity
     * instance. isReady is set when the user taps another lesson, so a later READY seeks to that
     * lesson's saved progress and then clears it.
     */
    private boolean firstDone;
    private boolean isReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The explode enter transition needs the Lollipop transition API.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setupWindowAnimations();
        }
        // Starting at -1 means the first clear reading only brings the count to 0 instead of
        // counting as a rotation. That reading flips isLandscape or isPortrait from their initial
        // false.
        rotation = -1;
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (senSensorManager != null) {
            senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        shouldAutoPlay = true;
        // There is no resume point yet, so the first prepare starts the lesson from its default
        // position.
        clearResumePosition();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installs the shared cookie manager only if another handler is in place; later instances
        // find it already set.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        setContentView(R.layout.activity_play_video);

        // A restore brings back the list, cursor and chosen lesson, so with areVideosLoaded true
        // onStart skips the first request. A new launch only has the course and a wished index.
        if (savedInstanceState != null) {
            courseVideos = savedInstanceState.getParcelableArrayList(KEY_VIDEOS);
            totalItemRemaining = savedInstanceState.getInt(KEY_TOTAL_REM);
            lastOrder = savedInstanceState.getLong(KEY_LAST_ORDER);
            lastId = savedInstanceState.getString(KEY_LAST_ID);
            areVideosLoaded = savedInstanceState.getBoolean(KEY_VIDEOS_LOADED);
            course = savedInstanceState.getParcelable(KEY_COURSE);
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);

        } else {
            Intent intent = getIntent();
            if (intent != null) {
                course = intent.getParcelableExtra(KEY_COURSE);
                tempIndex = intent.getIntExtra(KEY_CURRENT_INDEX, -1);
            }
        }

        // Shared request queue, application and session objects used by every request this
        // activity sends.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        myApp = ZaytunaApplication.getMyApp();
        sessionManager = SessionManager.getInstance(this);

        refreshCourseDetails = (SwipeRefreshLayout) findViewById(R.id.refreshCourseDetails1);
        refreshCourseDetails.setOnRefreshListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressItems);
        progressBuffering = findViewById(R.id.progressBuffering);
        noItemLayout = findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
        noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);
        refreshImageView = (ImageView) findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView) findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) findViewById(R.id.ivNoItemExists);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        int tabName = R.string.videos;
        // A course of type 2 labels the first tab as audios. The same type picks the shorter audio
        // player height below and in onConfigurationChanged.
        if (course != null && course.getType() == 2) {
            tabName = R.string.audios;
        }
        tabLayout.addTab(tabLayout.newTab().setText(tabName));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.transcription));

        tabLayout.addOnTabSelectedListener(this);

        scrollTranscription = (ScrollView) findViewById(R.id.scrollTranscription);

        rvVideos = (RecyclerView) findViewById(R.id.rvVideos1);
        videosAdapter = new VideosAdapter();
        videosLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        rvVideos.setLayoutManager(videosLinearLayoutManager);
        rvVideos.setAdapter(videosAdapter);
        rvVideos.addOnScrollListener(new VideosScrollListener());
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);
        // One-shot listener that removes itself first, then sets the player area's height from a
        // dimension resource after the first layout pass. Applying COMPLEX_UNIT_PX returns the
        // pixel value unchanged, so the metrics object has no effect on the result.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        DisplayMetrics metrics = new DisplayMetrics();
                        int h = R.dimen.course_height;
                        if (course.getType() == 2) {
                            h = R.dimen.course_height_audio;
                        }
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(h), metrics);
                        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    }
                });


        layoutCourseVideos = findViewById(R.id.layoutCourseVideos);
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        tvCourseAuthorName = (TextView) findViewById(R.id.tvCourseAuthorName);
        tvCourseRegDate = (TextView) findViewById(R.id.tvCourseRegDate);
        tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
        ivProfileImage = (SimpleDraweeView) findViewById(R.id.ivProfileImage);
        tvVideoDesc = (TextView) findViewById(R.id.tvVideoDesc);


        layoutRemoveAccomplished = findViewById(R.id.layoutRemoveAccomplished);
        layoutRemoveProgress = findViewById(R.id.layoutRemoveProgress);
        layoutAddProgress = findViewById(R.id.layoutAddProgress);

        layoutRemoveAccomplished.setOnClickListener(this);
        layoutRemoveProgress.setOnClickListener(this);
        layoutAddProgress.setOnClickListener(this);

        // The header and title bar are filled only when a course arrived. A registration date of
        // -1 or less leaves the date text empty.
        if (course != null) {
            String authorImage = course.getAuthorProfile();
            tvCourseAuthorName.setText(course.getAuthorName());
            changeVideoTitleAndDescStatus();
            long dateTime = course.getRegDate();
            if (dateTime > -1) {
                String timeAgo = DateUtils.getRelativeTimeSpanString(dateTime).toString();
                tvCourseRegDate.setText(timeAgo);
            }
            ivProfileImage.setImageURI(Uri.parse(authorImage));
            changeCourseViewStatus();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(course.getSubject());
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Shows exactly one of the three status buttons. Accomplished wins over in-progress, and a
     * course in neither state offers adding to progress.
     */
    private void changeCourseViewStatus() {
        if (course.isAccomplished()) {
            layoutAddProgress.setVisibility(View.GONE);
            layoutRemoveProgress.setVisibility(View.GONE);
            layoutRemoveAccomplished.setVisibility(View.VISIBLE);
        } else if (course.isProgress()) {
            layoutAddProgress.setVisibility(View.GONE);
            layoutRemoveProgress.setVisibility(View.VISIBLE);
            layoutRemoveAccomplished.setVisibility(View.GONE);
        } else {
            layoutAddProgress.setVisibility(View.VISIBLE);
            layoutRemoveProgress.setVisibility(View.GONE);
            layoutRemoveAccomplished.setVisibility(View.GONE);
        }
    }

    /**
     * With a lesson chosen and lessons loaded, shows that lesson's trimmed title and its
     * description rendered as HTML. Otherwise it falls back to the course subject and plain
     * description. A null title or description clears that text.
     */
    private void changeVideoTitleAndDescStatus() {
        if (currentIndex != -1 && !courseVideos.isEmpty()) {
            CourseItem courseItem = courseVideos.get(currentIndex);
            if (courseItem != null) {
                String title = courseItem.getTitle();
                if (title != null) {
                    title = title.trim();
                    tvVideoTitle.setText(title);
                } else {
                    tvVideoTitle.setText("");
                }
                String videoDesc = courseItem.getDescription();
                if (videoDesc != null) {
                    videoDesc = videoDesc.trim();
                    tvVideoDesc.setText(Html.fromHtml(videoDesc));
                } else {
                    tvVideoDesc.setText("");
                }
            }
        } else {
            tvVideoTitle.setText(course.getSubject());
            tvVideoDesc.setText(course.getDescription());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receivers are registered before the first request, so its start and end broadcasts
        // reach them. onStop unregisters both, so broadcasts sent while the activity is stopped
        // are not received.
        registerReceiver(courseVideosReceiver, new IntentFilter(Constants.UPDATE_COURSE_ITEMS_VIEW));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.UPDATE_WATCHED_VIDEO);
        intentFilter.addAction(Constants.UPDATE_COURSE_STATUS);
        registerReceiver(courseStatusChangeReceiver, intentFilter);

        if (!areVideosLoaded) {
            createGetVideosForCourseRequest(false);
        }
        // On API levels above 23 the player is built in onStart, and on older ones in onResume.
        // initializePlayer itself waits until a lesson is chosen.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (senAccelerometer != null) {
            senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Also builds the player whenever none exists, for example when onStart's attempt returned
        // early because no lessons had loaded yet.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates while paused, matching the registration in onResume.
        if (senAccelerometer != null) {
            senSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(courseVideosReceiver);
        unregisterReceiver(courseStatusChangeReceiver);


        // Saves the playing position before releasing the player, because releasePlayer nulls it.
        // This runs only for a course in progress with a lesson chosen.
        if (areVideosLoaded && currentIndex != -1 && !courseVideos.isEmpty() && course.isProgress()) {
            long currentMilliSec = player.getCurrentPosition();
            CourseItem courseItem = courseVideos.get(currentIndex);
            String courseItemId = courseItem.getCourseItemId();
            createUpdateCurrentVideo(courseItemId, currentMilliSec);

            // Example: 42000 of 60000 ms gives 70, which is not above VIDEO_COMPLETED_PERCENTAGE,
            // so the lesson is marked completed only if it already was. This watched request is
            // dropped if another status or watched request is still pending.
            int percentage = (int) (((double) currentMilliSec / player.getDuration()) * 100.0);
            createSetVideoWatchedRequest(courseItemId, currentMilliSec, courseItem.isCompleted() || percentage > VIDEO_COMPLETED_PERCENTAGE, percentage);

        }

        releasePlayer();

    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing progress dialog before the window goes away.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The full-screen item forces the opposite orientation. onSensorChanged may later lift
            // that lock when the device is physically turned and system auto-rotate is on.
            case fullScreenId:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                return true;
            case videoId:
            case audioId:
            case textId:
                // Track items open the selection dialog for the renderer stored with this item.
                // Nothing happens before track info exists or for an item not in menuItems.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                Integer rendererIndex = menuItems.get(item);
                if (mappedTrackInfo != null && rendererIndex != null) {
                    trackSelectionHelper.showSelectionDialog(this, item.getTitle(), mappedTrackInfo, rendererIndex);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }


    private void showProgressDialog(String title) {
        // Creates a new dialog only when none is showing, so repeated start broadcasts do not
        // stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(title);
            progressDialog.show();
        }
    }


    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches one page of lessons after lastOrder and merges the user's watched state into it. The
     * start broadcast is sent with isVideosLoading already true, so the receiver shows loading.
     * Every outcome clears the flag and broadcasts again, with success true only for a parsed
     * answer.
     */
    private void createGetVideosForCourseRequest(final boolean fromRefreshView) {
        if (!isVideosLoading) {
            isVideosLoading = true;
            myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            // A refresh reloads every lesson loaded so far, so that the current lesson stays among them.
            params.put("recordsPerPage", String.valueOf(fromRefreshView ? Math.max(PER_PAGE, courseVideos.size()) : PER_PAGE));
            params.put("order", String.valueOf(lastOrder));
            params.put("courseId", String.valueOf(course.getCourseId()));
            StringRequest stringRequest = Requester.createPOSTStringRequest(ServerConnections.URL_GET_COURSE_VIDEOS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ArrayList<CourseItem> courseItems = Parser.parseAllCourseItems(jsonObject);
                        ArrayList<CourseItem> watchedItems = Parser.parseWatchedCourseItems(jsonObject);
                        int size = courseItems.size();
                        // The last lesson of the answer becomes the cursor for the next page. An
                        // empty answer keeps the old cursor.
                        if (size > 0) {
                            CourseItem courseItem = courseItems.get(size - 1);
                            lastId = courseItem.getCourseItemId();
                            lastOrder = courseItem.getOrder();
                            // Copies watched state onto the loaded lesson with the same id and
                            // stops at the first match. A watched entry whose id is not in this
                            // page, or has a null id, changes nothing.
                            for (int i = 0; i < watchedItems.size(); i++) {
                                for (int j = 0; j < courseItems.size(); j++) {
                                    CourseItem watchedItem = watchedItems.get(i);
                                    CourseItem loadedItem = courseItems.get(j);
                                    String watchedId = watchedItem.getCourseItemId();
                                    String loadedId = loadedItem.getCourseItemId();
                                    if (watchedId!=null && loadedId!=null && watchedId.equals(loadedId)) {
                                        loadedItem.setWatched(true);
                                        loadedItem.setCompleted(watchedItem.isCompleted());
                                        loadedItem.setCurrentProgress(watchedItem.getCurrentProgress());
                                        loadedItem.setPercentage(watchedItem.getPercentage());
                                        break;
                                    }
                                }
                            }

                        }
                        // A refresh replaces the list, because onRefresh reset the cursor and the
                        // answer starts again from the first lesson.
                        if (fromRefreshView) {
                            courseVideos.clear();
                        }
                        courseVideos.addAll(courseItems);
                        // The lessons after this answer plus a page, as the checks against PER_PAGE expect, also after a refresh's longer answer.
                        totalItemRemaining = jsonObject.getInt("remaining") - size + PER_PAGE;
                        // Example for the value just computed: remaining 20 with 30 lessons
                        // returned gives 20, at or below PER_PAGE, so no further page is
                        // requested. Remaining 50 gives 50, and paging goes on.
                        isVideosLoading = false;
                        areVideosLoaded = true;

                        // The new count lets the receiver insert just the added rows.
                        // fromRefreshView tells it to redraw everything instead.
                        Intent intent = new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW);
                        intent.putExtra("newVideosCount", size);
                        intent.putExtra("fromRefreshView", fromRefreshView);
                        intent.putExtra("success", true);
                        myApp.sendBroadcast(intent);
                    } catch (JSONException e) {

                        // A malformed answer clears the flag but leaves areVideosLoaded as it was.
                        // The receiver therefore shows the failure view only if nothing had loaded
                        // before.
                        Log.d(TAG, "json error");
                        isVideosLoading = false;

                        myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    isVideosLoading = false;
                    myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_ITEMS_VIEW));
                }
            }, params);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Sends one course status change. Both accomplished kinds use the same endpoint and differ
     * only in the accomplished value, 1 or 0. Add-to-progress also sends a JSON courseDetails with
     * progress 1. An unknown type, or any call while a status or watched request is pending, sends
     * nothing.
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
            case REMOVE_ACCOMPLISHED:
                url = ServerConnections.URL_SET_ACCOMPLISHED;
                break;
        }
        if (!url.equals("") && !isWaitingForCourseStatus) {
            isWaitingForCourseStatus = true;
            // Sent while the flag is true, so the status receiver shows the progress dialog.
            myApp.sendBroadcast(new Intent(Constants.UPDATE_COURSE_STATUS));
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("courseId", String.valueOf(course.getCourseId()));
            if (requestType == SET_ACCOMPLISHED) {
                params.put("accomplished", String.valueOf(1));
            } else if (requestType == REMOVE_ACCOMPLISHED) {
                params.put("accomplished", String.valueOf(0));
            } else if (requestType == ADD_TO_PROGRESS) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("progress", "1");
                    params.put("courseDetails", jsonObject.toString());
                } catch (JSONException e) {
                    // Clears the flag on this early exit, because no response will ever arrive to
                    // clear it.
                    isWaitingForCourseStatus = false;
                    e.printStackTrace();
                    return;
                }
            }
            StringRequest stringRequest = Requester.createPOSTStringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d(TAG, "Set Accomplished  " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        isWaitingForCourseStatus = false;
                        boolean success = false;
                        // success stays false unless the answer holds a valid success field that
                        // is true.
                        if (Parser.isValid(jsonObject, "success")) {
                            success = jsonObject.getBoolean("success");
                        }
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

            // 5000 ms timeout, one retry and a backoff multiplier of 1.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Runs on both the start and the end broadcast of a page request. It decides what to show from
     * the current flags, not from anything the start broadcast carries.
     */
    private BroadcastReceiver courseVideosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            {


                // Before any page has loaded, the whole list area shows a spinner. Once some have,
                // only the footer row is redrawn to show its loading bar.
                if (isVideosLoading) {
                    if (!areVideosLoaded) {
                        noItemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        noItemLinearLayoutExists.setVisibility(View.GONE);
                        noItemLinearLayoutFailed.setVisibility(View.GONE);
                    } else {
                        videosAdapter.notifyLastItemChanged();
                    }
                } else {
                    if (refreshCourseDetails.isRefreshing()) {
                        refreshCourseDetails.setRefreshing(false);
                    }
                    // areVideosLoaded stays true once any page has succeeded. A later failure
                    // therefore lands here with success false and keeps the list on screen.
                    if (areVideosLoaded) {
                        boolean success = intent.getBooleanExtra("success", false);
                        if (success) {
                            int newVideos = intent.getIntExtra("newVideosCount", 0);
                            boolean fromRefresh = intent.getBooleanExtra("fromRefreshView", false);

                            // Position of the first new row. With 30 lessons before and 30 new,
                            // the count is 61 and pos is 61 - 1 - 30 = 30.
                            int pos = videosAdapter.getItemCount() - 1 - newVideos;
                            if (fromRefresh) {
                                videosAdapter.notifyDataSetChanged();
                            } else {
                                videosAdapter.notifyItemRangeInserted(pos, newVideos);
                            }

                            // Chooses a lesson when none is playing. With no saved last lesson, it
                            // takes the launch index or else the first lesson. Otherwise it takes
                            // the saved lesson if that lesson is in the loaded pages; if not,
                            // currentIndex stays -1 and the check runs again after the next page.
                            String nowPlaying = course.getLastCourseItemId();
                            if (currentIndex == -1 && !courseVideos.isEmpty() && (nowPlaying == null || nowPlaying.equals(""))) {
                                if (tempIndex != -1) {
                                    currentIndex = tempIndex;
                                } else {
                                    currentIndex = 0;
                                }

                                videosAdapter.notifyDataSetChanged();
                                // Scrolls to the row after the chosen lesson, then rebuilds the
                                // player from scratch so the new lesson starts from its beginning.
                                rvVideos.smoothScrollToPosition(currentIndex + 1);
                                restartPlayer();
                                initializePlayer();

                                changeVideoTitleAndDescStatus();
                            } else if (currentIndex == -1 && !courseVideos.isEmpty() && nowPlaying != null && !nowPlaying.equals("")) {
                                int index = findVideoByVideoId(nowPlaying);
                                if (index != -1) {
                                    currentIndex = index;
                                    videosAdapter.notifyDataSetChanged();
                                    rvVideos.smoothScrollToPosition(currentIndex + 1);
                                    restartPlayer();
                                    initializePlayer();

                                    changeVideoTitleAndDescStatus();
                                }
                            }


                        }
                        // An empty list after a successful answer means the course has no lessons.
                        // After a failed answer it shows the connection-problem view instead.
                        if (courseVideos.isEmpty()) {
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
                            // With lessons on screen, checks whether every loaded lesson is
                            // completed so the course can be marked accomplished.
                            setCourseAccomplished();
                        }
                    } else {
                        // No page has ever loaded and the request has ended, so the failure view
                        // replaces the spinner.
                        noItemLayout.setVisibility(View.VISIBLE);
                        refreshImageView.setImageResource(R.drawable.ic_not_connected);
                        noItemTextViewFailed.setText(R.string.there_is_a_problem);
                        progressBar.setVisibility(View.GONE);
                        noItemLinearLayoutExists.setVisibility(View.GONE);
                        noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
                    }
                    // The footer row depends on isVideosLoading and totalItemRemaining, so it is
                    // redrawn after every request ends.
                    videosAdapter.notifyLastItemChanged();

                }
            }
        }
    };


    /**
     * Handles both course-status and watched-lesson broadcasts. Each request sends one broadcast
     * while its flag is set and one after clearing it, and this receiver reads the flag on arrival
     * to tell the two apart.
     */
    private BroadcastReceiver courseStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Constants.UPDATE_COURSE_STATUS)) {
                    // Only status requests show the progress dialog. Watched requests send a
                    // different action and so run without one.
                    if (isWaitingForCourseStatus) {
                        showProgressDialog("");
                    } else {
                        hideProgressDialog();
                        boolean success = intent.getBooleanExtra("success", false);
                        if (success) {

                            int requestType = intent.getIntExtra("requestType", 0);
                            switch (requestType) {
                                case ADD_TO_PROGRESS:
                                    course.setProgress(true);
                                    break;
                                // Leaving progress also clears the course's accomplished state,
                                // its saved last lesson and position, and the watched state of
                                // every loaded lesson. The list is redrawn below.
                                case REMOVE_FROM_PROGRESS:
                                    course.setProgress(false);
                                    course.setAccomplished(false);
                                    course.setLastCourseItemId("");
                                    course.setLastProgress(-1);
                                    for (int i = 0; i < courseVideos.size(); i++) {
                                        CourseItem courseItem = courseVideos.get(i);
                                        courseItem.setWatched(false);
                                        courseItem.setCurrentProgress(-1);
                                        courseItem.setCompleted(false);
                                    }
                                    break;
                                case SET_ACCOMPLISHED:
                                    course.setAccomplished(true);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity.this);
                                    if (course != null && course.getSubject() != null) {
                                        // The subject is made bold by finding its first occurrence
                                        // in the formatted message.
                                        String message = getResources().getString(R.string.congrats_accomplished, course.getSubject());
                                        SpannableStringBuilder sb = new SpannableStringBuilder(message);
                                        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                                        int index = message.indexOf(course.getSubject());
                                        sb.setSpan(bss, index, index + course.getSubject().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); // make text bold
                                        builder.setMessage(sb);
                                    } else {
                                        builder.setMessage(getResources().getString(R.string.congrats_accomplished, ""));
                                    }

                                    builder.setTitle(R.string.title_accomplished)
                                            .setPositiveButton(R.string.view_certificate, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (course != null) {
                                                        Intent intent = new Intent(PlayVideoActivity.this, CertificateViewerActivity.class);
                                                        intent.putExtra(KEY_COURSE, course);
                                                        startActivity(intent);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                    break;
                                case REMOVE_ACCOMPLISHED:
                                    course.setAccomplished(false);
                                    break;
                            }
                            // Only this case changes the list rows. Every success then refreshes
                            // the status buttons.
                            if (requestType == REMOVE_FROM_PROGRESS) {
                                videosAdapter.notifyDataSetChanged();
                            }

                            changeCourseViewStatus();

                        }
                    }
                } else if (action.equals(Constants.UPDATE_WATCHED_VIDEO)) {
                    // The start broadcast arrives while the flag is set and is ignored here. The
                    // end broadcast carries the values just saved, which are copied onto the
                    // loaded lesson without a new fetch.
                    if (!isWaitingForCourseStatus) {
                        boolean success = intent.getBooleanExtra("success", false);
                        if (success) {
                            String videoId = intent.getStringExtra("videoId");
                            long lastMilliSecond = intent.getLongExtra("millisecond", 0);
                            int percentage = intent.getIntExtra("percentage", 0);
                            boolean completed = intent.getBooleanExtra("completed", false);
                            if (videoId != null && !videoId.equals("")) {
                                int index = findVideoByVideoId(videoId);
                                if (index != -1) {
                                    CourseItem courseItem = courseVideos.get(index);
                                    courseItem.setWatched(true);
                                    courseItem.setPercentage(percentage);
                                    courseItem.setCurrentProgress(lastMilliSecond);
                                    courseItem.setCompleted(completed);
                                    videosAdapter.notifyDataSetChanged();
                                }
                            }
                            // Runs after every successful save, even when the lesson is not in the
                            // loaded list.
                            setCourseAccomplished();
                        }
                    }

                }
            }
        }
    };


    /**
     * Resets the cursor so the request starts from the first lesson and replaces the list.
     */
    @Override
    public void onRefresh() {
        lastId = "";
        lastOrder = 0;

        createGetVideosForCourseRequest(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked. A granted permission retries initializePlayer, and a
        // denial shows a toast and closes the activity.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player view gets the first chance at key events. Events it does not consume fall
        // through to the default handling.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // The root view is also registered as a click target but has no case here. Removing from
        // progress through this button skips the confirmation that VideoDetailsHolder shows.
        switch (view.getId()) {
            case R.id.layoutRemoveProgress:
                createChangeCourseStatusRequest(REMOVE_FROM_PROGRESS);
                break;
            case R.id.layoutAddProgress:
                createChangeCourseStatusRequest(ADD_TO_PROGRESS);
                break;
            case R.id.layoutRemoveAccomplished:
                createChangeCourseStatusRequest(REMOVE_ACCOMPLISHED);
                break;
        }
    }

    /**
     * Watches the accelerometer for the device being turned. A reading counts as landscape when
     * |x| is above 5 and |y| below 5, and as portrait the other way round. Each change of that
     * state adds one to rotation.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor mySensor = sensorEvent.sensor;

        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            // While no rotation is counted, the window start follows the latest reading, so the
            // window opens at the reading just before the first flip.
            if (rotation == 0) {
                rotationStartMillis = System.currentTimeMillis();
            }

            if (Math.abs(x) > 5.0f && Math.abs(y) < 5.0f && !isLandscape) {
                isPortrait = false;
                isLandscape = true;
                rotation++;

                // Applies only with system auto-rotate on. If the screen still shows the other
                // orientation, it clears any requested orientation, such as one set by the
                // full-screen item, so the system can rotate again.
                if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
                Log.d(TAG, "isLandscape");
            }
            if (Math.abs(x) < 5.0f && Math.abs(y) > 5.0f && !isPortrait) {
                isPortrait = true;
                isLandscape = false;
                rotation++;

                if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
                Log.d(TAG, "isPortrait");
            }
            // Resets the count in three cases: a quiet second without two flips, two flips within
            // a second (which is logged), or more than two flips. Example: flips at 0 ms and 600
            // ms log and reset, while a single flip followed by 1200 ms of readings resets to 0.
            currentTimeMillis = System.currentTimeMillis();
            timeSinceRotation = currentTimeMillis - rotationStartMillis;

            if (timeSinceRotation > 1000 && rotation < 2) {
                rotation = 0;
            } else if (timeSinceRotation <= 1000 && rotation == 2) {
                Log.d(TAG, "Rotated twice in t <= 1000ms");
                rotation = 0;
            } else if (rotation > 2)
                rotation = 0;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 shows the lesson list and tab 1 the transcription. It reads the selected position
        // rather than the tab argument.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0: {
                refreshCourseDetails.setVisibility(View.VISIBLE);
                scrollTranscription.setVisibility(View.GONE);
                break;
            }
            case 1:{
                refreshCourseDetails.setVisibility(View.GONE);
                scrollTranscription.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The menu item may be absent when updateButtonVisibilities has not built the menu yet, so
        // its icon is set only if found.
        int orientation = getResources().getConfiguration().orientation;

        Menu menu = toolbar.getMenu();
        MenuItem menuItem = null;
        if (menu != null) {
            menuItem = menu.findItem(fullScreenId);
        }

        // Landscape hides the lesson list and lets the player fill the screen. Portrait brings the
        // list back and restores the same player height as the layout listener in onCreate.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            {
                layoutCourseVideos.setVisibility(View.GONE);
                rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if (menuItem != null) {

                menuItem.setIcon(R.drawable.fullscreen_exit_24px);
            }
        } else {

            layoutCourseVideos.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = new DisplayMetrics();
            int h = R.dimen.course_height;
            if (course.getType() == 2) {
                h = R.dimen.course_height_audio;
            }
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(h), metrics);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.fullscreen_24px);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves everything onCreate reads back, so a restored instance neither refetches lessons
        // nor loses the playing lesson. The player position itself is not saved here.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_LAST_ID, lastId);
        outState.putLong(KEY_LAST_ORDER, lastOrder);
        outState.putInt(KEY_TOTAL_REM, totalItemRemaining);
        outState.putParcelableArrayList(KEY_VIDEOS, courseVideos);
        outState.putBoolean(KEY_VIDEOS_LOADED, areVideosLoaded);
        outState.putParcelable(KEY_COURSE, course);
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    /**
     * Requests the next page when the user nears the end of the list, unless a request is already
     * running.
     */
    private class VideosScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isVideosLoading) {
                int lastVisibleItemPosition = videosLinearLayoutManager.findLastVisibleItemPosition();
                int itemCount = videosLinearLayoutManager.getItemCount();

                // Applies only while more pages are expected. Example: 30 lessons plus the footer
                // give 31 rows. With the last visible row at 21, 21 + 10 = 31 is not below 31, so
                // the next page is requested.
                if (totalItemRemaining > PER_PAGE) {
                    lastVisibleItemPosition += THRESHOLD;
                    if (itemCount <= lastVisibleItemPosition) {
                        createGetVideosForCourseRequest(false);
                    }
                }
            }

        }
    }


    /**
     * Requests accomplishment when three things hold: the course is not yet accomplished, every
     * loaded lesson is completed, and no further page is expected. An empty list has no incomplete
     * lesson and passes the loop.
     */
    private void setCourseAccomplished() {
        if (!course.isAccomplished()) {
            boolean allCompleted = true;
            for (int i = 0; i < courseVideos.size(); i++) {
                CourseItem courseItem = courseVideos.get(i);
                if (!courseItem.isCompleted()) {
                    allCompleted = false;
                    break;
                }
            }
            if (allCompleted && totalItemRemaining <= PER_PAGE) {
                createChangeCourseStatusRequest(SET_ACCOMPLISHED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the possibly changed course back to the caller as RESULT_OK and finishes without a
        // transition animation.
        Intent intent = new Intent();
        intent.putExtra(KEY_COURSE, course);
        setResult(RESULT_OK, intent);
        overridePendingTransition(0, 0);
        finish();

    }


    @Override
    public void preparePlayback() {
        // Called by the player view to retry after an error. The existing player is reused and
        // given the current lesson again.
        initializePlayer();
    }

    // PlayerControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {
        // Toolbar visibility follows the player controls, so the menu hides with them.
        toolbar.setVisibility(visibility);
    }

    // Internal methods

    private void initializePlayer() {
        // Nothing to play until a page has loaded and a lesson is chosen. The receiver and the
        // lesson click call this again once both hold.
        if (!areVideosLoaded || currentIndex == -1 || courseVideos.isEmpty()) {
            return;
        }

        // A player is built only when none exists. Otherwise the current one is given the new
        // source.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // Extension renderers are off, so only the built-in decoders are used.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, null, 0 /*DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF*/);

            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(new PlayerEventListener());
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);
            player.setPlayWhenReady(shouldAutoPlay);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);


        }

        // A single lesson URI with no extension override, so its type is inferred from the URI
        // itself.
        Uri[] uris = new Uri[1];
        uris[0] = Uri.parse(courseVideos.get(currentIndex).getUrl());
        String[] extensions = {null};
        // Returns true after asking for storage permission when the URI points to local storage
        // that cannot be read yet. onRequestPermissionsResult then retries.
        if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
            // The player will be reinitialized if the permission is granted.
            return;
        }

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i], extensions[i], mainHandler, eventLogger);
        }

        // With one source it is used directly; the concatenation applies only to several.
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new ConcatenatingMediaSource(mediaSources);

        // With a saved resume point the player seeks there and prepare keeps the position.
        // Otherwise prepare resets it.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);
        inErrorState = false;
        updateButtonVisibilities();
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler,
                                         @Nullable MediaSourceEventListener listener) {
        // The type comes from the URI's file extension unless an override is given, in which case
        // a dot is prepended to the override. Manifest-based sources load their manifest through a
        // factory without the bandwidth meter, while media data uses the metered one.
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri, handler, listener);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri, handler, listener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri, handler,
                        listener);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Builds a DRM session manager that fetches licenses over HTTP. Key request properties come as
     * name, value pairs, and with an odd length the last name is skipped, so 3 entries set one
     * property.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                              String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback,
                null, mainHandler, eventLogger, multiSession);
    }

    /**
     * Keeps play-when-ready and the position before release so initializePlayer can resume. It
     * then drops every player object, so the next call builds new ones.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // A negative content position is clamped to 0.
        resumePosition = Math.max(0, player.getContentPosition());
    }

    private void clearResumePosition() {
        // Makes the next prepare start from the default position.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }


    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Both builders delegate to the application and pass the shared meter only when asked.
        return ((ZaytunaApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ZaytunaApplication) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // User controls

    private void updateButtonVisibilities() {
        // Rebuilds the toolbar menu from scratch on every call. Without a player or track info the
        // menu stays empty, with no full-screen item.
        Menu menu = toolbar.getMenu();
        menu.clear();
        menuItems.clear();
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // The full-screen item comes first, and its icon follows the current orientation.
        MenuItem menuItem = menu.add(0, fullScreenId, 1, R.string.full_screen);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuItem.setIcon(R.drawable.fullscreen_24px);
        } else {
            menuItem.setIcon(R.drawable.fullscreen_exit_24px);
        }

        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Adds one item for each renderer that has tracks, labelled by its type. Renderer types
        // other than audio, video or text are skipped by continuing the loop.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
            if (trackGroupArray.length != 0) {
                int label = -1;
                int id = -1;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.audio;
                        id = audioId;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.video;
                        id = videoId;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.text;
                        id = textId;
                        break;
                    default:
                        continue;
                }

                MenuItem mi = menu.add(0, id, 0, label);
                menuItems.put(mi, i);
            }
        }
    }

    private void showControls() {
        toolbar.setVisibility(View.VISIBLE);
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the source exception's cause chain looking for BehindLiveWindowException. Errors of
     * any other type return false.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Reacts to player state. It shows the buffering spinner, saves completion at the end and
     * seeks to saved positions once the lesson is ready.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_IDLE) {
                hideBufferingDialog();
            } else if (playbackState == Player.STATE_BUFFERING) {
                showBufferingDialog();
            } else if (playbackState == Player.STATE_ENDED) {
                hideBufferingDialog();
                showControls();
                if (currentIndex != -1 && course.isProgress()) {
                    CourseItem courseItem = courseVideos.get(currentIndex);
                    long currentMillis = player.getCurrentPosition();
                    createSetVideoWatchedRequest(courseItem.getCourseItemId(), currentMillis, true, 100);
                }
            } else if (playbackState == Player.STATE_READY) {
                hideBufferingDialog();
                // First READY only: if the playing lesson is the course's saved last lesson,
                // playback jumps to its saved position.
                if (!firstDone) {
                    firstDone = true;
                    if (course.isProgress()) {
                        String nowPlaying = course.getLastCourseItemId();
                        long lastPosition = course.getLastProgress();
                        if (nowPlaying != null && !nowPlaying.equals("")) {
                            int index = findVideoByVideoId(nowPlaying);
                            Log.d(TAG, "lastPosition " + lastPosition);
                            if (currentIndex == index && index != -1 && lastPosition > -1) {
                                player.seekTo(lastPosition);
                            }
                        }
                    }
                } else if (isReady && course.isProgress() && currentIndex != -1) {
                    CourseItem courseItem = courseVideos.get(currentIndex);
                    if (courseItem.isWatched()) {
                        long lastProgress = courseItem.getCurrentProgress();
                        if (lastProgress > -1) {
                            isReady = false;
                            player.seekTo(lastProgress);
                        }
                    }
                }
            }
            // The menu is rebuilt after every state change, because track info may have just
            // become available.
            updateButtonVisibilities();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (inErrorState) {
                // This will only occur if the user has performed a seek whilst in the error state. Update
                // the resume position so that if the user then retries, playback will resume from the
                // position to which they seeked.
                updateResumePosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A message is built only for decoder start-up failures. Other errors show no toast.
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                    }
                }
            }
            if (errorString != null) {
                showToast(errorString);
            }
            inErrorState = true;
            // Falling behind a live window restarts from the default position. Any other error
            // keeps the position so a retry resumes there, and shows the controls.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
                updateButtonVisibilities();
                showControls();
            }
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            // Toasts are shown only when the track groups object differs from the last one seen.
            updateButtonVisibilities();
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

    }

    private void showBufferingDialog() {
        progressBuffering.setVisibility(View.VISIBLE);
    }

    private void hideBufferingDialog() {
        progressBuffering.setVisibility(View.GONE);
    }

    /**
     * Order matters here. releasePlayer saves play-when-ready and the position, and these are then
     * overwritten so the next initializePlayer starts playing from the beginning.
     */
    private void restartPlayer() {
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
    }


    /**
     * Header row with course details and its own status buttons. Its clicks go through
     * createChangeCourseStatusRequest like the activity's buttons.
     */
    private class VideoDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCourseAuthorName;
        private TextView tvCourseRegDate;
        private TextView tvVideoTitle;
        private SimpleDraweeView ivProfileImage;
        private ExpandableRelativeLayout expandableLayout;
        private View ivOptionsMenu;
        private TextView tvVideoDesc;
        View layoutRemoveAccomplished;
        View layoutRemoveProgress;
        View layoutAddProgress;

        /**
         * Only the add-progress and remove-progress views are wired to onClick.
         */
        public VideoDetailsHolder(View itemView) {
            super(itemView);
            tvCourseAuthorName = (TextView) itemView.findViewById(R.id.tvCourseAuthorName);
            tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
            tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            ivProfileImage = (SimpleDraweeView) itemView.findViewById(R.id.ivProfileImage);
            expandableLayout = (ExpandableRelativeLayout) itemView.findViewById(R.id.expandableLayout);
            ivOptionsMenu = itemView.findViewById(R.id.ivOptionsMenu);
            tvVideoDesc = (TextView) itemView.findViewById(R.id.tvVideoDesc);
            layoutRemoveAccomplished = itemView.findViewById(R.id.layoutRemoveAccomplished);
            layoutRemoveProgress = itemView.findViewById(R.id.layoutRemoveProgress);
            layoutAddProgress = itemView.findViewById(R.id.layoutAddProgress);
            layoutRemoveProgress.setOnClickListener(this);
            layoutAddProgress.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutAddProgress:
                    createChangeCourseStatusRequest(ADD_TO_PROGRESS);
                    break;
                case R.id.layoutRemoveProgress:
                    // Ask for confirmation before removing the course from progress
                    new AlertDialog.Builder(PlayVideoActivity.this)
                            .setMessage(R.string.confirm_remove_progress)
                            .setTitle(R.string.remove_from_progress)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    createChangeCourseStatusRequest(REMOVE_FROM_PROGRESS);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
            }
        }
    }


    /**
     * Row for one lesson: thumbnail, title, description, the now-playing label and the watched,
     * progress and completed marks.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivVideoThumbnail;

        TextView tvVideoTitle;
        TextView tvVideoDesc;
        TextView tvNowPlaying;
        View viewWatched;
        private View layoutVideoProgress;
        private View viewTotalProgress;
        private View viewActualProgress;
        TextView tvCompleted;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ivVideoThumbnail = (SimpleDraweeView) itemView.findViewById(R.id.ivVideoThumbnail);
            tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvVideoDesc = (TextView) itemView.findViewById(R.id.tvVideoDesc);
            tvNowPlaying = (TextView) itemView.findViewById(R.id.tvNowPlaying);
            viewWatched = itemView.findViewById(R.id.viewWatched);
            layoutVideoProgress = itemView.findViewById(R.id.layoutVideoProgress);
            viewTotalProgress = itemView.findViewById(R.id.viewTotalProgress);
            viewActualProgress = itemView.findViewById(R.id.viewActualProgress);
            tvCompleted = (TextView) itemView.findViewById(R.id.tvCompleted);
        }
    }

    /**
     * Footer row that shows a loading bar while a further page loads, or a status text when no
     * more pages are expected.
     */
    private class LastVideosRowViewHolder extends RecyclerView.ViewHolder {
        TextView tvStatusCourses;
        ProgressBar timelineProgress;

        public LastVideosRowViewHolder(View itemView) {
            super(itemView);
            tvStatusCourses = (TextView) itemView.findViewById(R.id.tvStatusCourses);
            timelineProgress = (ProgressBar) itemView.findViewById(R.id.progress_timeline);
        }
    }


    /**
     * Lists courseVideos followed by one footer row, so a list of n lessons has n + 1 rows.
     */
    private class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder;

            // Any view type other than a lesson gets the footer layout.
            if (viewType == TYPE_VIDEO_ITEM) {
                View view = inflater.inflate(R.layout.layout_video, parent, false);
                holder = new VideoViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.layout_recent_courses_last_row, parent, false);
                holder = new LastVideosRowViewHolder(view);

            }
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoViewHolder) {
                final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                // The position is read from the holder so the click listener below refers to this
                // row's lesson.
                final int realPosition = holder.getAdapterPosition();
                final CourseItem courseVideo = courseVideos.get(realPosition);
                int placeHolder = -1;
                // Placeholder thumbnail chosen by course type 1 or 2. Other types keep the
                // default.
                switch (course.getType()) {
                    case 1:
                        placeHolder = R.drawable.bg_video_center;
                        break;
                    case 2:
                        placeHolder = R.drawable.bg_audio_center;
                        break;
                }
                if (placeHolder != -1) {
                    videoHolder.ivVideoThumbnail.getHierarchy().setPlaceholderImage(placeHolder);
                }

                String thumbnail = courseVideo.getThumbnail();
                if (thumbnail != null && !thumbnail.isEmpty()) {
                    videoHolder.ivVideoThumbnail.setImageURI(Uri.parse(thumbnail));
                }
                String videoTitle = courseVideo.getTitle();
                if (videoTitle != null) {
                    videoTitle = videoTitle.trim();
                    videoHolder.tvVideoTitle.setText(videoTitle);
                } else {
                    videoHolder.tvVideoTitle.setText("");
                }
                String videoDesc = courseVideo.getDescription();
                if (videoDesc != null) {
                    videoDesc = videoDesc.trim();
                    videoHolder.tvVideoDesc.setText(Html.fromHtml(videoDesc));
                } else {
                    videoHolder.tvVideoDesc.setText("");
                }

                // The playing row shows the now-playing label and hides the progress bar. It shows
                // the watched and completed marks only when the course is in progress and the
                // lesson is completed.
                if (currentIndex != -1 && currentIndex == realPosition) {
                    videoHolder.viewWatched.setVisibility(View.INVISIBLE);
                    videoHolder.tvNowPlaying.setVisibility(View.VISIBLE);
                    videoHolder.layoutVideoProgress.setVisibility(View.INVISIBLE);
                    videoHolder.tvCompleted.setVisibility(View.INVISIBLE);
                    if (course.isProgress() && courseVideo.isCompleted()) {
                        videoHolder.viewWatched.setVisibility(View.VISIBLE);
                        videoHolder.tvCompleted.setVisibility(View.VISIBLE);
                    }

                } else {
                    videoHolder.tvNowPlaying.setVisibility(View.INVISIBLE);
                    videoHolder.viewWatched.setVisibility(View.INVISIBLE);
                    videoHolder.layoutVideoProgress.setVisibility(View.INVISIBLE);
                    videoHolder.tvCompleted.setVisibility(View.INVISIBLE);
                    // Other rows show marks only for a course in progress. A watched lesson gets
                    // the marker and a progress bar, and a completed one gets the completed label.
                    if (course.isProgress()) {
                        if (courseVideo.isWatched()) {
                            videoHolder.viewWatched.setVisibility(View.VISIBLE);
                            videoHolder.layoutVideoProgress.setVisibility(View.VISIBLE);
                            videoHolder.layoutVideoProgress.getViewTreeObserver().
                                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            videoHolder.layoutVideoProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            // Runs once after layout so the widths are known.
                                            // Example: a 300 px track at 45 percent gives a 135 px
                                            // bar.
                                            int totalWidth = videoHolder.viewTotalProgress.getMeasuredWidth();
                                            int totalHeight = videoHolder.viewActualProgress.getMeasuredHeight();
                                            double actual = ((double) totalWidth / 100.0) * courseVideo.getPercentage();
                                            videoHolder.viewActualProgress.setLayoutParams(new FrameLayout.LayoutParams((int) actual, totalHeight));
                                        }
                                    });
                        }

                        if (courseVideo.isCompleted()) {
                            videoHolder.tvCompleted.setVisibility(View.VISIBLE);
                        }

                    }

                }

                videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the playing lesson does nothing. Otherwise the outgoing lesson's
                        // position is saved first, because restartPlayer releases the player and
                        // resets its position.
                        if (currentIndex != realPosition) {
                            if (course.isProgress() && (currentIndex != -1)) {
                                CourseItem courseItem = courseVideos.get(currentIndex);
                                if (player != null) {

                                    long currentMilliSec = player.getCurrentPosition();
                                    long duration = player.getDuration();
                                    Log.d(TAG, "Duration " + duration);
                                    int percentage = (int) (((double) currentMilliSec / duration) * 100.0);

                                    boolean completed = (courseItem.isCompleted() || percentage > VIDEO_COMPLETED_PERCENTAGE);
                                    createSetVideoWatchedRequest(courseItem.getCourseItemId(), currentMilliSec, completed, percentage);
                                }
                            }

                            currentIndex = realPosition;
                            // Tells the READY handler to seek to the new lesson's saved progress.
                            isReady = true;


                            restartPlayer();
                            initializePlayer();

                            VideosAdapter.this.notifyDataSetChanged();
                            changeVideoTitleAndDescStatus();
                        }
                    }
                });
            } else if (holder instanceof LastVideosRowViewHolder) {
                LastVideosRowViewHolder lastHolder = (LastVideosRowViewHolder) holder;
                // While loading after the first page, the footer shows its bar. Before the first
                // page it is left as it is, because the full-area spinner covers that case.
                if (isVideosLoading) {
                    if (areVideosLoaded) {
                        lastHolder.itemView.setVisibility(View.VISIBLE);
                        lastHolder.timelineProgress.setVisibility(View.VISIBLE);
                        lastHolder.tvStatusCourses.setVisibility(View.GONE);
                    }
                } else {
                    lastHolder.timelineProgress.setVisibility(View.GONE);
                    // Two rows mean one lesson plus the footer, and then the footer is hidden.
                    // Otherwise the status text shows only when no further page is expected.
                    if (getItemCount() == 2) {
                        lastHolder.itemView.setVisibility(View.GONE);
                    } else if (totalItemRemaining <= PER_PAGE) {
                        lastHolder.itemView.setVisibility(View.VISIBLE);
                        lastHolder.tvStatusCourses.setVisibility(View.VISIBLE);
                    } else {
                        lastHolder.itemView.setVisibility(View.GONE);
                        lastHolder.tvStatusCourses.setVisibility(View.GONE);
                    }

                }
            }

        }

        @Override
        public int getItemCount() {
            return courseVideos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last lesson is the footer.
            if (courseVideos.size() == position) {
                return TYPE_LAST_ITEM;
            }
            return TYPE_VIDEO_ITEM;
        }

        /**
         * The footer is the last row, at getItemCount() - 1.
         */
        public void notifyLastItemChanged() {
            notifyItemChanged(getItemCount() - 1);
        }
    }


    /**
     * Sends the playing lesson and position to the progress endpoint with no busy flag, so it can
     * run alongside other requests. On a success answer it broadcasts the course, position and
     * lesson id. Errors and malformed answers are only logged or ignored.
     */
    private void createUpdateCurrentVideo(final String lastVideoId, final long currentMilliSec) {

        Map<String, String> params = new HashMap<>();
        params.put("lastVideoId", lastVideoId);
        params.put("currentMilliSec", String.valueOf(currentMilliSec));
        params.put("userId", String.valueOf(sessionManager.getUserId()));
        params.put("courseId", String.valueOf(course.getCourseId()));
        StringRequest stringRequest = Requester.createPOSTStringRequest(ServerConnections.URL_EDIT_PROGRESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Parser.isValid(jsonObject, "success") && jsonObject.getBoolean("success")) {

                        Intent intent = new Intent(Constants.UPDATE_CURRENT_MILLIS_VIEW);
                        intent.putExtra("course", course);
                        intent.putExtra("currentMilliSec", currentMilliSec);
                        intent.putExtra("lastVideoId", lastVideoId);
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

        requestQueue.add(stringRequest);
    }

    /**
     * Linear search that returns the first loaded lesson with this id, or -1 when none match.
     */
    private int findVideoByVideoId(String videoId) {
        for (int i = 0; i < courseVideos.size(); i++) {
            if (courseVideos.get(i).getCourseItemId().equals(videoId)) {
                Log.d(TAG, "index is " + i);
                return i;
            }
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        // The enter transition is an explode that uses the long animation duration from resources.
        getWindow().setEnterTransition(buildEnterTransition());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private android.transition.Transition buildEnterTransition() {
        Explode explode = new Explode();
        explode.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        return explode;
    }

    /**
     * Saves one lesson's position, completion and percentage. It shares isWaitingForCourseStatus
     * with status requests, so a call while either kind is pending is dropped, and this applies to
     * the save in onStop too.
     */
    private void createSetVideoWatchedRequest(final String videoId, final long lastMilliSecond, final boolean completed, final int percentage) {
        if (!isWaitingForCourseStatus) {
            isWaitingForCourseStatus = true;
            myApp.sendBroadcast(new Intent(Constants.UPDATE_WATCHED_VIDEO));

            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));
            params.put("courseId", String.valueOf(course.getCourseId()));
            params.put("videoId", videoId);
            params.put("millisecond", String.valueOf(lastMilliSecond));
            params.put("completed", String.valueOf(completed));
            params.put("percentage", String.valueOf(percentage));
            StringRequest stringRequest = Requester.createPOSTStringRequest(ServerConnections.URL_SET_WATCH, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d(TAG, response);
                        JSONObject jsonObject = new JSONObject(response);
                        isWaitingForCourseStatus = false;
                        boolean success = false;
                        if (Parser.isValid(jsonObject, "success")) {
                            success = jsonObject.getBoolean("success");
                        }
                        // On success the end broadcast carries the saved values so the receiver
                        // can update the lesson in place. On failure it carries only success
                        // false.
                        Intent intent = new Intent(Constants.UPDATE_WATCHED_VIDEO);
                        intent.putExtra("success", success);
                        if (success) {
                            intent.putExtra("videoId", videoId);
                            intent.putExtra("millisecond", lastMilliSecond);
                            intent.putExtra("percentage", percentage);
                            intent.putExtra("completed", completed);
                        }
                        myApp.sendBroadcast(intent);

                    } catch (JSONException e) {
                        Log.d(TAG, "json error");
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


            requestQueue.add(stringRequest);
        }
    }
}
