/*
 * Shows the app's four main pages (home, progress, accomplished, more) in a ViewPager kept in step
 * with a bottom navigation bar and a toolbar. A tab tap moves the pager, and every page change,
 * from a tap or a swipe, rebuilds the options menu, sets the title, shows or hides the toolbar and
 * checks the matching tab. The fragment list is filled before the adapter is set, because the
 * adapter reads its items and count from it. The search and filter menu items appear only on the
 * home page; a submitted query opens SearchResultActivity and filter opens FilterActivity.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.fragments.AccomplishedFragment;
import af.hamzayusuf.app.fragments.HomeFragment;
import af.hamzayusuf.app.fragments.MoreFragment;
import af.hamzayusuf.app.fragments.ProgressFragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        SearchView.OnQueryTextListener {

    // Toolbar
    private Toolbar toolbarMain;

    // Bottom navigation view
    private BottomNavigationView navigation;

    // List of all the fragments
    private List<Fragment> fragments = new ArrayList<>();

    // View pager
    private ViewPager viewPagerMain;

    // View pager adapter
    private MainPageViewPagerAdapter mainViewPagerAdapter;

    // ViewPager on page change listener
    private MainPageChangeListener mainPageChangeListener;

    // Search view
    private SearchView searchView;

    // Search menu item
    private MenuItem searchMenuItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Get view pager
        viewPagerMain = (ViewPager) findViewById(R.id.viewPagerMain);

        // Initialize fragments
        populateFragmentList();

        // Setup view pager with adapter and listener
        setupViewPager();

        // Get navigation view
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        // Get toolbar
        toolbarMain = (Toolbar) findViewById(R.id.toolbarMain);

        // The title update posted in setupViewPager runs after onCreate returns, so the action bar
        // set here exists when onPageSelected calls getSupportActionBar.
        setSupportActionBar(toolbarMain);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Each tab maps to a fixed pager index, the same order in which populateFragmentList
            // adds the fragments.
            case R.id.navigation_home:
                // Show toolbar
                toolbarMain.setVisibility(View.VISIBLE);

                // Set the correct fragment
                viewPagerMain.setCurrentItem(0);
                return true;

            case R.id.navigation_progress:
                // Show toolbar
                toolbarMain.setVisibility(View.VISIBLE);

                viewPagerMain.setCurrentItem(1);
                return true;

            case R.id.navigation_accomplished:
                // Show toolbar
                toolbarMain.setVisibility(View.VISIBLE);

                viewPagerMain.setCurrentItem(2);
                return true;
            // The "more" page is the only one without a toolbar; onPageSelected applies the same
            // rule after swipes.
            case R.id.navigation_more:
                // Hide the toolbars
                toolbarMain.setVisibility(View.GONE);

                // Set selected fragment
                viewPagerMain.setCurrentItem(3);
                return true;
        }
        // Unknown ids return false, so the bar does not show that item as selected.
        return false;
    }

    private void setupViewPager() {
        // Initialize the adapter
        mainViewPagerAdapter = new MainPageViewPagerAdapter(getSupportFragmentManager());
        viewPagerMain.setAdapter(mainViewPagerAdapter);

        // Set the number of pages to keep in memory as offscreen
        viewPagerMain.setOffscreenPageLimit(4);

        // Stored in a field so the posted runnable below can call it directly.
        mainPageChangeListener = new MainPageChangeListener();
        viewPagerMain.addOnPageChangeListener(mainPageChangeListener);

        // Update the title and menu for the initially shown page
        viewPagerMain.post(new Runnable() {
            @Override
            public void run() {
                // ViewPager does not report the initial page to its listeners, so this call sets
                // the first title, menu and tab; posting it waits until the pager has run once.
                mainPageChangeListener.onPageSelected(viewPagerMain.getCurrentItem());
            }
        });
    }

    /**
     * The order of the adds below fixes each fragment's position: 0 home, 1 progress, 2
     * accomplished, 3 more.
     */
    private void populateFragmentList() {
        HomeFragment homeFragment = HomeFragment.newInstance();
        ProgressFragment progressFragment = ProgressFragment.newInstance();
        AccomplishedFragment accomplishedFragment = AccomplishedFragment.newInstance();
        MoreFragment moreFragment = MoreFragment.newInstance();

        fragments.add(homeFragment);
        fragments.add(progressFragment);
        fragments.add(accomplishedFragment);
        fragments.add(moreFragment);
    }

    // This is called when the text in the search view is submitted
    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty query shows a toast and opens nothing.
        if (!query.isEmpty()) {
            // Collapse search view
            if (viewPagerMain.getCurrentItem() == 0)
                if (searchMenuItem != null)
                    searchMenuItem.collapseActionView();

            // Take the user to search results activity
            Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
            // The text travels under the extra key "query".
            intent.putExtra("query", query);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, R.string.query_not_empty, Toast.LENGTH_LONG)
                    .show();
        }

        // True in both branches, so the SearchView does not also run its default submit action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Search menu item
        searchMenuItem = menu.findItem(R.id.item_search);

        // Searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The item is kept in a field so onQueryTextSubmit can collapse its action view.
        if (searchMenuItem != null)
            searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
        }

        // Check if the search and filter items should be visible
        int currentItem = viewPagerMain.getCurrentItem();
        // Refers to the same menu item as the field set above; it is looked up again only for the
        // visibility step.
        MenuItem searchMenuItem = menu.findItem(R.id.item_search);
        MenuItem filterMenuItem = menu.findItem(R.id.item_filter);
        boolean isToShowSearchMenuItem = false;
        boolean isToShowFilterMenuItem = false;

        // Only page 0 shows search and filter; invalidateOptionsMenu in onPageSelected reruns this
        // method on every page change.
        if (currentItem == 0) {
            isToShowSearchMenuItem = true;
            isToShowFilterMenuItem = true;
        }

        if (searchMenuItem != null)
            searchMenuItem.setVisible(isToShowSearchMenuItem);

        if (filterMenuItem != null)
            filterMenuItem.setVisible(isToShowFilterMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_filter:
                Intent intent = new Intent(MainActivity.this, FilterActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Close the app if on the home fragment
        if (viewPagerMain.getCurrentItem() == 0) {
            // Back leaves the activity only from home; elsewhere, selecting the home tab triggers
            // onNavigationItemSelected, which moves the pager to page 0.
            super.onBackPressed();
        } else {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
    }


    private class MainPageViewPagerAdapter extends FragmentPagerAdapter {

        public MainPageViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to fragments.size() - 1, that is 0 to 3 as populateFragmentList
            // fills the list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    class MainPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Ask the activity to recreate the menu
            invalidateOptionsMenu();

            // -1 means no title change; for page 3 the previous title stays, with the toolbar
            // hidden.
            int currentFragmentTitle = -1;

            switch (position) {
                case 0:
                    currentFragmentTitle = R.string.title_home;
                    break;
                case 1:
                    currentFragmentTitle = R.string.title_progress;
                    break;
                case 2:
                    currentFragmentTitle = R.string.title_accomplished;
                    break;
            }

            if (currentFragmentTitle != -1)
                getSupportActionBar().setTitle(currentFragmentTitle);

            // A swipe passes no tab tap, so set what onNavigationItemSelected sets
            toolbarMain.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
            // Assumes menu item order equals page order, so swiping to page 2 checks the
            // accomplished tab.
            navigation.getMenu().getItem(position).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
