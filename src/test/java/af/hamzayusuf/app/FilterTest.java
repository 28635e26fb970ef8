/*
 * Robolectric tests for FilterActivity and FilterResultActivity. They cover the author and
 * category spinners and the subject suggestions loaded from the server, and the checks Done makes.
 * They also cover the snackbar and retry after a failed load, the shown suggestions kept while
 * typing goes on, and answers that arrive while a screen is away. The WorkerThreadFilter shadow
 * replaces Robolectric's Filter shadow for every test in the class. idle advances the main looper
 * by 500 milliseconds, so posted and delayed work runs.
 */
package af.hamzayusuf.app;

import static af.hamzayusuf.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import af.hamzayusuf.app.activities.FilterActivity;
import af.hamzayusuf.app.activities.FilterResultActivity;
import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.view.ZaytunaSpinner;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterTest.WorkerThreadFilter.class)
public class FilterTest {

    /**
     * Filters on the filter's worker thread, as Android does; Robolectric's own shadow filters at
     * once on the calling thread, where the subject filter's wait for its answer never ends.
     */
    @Implements(Filter.class)
    public static class WorkerThreadFilter {
        /**
         * The Filter instance that this shadow is attached to.
         */
        @RealObject
        private Filter realFilter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The @Direct reflector calls Filter's own filter method and bypasses this shadow, so
            // the framework code with its worker thread runs.
            reflector(FilterReflector.class, realFilter).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn("filter-user", 1700000000000L);
    }

    @Test
    public void filterFromHomeSuggestsSubjectsAndDoneListsTheMatchingCourses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's loading settle before the menu is used.
        idle();
        shadowOf(main).clickMenuItem(R.id.item_filter);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        // a window on screen, which the suggestions' drop-down needs
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // The window focus lets the suggestions' popup show.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, next).setup().windowFocusChanged(true).get();
        // Cleared as soon as the screen is built, so later activities are built as usual.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        ZaytunaSpinner authors = filter.findViewById(R.id.spinnerAuthor);
        ZaytunaSpinner categories = filter.findViewById(R.id.spinnerCategory);
        waitFor("the filter options", () -> authors.getAdapter() != null && categories.getAdapter() != null);
        // Each spinner starts with an All entry, which ZaytunaSpinner.getSelectedIndex reports as
        // -1.
        assertEquals(Arrays.asList("All authors", "Amina Rahman", "Daniel Hughes", "Omar Haddad", "Sara Lindqvist"),
                entries(authors.getAdapter()));
        assertEquals(Arrays.asList("All categories", "History", "Language", "Mathematics", "Philosophy", "Science"),
                entries(categories.getAdapter()));

        AutoCompleteTextView subject = filter.findViewById(R.id.autoCompleteSubjects);
        subject.requestFocus();
        subject.setText("log");
        waitFor("the subject suggestions", subject::isPopupShowing);
        assertEquals(Arrays.asList("A Short Book of Logic Puzzles", "Foundations of Logic"), entries(subject.getAdapter()));

