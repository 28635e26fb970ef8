/*
 * Robolectric tests of PlayVideoActivity. Each test sets up the user's place in a course on the
 * server with follow, then opens the course with a Course parsed from getProgress. It waits for
 * the lesson to be prepared and advances the main looper's clock to make the lesson play. Results
 * are checked in three places: the activity's views, the broadcasts the app sends (told), and the
 * progress and watch records that progress and watch read back from the server. row and tap scroll
 * first, because the lesson list only has holders for the rows it has laid out.
 */
package af.hamzayusuf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.CertificateViewerActivity;
import af.hamzayusuf.app.activities.PlayVideoActivity;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.model.Course;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Following a video or audio course in PlayVideoActivity, against the replacement server.
 * A phone-sized screen: on the default 470dp one the player and course info leave the lessons no room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayVideoTest {

    /**
     * Every server call in this class uses this id, which setUp signs in.
     */
    private static final String USER = "player-user";

    /**
     * Set by open; leave needs the controller to take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<PlayVideoActivity> controller;
    private PlayVideoActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn(USER, 1700000000000L);
    }

    @Test
    public void resumesTheLastLessonAtItsPositionAndSavesItOnLeaving() throws Exception {
        // Course 102 with lesson 2 saved at 20000 ms and lesson 1 completed; opening is expected
        // to resume lesson 2.
        follow("102", "102-02", 20000, "102-01");
        open("102");
        waitReady();
        assertEquals("Going further", text(R.id.tvVideoTitle));
        assertTrue(row(0).contains("Completed"));
        assertTrue(row(1).contains("Now playing"));

        // Five seconds of play from 20000 ms gives the 25000 ms expected below; the 200 ms delta
        // allows for looper timing.
        play(5000);
        leave();
        TestSupport.waitFor("the position saved", () -> told("updateCurrentMillis", "lastVideoId", "102-02")
                && told("updateWatchedVideo", "videoId", "102-02"));
        assertEquals(25000, progress("102").optLong("currentMilliSecond"), 200);
        JSONObject watch = watch("102", "102-02");
        assertEquals(25000, watch.getLong("millisecond"), 200);
        assertEquals(44, watch.getInt("percentage"));
        assertFalse(watch.getBoolean("completed"));
    }

    @Test
    public void switchingLessonsSavesTheLessonLeftAndATappedWatchedLessonResumes() throws Exception {
        // With no last lesson and no completed lessons, the course is only in progress, so
        // playback starts at the first row.
        follow("102", null, 0);
        open("102");
        waitReady();
        assertTrue(row(0).contains("Now playing"));

        play(40000);
        // Leaving lesson 1 at 40000 ms for the third row saves lesson 1's watch record, which the
        // updateWatchedVideo broadcast announces; at 81% it counts as completed.
        tap(2);
        TestSupport.waitFor("lesson 1 saved", () -> told("updateWatchedVideo", "videoId", "102-01"));
        assertTrue(row(0).contains("Completed"));
        assertEquals("Review", text(R.id.tvVideoTitle));
        JSONObject watch = watch("102", "102-01");
        assertEquals(40000, watch.getLong("millisecond"), 200);
        assertEquals(81, watch.getInt("percentage"));
        assertTrue(watch.getBoolean("completed"));

        waitReady();
        play(3000);
        // Going back to lesson 1 saves lesson 3 at 3000 ms as watched, not completed. The final
        // check, 40000 ms rather than 0, shows that lesson 1 resumed where it had been left.
        tap(0);
        TestSupport.waitFor("lesson 3 saved", () -> told("updateWatchedVideo", "videoId", "102-03"));
        assertTrue(row(2).contains("Watched"));
        assertEquals(3000, watch("102", "102-03").getLong("millisecond"), 200);
        waitReady();
        leave();
        TestSupport.waitFor("the position saved", () -> told("updateCurrentMillis", "lastVideoId", "102-01"));
        assertEquals(40000, progress("102").optLong("currentMilliSecond"), 200);
    }

    @Test
    public void completingTheLastLessonAccomplishesTheCourseAndOffersTheCertificate() throws Exception {
        // Course 103 with its first two lessons completed and the last at 20000 ms; four more
        // seconds of play end that lesson, and so the course.
        follow("103", "103-03", 20000, "103-01", "103-02");
        open("103");
        waitReady();
        play(4000);
        // The congratulation dialog appears asynchronously, so the test waits for it before
        // casting.
        TestSupport.waitFor("the congratulation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Congratulations! You have completed the course Everyday Astronomy",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(progress("103").getBoolean("isAccomplished"));
        assertEquals(100, watch("103", "103-03").getInt("percentage"));
        assertTrue(watch("103", "103-03").getBoolean("completed"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRemoveAccomplished).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the button's click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificateViewerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((Course) next.getParcelableExtra("course")).isAccomplished());
    }

    @Test
    public void removingFromProgressForgetsTheLessonsAndAddingFollowsAgain() throws Exception {
        follow("102", "102-02", 20000, "102-01");
        open("102");
        waitReady();
        // The add layout becoming visible marks the removal as done; the server's progress entry
        // and watch records are then gone.
        activity.findViewById(R.id.layoutRemoveProgress).performClick();
        TestSupport.waitFor("removed", () -> activity.findViewById(R.id.layoutAddProgress).getVisibility() == View.VISIBLE);
        assertNull(progress("102"));
        assertEquals(0, TestSupport.post("courseVideos", "userId", USER, "courseId", "102").getJSONArray("watchVideos").length());
        assertFalse(row(0).contains("Completed"));

        activity.findViewById(R.id.layoutAddProgress).performClick();
        TestSupport.waitFor("added", () -> activity.findViewById(R.id.layoutRemoveProgress).getVisibility() == View.VISIBLE);
        // After being added again, the course has an empty last lesson, so the earlier place is
        // not restored.
        assertEquals("", progress("102").optString("lastVideoId"));
    }

    @Test
    public void loadingTheSecondPageKeepsTheChosenLessonAndTheCourseUnaccomplished() throws Exception {
        // %02d pads the number, so the ids run 101-01 to 101-30: the whole first page, all
        // completed.
        String[] firstPage = new String[30];
        for (int i = 0; i < 30; i++) {
            firstPage[i] = String.format("101-%02d", i + 1);
        }
        follow("101", "101-02", 1000, firstPage);
        open("101");
        waitReady();
        // Lesson 5 is chosen before the second page loads, to check that the load keeps it.
        tap(4);
        waitReady();
        RecyclerView list = activity.findViewById(R.id.rvVideos1);
        List<String> inserted = TestSupport.inserts(list);
        loadTheSecondPage(list);
        // Lessons 31 to 35 are inserted at position 30, before the status row.
        assertEquals("[30+5]", inserted.toString());
        waitReady();
        assertEquals("Lesson 5", text(R.id.tvVideoTitle));
        assertTrue(row(4).contains("Now playing"));
        // Every lesson on the first page is completed, but lessons 31 to 35 are not, so the course
        // must stay unaccomplished once they load.
        assertFalse(progress("101").getBoolean("isAccomplished"));
    }

    @Test
    public void refreshingKeepsALessonChosenOnTheSecondPageAndLeavingSavesIt() throws Exception {
        follow("101", null, 0);
        open("101");
        waitReady();
        RecyclerView list = activity.findViewById(R.id.rvVideos1);
        loadTheSecondPage(list);
        // Position 32, Lesson 33, is only bound once the second page is in the adapter.
        tap(32);
        waitReady();
        list.scrollToPosition(0);
        frame();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshCourseDetails1);
        // The spinner is set and onRefresh called directly, as the swipe listener would do; the
        // spinner clearing then shows that the reload finished.
        refresh.setRefreshing(true);
        activity.onRefresh();
        TestSupport.waitFor("the lessons reloaded", () -> !refresh.isRefreshing());
        assertEquals("Lesson 33", text(R.id.tvVideoTitle));
        assertTrue(row(32).contains("Now playing"));
        leave();
        // The saved last lesson is 101-33, so the lesson from the second page survived the reload.
        TestSupport.waitFor("the position saved", () -> told("updateCurrentMillis", "lastVideoId", "101-33"));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void theLessonPlaysWhenTheCourseOpensOnALandscapePhone() throws Exception {
        follow("102", "102-02", 20000, "102-01");
        open("102");
        waitReady();
        assertEquals("Going further", text(R.id.tvVideoTitle));
    }

    @Test
    public void anAudioCourseOffersItsTabsFullScreenAndAudioTrackChoice() throws Exception {
        follow("201", null, 0);
        open("201");
        waitReady();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Recordings", tabs.getTabAt(0).getText().toString());
        // The second tab hides the lesson list and shows the transcription, which holds the
        // lesson's description.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, activity.findViewById(R.id.refreshCourseDetails1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollTranscription).getVisibility());
        assertEquals("Part 1 of Stories of the Ancient World.", text(R.id.tvVideoDesc));

        // The toolbar menu uses ids 1 to 3: 1 is Full screen, 2 is absent for this audio course,
        // and 3 opens the audio track choice.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu();
        assertEquals("Full screen", menu.findItem(1).getTitle().toString());
        assertNull(menu.findItem(2));
        activity.onOptionsItemSelected(menu.findItem(1));
        // Full screen asks for sensor landscape orientation, which Robolectric keeps as the
        // requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        activity.onOptionsItemSelected(menu.findItem(3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One frame lays out the dialog's list, so getChildAt(1) has a view to click.
        frame();
        ListView tracks = dialog.getListView();
        assertEquals(2, tracks.getCount());
        assertEquals("1ch, 8000Hz, 0.06Mbit", tracks.getItemAtPosition(1).toString());
        // The second track is chosen and confirmed; the dialog opened again must show it checked,
        // so the choice is kept.
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(menu.findItem(3));
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    // The course in progress on the server: its last lesson and position, and the completed lessons.
    private static void follow(String courseId, String lastLesson, long position, String... completed)
            throws Exception {
        // The course is added first, then each completed lesson is saved at 1000 ms and 100%, then
        // the last lesson and position, only when one is given.
        TestSupport.post("addToProgress", "userId", USER, "courseId", courseId, "courseDetails", "{\"progress\":\"1\"}");
        for (String lesson : completed) {
            TestSupport.post("setWatch", "userId", USER, "courseId", courseId, "videoId", lesson, "millisecond", "1000",
                    "completed", "true", "percentage", "100");
        }
        if (lastLesson != null) {
            TestSupport.post("editProgress", "userId", USER, "courseId", courseId, "lastVideoId", lastLesson,
                    "currentMilliSec", String.valueOf(position));
        }
    }

    // Opens the course as the Progress tab does: the Course parsed from getProgress.
    private void open(String courseId) throws Exception {
        // If no course in progress has this id, course stays null and the activity gets no course
        // extra.
        Course course = null;
        for (Course c : Parser.parseProgressCourses(TestSupport.post("getProgress", "userId", USER))) {
            if (c.getCourseId().equals(courseId)) {
                course = c;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
        intent.putExtra("course", course);
        controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    // The Full screen item appears once the lesson's media is prepared.
    private void waitReady() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar1);
        // Item 1 is only added once the media is prepared, so its presence marks the lesson as
        // ready.
        TestSupport.waitFor("the lesson ready", () -> toolbar.getMenu().findItem(1) != null);
    }

    private static void play(long millis) {
        // The lesson's position advances with the looper's clock, as the saved positions in the
        // tests show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Lets the screen lay out its changed views: one frame, 16 ms of the clock.
    private static void frame() {
        play(16);
    }

    // Course 101 has 35 lessons: a page of 30, then 5 and the status row.
    private static void loadTheSecondPage(RecyclerView list) {
        list.scrollToPosition(30);
        frame();
        // 36 rows: the 35 lessons and the status row.
        TestSupport.waitFor("the second page", () -> list.getAdapter().getItemCount() == 36);
    }

    private void tap(int position) {
        RecyclerView list = activity.findViewById(R.id.rvVideos1);
        list.scrollToPosition(position);
        frame();
        // Throws NullPointerException if the row is still not bound after the scroll and frame.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String row(int position) {
        RecyclerView list = activity.findViewById(R.id.rvVideos1);
        list.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // An unbound row reads as "", so a contains check on it fails instead of throwing.
        return holder == null ? "" : TestSupport.shownText(holder.itemView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void leave() {
        // Back is pressed while the activity is still running, and only then is its lifecycle
        // taken down, so the position is saved on leaving.
        activity.onBackPressed();
        controller.pause().stop().destroy();
    }

    // Whether the app has told the other screens, by this broadcast, of the lesson saved.
    private static boolean told(String action, String key, String lessonId) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Each broadcast action is a fixed prefix plus the action name; a match also needs the
            // extra at key to equal the lesson id.
            if (intent.getAction().equals("edu.zaytuna.app." + action) && lessonId.equals(intent.getStringExtra(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the course is not in the user's progress; checked exceptions come out
     * wrapped in IllegalStateException.
     */
    private static JSONObject progress(String courseId) {
        try {
            JSONArray courses = TestSupport.post("getProgress", "userId", USER).getJSONArray("courses");
            for (int i = 0; i < courses.length(); i++) {
                if (courses.getJSONObject(i).getString("id").equals(courseId)) {
                    return courses.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject watch(String courseId, String lessonId) throws Exception {
        // 50 records per page covers the 35 lessons of the longest course used here, so a single
        // request returns every watch record.
        JSONArray watched = TestSupport.post("courseVideos", "userId", USER, "courseId", courseId, "recordsPerPage", "50")
                .getJSONArray("watchVideos");
        for (int i = 0; i < watched.length(); i++) {
            if (watched.getJSONObject(i).getString("id").equals(lessonId)) {
                return watched.getJSONObject(i);
            }
        }
        return null;
    }
}
