/*
 * Robolectric tests of the home screen against a test server. Each test starts from
 * TestSupport.freshState and a signed-in user, builds MainActivity, finds the HomeFragment's view
 * and waits with TestSupport.waitFor until its rows of course carousels are filled by the
 * asynchronous requests. The tests then drive the UI by scrolling, clicking and a synthetic swipe.
 * They read results through shownText, the adapters' item counts, and the intents, popups and
 * dialogs that Robolectric records. Two tests use whileServerDown: one to show the failure layout,
 * the other to put a local HttpServer with an edited answer on the server's port.
 */
package af.hamzayusuf.app;

import static af.hamzayusuf.app.TestSupport.shownText;
import static af.hamzayusuf.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.activities.RecentCourseActivity;
import af.hamzayusuf.app.fragments.HomeFragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before each test: the state is reset first and the user signed in second, so every test
     * begins signed in as the same user.
     */
    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn("home-user", 1700000000000L);
    }

    @Test
    public void homeRowsFillAndTheMoreTileListsAllCoursesOfItsType() {
        // setup() takes the activity through create, start and resume, so the HomeFragment is
        // attached and has a view for homeView to return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homeView(main);
        RecyclerView rows = home.findViewById(R.id.rvCourses);
        // The rows are filled asynchronously; row 0 can be null until it is bound, so the wait
        // checks that before reading its inner adapter.
        waitFor("the home rows", () -> row(rows, 0) != null && courses(row(rows, 0)).getAdapter().getItemCount() > 0);

        // ten newest video courses and the "more" tile; four audio and three book courses, no tile
        assertEquals(11, courses(row(rows, 0)).getAdapter().getItemCount());
        assertTrue(shownText(row(rows, 0)).startsWith("Video courses\n35 lessons\nFoundations of Logic\n"));
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so rows 1 and
        // 2 are scrolled into view and laid out by idle before they are read.
        rows.scrollToPosition(2);
        idle();
        assertEquals(4, courses(row(rows, 1)).getAdapter().getItemCount());
        assertTrue(shownText(row(rows, 1)).startsWith("Audio courses\n3 lessons\nStories of the Ancient World\n"));
        assertEquals(3, courses(row(rows, 2)).getAdapter().getItemCount());
        assertTrue(shownText(row(rows, 2)).startsWith("Book courses\nA Short Book of Logic Puzzles\n"));

        rows.scrollToPosition(0);
        idle();
        RecyclerView videos = courses(row(rows, 0));
        // The video carousel has 11 items, ten courses at 0 to 9 and the tile at 10, so position
        // 10 is scrolled into view to get a holder that can be clicked.
        videos.scrollToPosition(10);
        idle();
        videos.findViewHolderForAdapterPosition(10).itemView.performClick();
        // getNextStartedActivity returns the intent recorded by the tile's click and removes it;
        // that intent, with its extras, then builds the list screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecentCourseActivity.class.getName(), next.getComponent().getClassName());

        RecentCourseActivity recent = Robolectric.buildActivity(RecentCourseActivity.class, next).setup().get();
        RecyclerView list = recent.findViewById(R.id.rvCourses);
        waitFor("all video courses", () -> list.getAdapter().getItemCount() > 1);
        assertEquals("Video courses", recent.getSupportActionBar().getTitle());
        // 52 video courses: a page of 50 and the status row; near its end the next page comes
        assertEquals(51, list.getAdapter().getItemCount());
        // The wait only checked the item count; idle lets the list lay out so a holder for
        // position 0 exists.
        idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shownText(first).startsWith("Foundations of Logic\nAmina Rahman\n35\n"));
        // Position 50 is the status row after the first page of 50, and bringing it into view
        // loads the next page: 52 courses plus the status row make 53.
        list.scrollToPosition(50);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 53);
        list.scrollToPosition(52);
        idle();
        // After the second page, position 51 holds the last course and 52 the status row, whose
        // text has changed to the end message.
        String last = shownText(list.findViewHolderForAdapterPosition(51).itemView);
        assertTrue(last, last.startsWith("Weekly Seminar 1\nAmina Rahman\n1\n"));
        assertEquals("End of the list\n", shownText(list.findViewHolderForAdapterPosition(52).itemView));

        list.scrollToPosition(0);
        idle();
        // The options icon opens a popup window, which Robolectric records on the application; its
        // content view is a ListView of the menu entries.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOptionsMenu).performClick();
        idle();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("About the course", options.getAdapter().getItem(0).toString());
        // A null view and id 0 are enough here, since only the position chooses the entry; the
        // click opens the about dialog that getLatestDialog returns.
        options.performItemClick(null, 0, 0);
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About the course\nArguments, premises and conclusions, step by step.\n",
                shownText(about.getWindow().getDecorView()));
    }

    @Test
    public void failureLayoutWhenTheServerCannotBeReachedThenSwipeToRefreshLoadsTheRows() throws Exception {
        // A one-element array lets the lambda store the view it builds, since a lambda can only
        // capture effectively final locals.
        View[] home = new View[1];
        // The activity is built and its failure awaited inside whileServerDown; the swipe after it
        // returns is expected to load the rows.
        TestSupport.whileServerDown(() -> {
            home[0] = homeView(Robolectric.buildActivity(MainActivity.class).setup().get());
            waitFor("the failure layout", () -> home[0].findViewById(R.id.llNoItemFailed).isShown());
        });
        assertEquals("Something went wrong. Check your connection and try again\n",
                shownText(home[0].findViewById(R.id.layoutNoItem)));

        swipeDown(home[0]);
        RecyclerView rows = home[0].findViewById(R.id.rvCourses);
        waitFor("the home rows", () -> row(rows, 0) != null && courses(row(rows, 0)).getAdapter().getItemCount() > 0);
        // A successful load hides the no-item layout entirely (GONE), not only its failure
        // message.
        assertEquals(View.GONE, home[0].findViewById(R.id.layoutNoItem).getVisibility());
        assertTrue(shownText(row(rows, 0)).startsWith("Video courses\n35 lessons\nFoundations of Logic\n"));
    }

    @Test
    public void aFurtherPageOfCoursesIsAnnouncedAtItsRows() {
        // The extra "type" 1 opens the video course list: the counts awaited here, 51 then 53,
        // match those in the first test.
        Intent videos = new Intent(RuntimeEnvironment.getApplication(), RecentCourseActivity.class).putExtra("type", 1);
        RecyclerView list = Robolectric.buildActivity(RecentCourseActivity.class, videos).setup().get().findViewById(R.id.rvCourses);
        waitFor("all video courses", () -> list.getAdapter().getItemCount() > 1);
        // Recording starts after the first page, so only the next page's inserts are seen; the
        // expected "[50+2]" shows each insert as its start and count.
        List<String> inserted = TestSupport.inserts(list);
        list.scrollToPosition(50);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 53);
        // the last two video courses take rows 50 and 51, before the status row
        assertEquals("[50+2]", inserted.toString());
    }

    @Test
    public void withoutVideoCoursesTheAudioAndBookRowsShowAndNoEmptyMessage() throws Exception {
        // The replacement server's home answer without its video courses, served on its address
        JSONObject answer = TestSupport.post("getCourseHome", "userId", "home-user");
        // The answer is fetched and edited before whileServerDown, while the usual server still
        // answers; only the video list is emptied.
        answer.getJSONObject("courses").put("videoCourses", new JSONArray());
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        TestSupport.whileServerDown(() -> {
            HttpServer catalogue;
            try {
                catalogue = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("server.url")).getPort()), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Only /api/getCourseHome is served; the handler sends 200 with the body's exact
            // length and closes the exchange to finish the response.
            catalogue.createContext("/api/getCourseHome", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            catalogue.start();
            try {
                View home = homeView(Robolectric.buildActivity(MainActivity.class).setup().get());
                RecyclerView rows = home.findViewById(R.id.rvCourses);
                // The audio row keeps adapter position 1 even with no video courses, so the wait
                // reads row 1.
                waitFor("the audio row", () -> row(rows, 1) != null && courses(row(rows, 1)).getAdapter().getItemCount() > 0);
                assertEquals(View.GONE, home.findViewById(R.id.layoutNoItem).getVisibility());
                // Row 0 still exists but shows no text, so the whole list's shown text begins with
                // the audio row.
                assertTrue(shownText(rows).startsWith("Audio courses\n3 lessons\nStories of the Ancient World\n"));
            } finally {
                // Stopping in finally, with no delay, frees the port even when an assertion fails.
                catalogue.stop(0);
            }
        });
    }

    /**
     * Returns the root view of the first HomeFragment attached to the activity; any test that runs
     * without one fails with an AssertionError.
     */
    private static View homeView(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no home fragment");
    }

    /**
     * Returns null when nothing is bound at that position, so callers check for null before
     * reading the row.
     */
    private static View row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static RecyclerView courses(View row) {
        return row.findViewById(R.id.recyclerViewDetails);
    }

    /** Lets the main looper run layouts and animations. */
    private static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs the tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A finger dragged from the top of the screen down over most of its height. SwipeRefreshLayout
     * calls its listener when its spinner's animation ends as it is drawn, which Robolectric
     * doesn't do, so this ends it then.
     */
    private static void swipeDown(View view) throws ReflectiveOperationException {
        // All events share one down time and are spaced 20 ms apart; the y values run from 10 px
        // to 90% of the view's height, a drag long enough to pass the layout's refresh distance.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {10, 40, 80, view.getHeight() * 0.6f, view.getHeight() * 0.9f};
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        idle();
        // mCircleView is SwipeRefreshLayout's private spinner view; calling View.onAnimationEnd on
        // it by reflection fires the refresh listener of the layout found by id. If either name is
        // absent, a ReflectiveOperationException fails the test.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        spinner.setAccessible(true);
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner.get(view.findViewById(R.id.refreshRecentCourses)));
    }
}