        // These are adapter positions: 2 is Daniel Hughes and 3 is Mathematics; radioText then
        // gives courseType 3.
        authors.setSelection(2);
        categories.setSelection(3);
        filter.findViewById(R.id.radioText).performClick();
        shadowOf(filter).clickMenuItem(R.id.item_done);
        Intent done = shadowOf(filter).getNextStartedActivity();
        assertEquals(FilterResultActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("Daniel Hughes|Mathematics|log|3", done.getStringExtra("author") + "|"
                + done.getStringExtra("category") + "|" + done.getStringExtra("subject") + "|"
                + done.getIntExtra("courseType", -1));

        FilterResultActivity results = Robolectric.buildActivity(FilterResultActivity.class, done).setup().get();
        TextView count = results.findViewById(R.id.tvResultCount);
        waitFor("the filter results", count::isShown);
        // Gives the result list time to bind its rows after the count appears.
        idle();
        assertEquals("1 course found", count.getText().toString());
        RecyclerView list = results.findViewById(R.id.rvSearchResults);
        assertEquals("A Short Book of Logic Puzzles", ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvCourseTitle)).getText().toString());
    }

    @Test
    public void doneWantsACourseTypeAndAtLeastOneFilter() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        waitFor("the filter options", () -> ((ZaytunaSpinner) filter.findViewById(R.id.spinnerAuthor)).getAdapter() != null);

        shadowOf(filter).clickMenuItem(R.id.item_done);
        // The checks run in order: the course type first, then at least one filter.
        assertEquals("Choose a course type", ShadowToast.getTextOfLatestToast());

        filter.findViewById(R.id.radioVideo).performClick();
        shadowOf(filter).clickMenuItem(R.id.item_done);
        assertEquals("Choose at least one filter: subject, author or category", ShadowToast.getTextOfLatestToast());
        // Neither failed check starts the results screen.
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void doneBeforeTheOptionsLoadedGivesTheSnackbarWhoseTryAgainLoadsThem() {
        // A one-element array lets the lambda hand the activity out for use after the outage.
        FilterActivity[] filter = new FilterActivity[1];
        TestSupport.whileServerDown(() -> {
            filter[0] = Robolectric.buildActivity(FilterActivity.class).setup().get();
            waitFor("the failure layout", () -> filter[0].findViewById(R.id.llNoItemFailed).isShown());
            shadowOf(filter[0]).clickMenuItem(R.id.item_done);
            // Idles inside the outage, so the snackbar shows before the server is back.
            idle();
        });
        assertEquals("The filter options could not be loaded",
                ((TextView) filter[0].findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(filter[0]).getNextStartedActivity());

        // After whileServerDown returns, the Try again action loads the options again.
        filter[0].findViewById(R.id.snackbar_action).performClick();
        ZaytunaSpinner categories = filter[0].findViewById(R.id.spinnerCategory);
        waitFor("the filter options", () -> categories.getAdapter() != null);
        // Six entries: All categories and the five categories.
        assertEquals(6, categories.getAdapter().getCount());
        assertTrue(filter[0].findViewById(R.id.filterContent).isShown());
    }

    @Test
    public void typingOnKeepsTheShownSuggestionsUntilTheNextOnesArrive() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().windowFocusChanged(true).get();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        waitFor("the filter options", () -> ((ZaytunaSpinner) filter.findViewById(R.id.spinnerAuthor)).getAdapter() != null);
        AutoCompleteTextView subject = filter.findViewById(R.id.autoCompleteSubjects);
        subject.requestFocus();
        subject.setText("log");
        waitFor("the subject suggestions", subject::isPopupShowing);
        idle();

        subject.setText("logic p");
        // The main looper is not run: the filter's worker waits for its answer there while the shown
        // suggestions are read
        long end = System.currentTimeMillis() + 15000;
        // Spins, yielding to the filter's worker, until work lands on the main looper or 15
        // seconds pass.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals(Arrays.asList("A Short Book of Logic Puzzles", "Foundations of Logic"), entries(subject.getAdapter()));
        // Once the main looper runs, the answer comes through and the list narrows to the one
        // match.
        waitFor("the next suggestions", () -> subject.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("A Short Book of Logic Puzzles"), entries(subject.getAdapter()));
    }

    @Test
    public void leavingBeforeTheAnswersAndComingBackAfterThemShowsThem() {
        // The screen is created and started but not resumed; awayUntilAnswered is given the
        // controller and the request that the screen waits on.
        ActivityController<FilterActivity> filterScreen = Robolectric.buildActivity(FilterActivity.class).create().start();
        TestSupport.awayUntilAnswered(filterScreen, "getCoursesDropdown");
        FilterActivity filter = filterScreen.get();
        ZaytunaSpinner authors = filter.findViewById(R.id.spinnerAuthor);
        waitFor("the filter options", () -> authors.getAdapter() != null);
        assertTrue(filter.findViewById(R.id.filterContent).isShown());

        authors.setSelection(2);
        filter.findViewById(R.id.radioText).performClick();
        shadowOf(filter).clickMenuItem(R.id.item_done);
        ActivityController<FilterResultActivity> resultScreen = Robolectric.buildActivity(FilterResultActivity.class,
                shadowOf(filter).getNextStartedActivity()).create().start();
        // Same as for the filter screen, with the results screen and its getCourseDetails request.
        TestSupport.awayUntilAnswered(resultScreen, "getCourseDetails");
        TextView count = resultScreen.get().findViewById(R.id.tvResultCount);
        waitFor("the filter results", count::isShown);
        assertEquals("1 course found", count.getText().toString());
    }

    /**
     * String.valueOf gives each item's toString, and the text null for a null item.
     */
    private static List<String> entries(Adapter adapter) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add(String.valueOf(adapter.getItem(i)));
        }
        return entries;
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next 500 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
