/*
 * These Robolectric tests cover course search from MainActivity to SearchResultActivity. submit
 * types a query into the main toolbar's SearchView, checks the screen it starts, and hands that
 * intent over to build the results screen. Results are read from tvResultCount and from the rows
 * of rvSearchResults. The results screen's own toolbar SearchView runs a new search in place. idle
 * advances the main looper by 500 ms so that posted work, such as binding the list rows, is done
 * before titles are read.
 */
package af.hamzayusuf.app;

import static af.hamzayusuf.app.TestSupport.shownText;
import static af.hamzayusuf.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.activities.SearchResultActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn("search-user", 1700000000000L);
    }

    @Test
    public void searchFromHomeListsTheMatchesAndTheResultsSearchViewSearchesAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                submit(main, "logic")).setup().get();
        TextView count = results.findViewById(R.id.tvResultCount);
        waitFor("the results", count::isShown);
        // The count can show before the rows are bound, so the looper runs on before title reads
        // view holders.
        idle();
        assertEquals("2 courses found", count.getText().toString());
        assertEquals("Foundations of Logic", title(results, 0));
        assertEquals("A Short Book of Logic Puzzles", title(results, 1));
        // The results screen's search box starts out holding the query it was opened with.
        assertEquals("logic", searchView(results, R.id.toolbar).getQuery().toString());

        // Passing true submits the query as well as setting it.
        searchView(results, R.id.toolbar).setQuery("Rome", true);
        waitFor("the new results", () -> count.isShown() && count.getText().toString().equals("1 course found"));
        idle();
        assertEquals("The Roman Republic", title(results, 0));
    }

    @Test
    public void aQueryWithoutMatchesShowsSoAndAnEmptyQueryGivesTheToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                submit(main, "zzz")).setup().get();
        // With no match for "zzz", the empty layout is shown with its message instead of results.
        waitFor("the empty result", () -> results.findViewById(R.id.llNoItemExists).isShown());
        assertEquals("No courses match your search\n", shownText(results.findViewById(R.id.layoutNoItem)));

        // SearchView hands its listener no empty query (its submit does nothing), so the screen's
        // listener is given one here.
        main.onQueryTextSubmit("");
        assertEquals("Type something to search for", ShadowToast.getTextOfLatestToast());
        // The empty query starts no results screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resultsThatCameWhileTheScreenWasLeftShowOnReturn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<SearchResultActivity> screen = Robolectric.buildActivity(SearchResultActivity.class,
                submit(main, "logic")).create().start();
        TestSupport.awayUntilAnswered(screen, "searchCourse");

        TextView count = screen.get().findViewById(R.id.tvResultCount);
        waitFor("the results", count::isShown);
        idle();
        assertEquals("2 courses found", count.getText().toString());
        assertEquals("Foundations of Logic", title(screen.get(), 0));
    }

    @Test
    public void aNewSearchThatFailsShowsTheFailureNotTheEarlierResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                submit(main, "logic")).setup().get();
        TextView count = results.findViewById(R.id.tvResultCount);
        waitFor("the results", count::isShown);

        TestSupport.whileServerDown(() -> {
            searchView(results, R.id.toolbar).setQuery("Rome", true);
            // The progress view going away marks the end of the failed search.
            waitFor("the search to end", () -> !results.findViewById(R.id.progressItems).isShown());
        });
        assertFalse(count.isShown());
        assertEquals("Something went wrong. Check your connection and try again\n", shownText(results.findViewById(R.id.layoutNoItem)));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call to submit sees only its
     * own started screen.
     */
    private static Intent submit(MainActivity main, String query) {
        searchView(main, R.id.toolbarMain).setQuery(query, true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Idling first lets the toolbar menu be inflated. Expanding the item makes its action view the
     * live SearchView.
     */
    private static SearchView searchView(Activity activity, int toolbar) {
        idle();
        MenuItem item = ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(R.id.item_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /**
     * This reads the title of a laid-out row. It throws if the row at that position has no view
     * holder.
     */
    private static String title(Activity results, int position) {
        RecyclerView list = results.findViewById(R.id.rvSearchResults);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCourseTitle))
                .getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
