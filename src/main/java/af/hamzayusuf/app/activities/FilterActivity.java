/*
 * Builds the course filter screen. It loads author and category choices from the server into two
 * spinners and suggests subjects as the user types. When the user taps Done, it sends the chosen
 * category, author, subject and course type to FilterResultActivity. The dropdown load runs
 * through createGetFilterDropDownRequest, which sets the isReceivingData and isReceivedData flags
 * and reports each stage by broadcasting UPDATE_DROPDOWN_FILTER_RECEIVER. filterReceiver reads
 * those flags to switch between the progress, failure and content layouts and to attach the
 * spinner adapters. While nothing has been received, a connectivity receiver, the failure layout
 * and a snackbar action can each start the load again, and the parsed lists and loaded flag
 * survive recreation so the spinners are rebuilt without a new request.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.adapters.AuthorSpinnerAdapter;
import af.hamzayusuf.app.adapters.CategorySpinnerAdapter;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.AuthorItem;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.utils.Constants;
import af.hamzayusuf.app.utils.SessionManager;
import af.hamzayusuf.app.view.ZaytunaSpinner;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = FilterActivity.class.getCanonicalName();
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_AUTHORS = "authors";
    /**
     * Bundle key for isReceivedData; the string differs from the field name but only has to match
     * between onSaveInstanceState and onCreate.
     */
    private static final String KEY_IS_LOADED = "isReceived";
    /**
     * These adapters stay null until the matching list is non-empty and has been attached, which
     * is why the Done handler checks them for null before reading a selection.
     */
    AuthorSpinnerAdapter authorSpinnerAdapter;
    CategorySpinnerAdapter categorySpinnerAdapter;
    ZaytunaApplication myApp;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    private AutoCompleteTextView autoCompleteSubjects;
    private RadioGroup radioGroupCourseType;
    private RequestQueue requestQueue;
    private ProgressBar progressBar;
    private View noItemLayout, noItemLinearLayoutExists, noItemLinearLayoutFailed, filterContent;
    private ImageView refreshImageView, ivNoItemExists;
    private TextView noItemTextViewFailed, tvNoItemExists;
    private View rootLayout;
    private ZaytunaSpinner spinnerAuthor, spinnerCategory;
    private AutoCompleteAdapter subjectAutoCompleteAdapter;

    /**
     * isReceivingData is true only while a dropdown request is in flight and blocks a second
     * request. isReceivedData becomes true once a response has been parsed completely, and from
     * then on no further load is started. Only isReceivedData is saved, so a load that was running
     * during recreation is simply started again from onStart.
     */
    private boolean isReceivingData, isReceivedData;
    private ProgressDialog progressDialog;
    /**
     * The broadcast carries at most a success flag, so the branch taken depends on the two flags
     * when it arrives. Loading with nothing received shows the progress bar. Received shows the
     * content and, on success, attaches adapters. Neither loading nor received shows the failure
     * layout.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isReceivingData) {
                if (!(isReceivedData)) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    noItemLinearLayoutExists.setVisibility(View.GONE);
                    noItemLinearLayoutFailed.setVisibility(View.GONE);
                }
            } else {
                if (isReceivedData) {

                    noItemLayout.setVisibility(View.GONE);
                    filterContent.setVisibility(View.VISIBLE);

                    // The success extra is put only by the parsing path in onResponse, so any
                    // other broadcast reaching this branch changes visibility without rebuilding
                    // the adapters.
                    if (intent.getBooleanExtra("success", false)) {
                        /*
                          If authorItems array is not empty then create the adapter and set it
                         */
                        if (!authorItems.isEmpty()) {
                            // The adapter is given the activity's own authorItems list, the same
                            // object the parser clears and refills.
                            authorSpinnerAdapter = new AuthorSpinnerAdapter(
                                    FilterActivity.this,
                                    authorItems
                            );

                            spinnerAuthor.setAdapter(authorSpinnerAdapter);
                        }

                        /*
                          If category array is not empty then create the adapter and set it
                         */
                        if (!categories.isEmpty()) {
                            categorySpinnerAdapter = new CategorySpinnerAdapter(
                                    FilterActivity.this,
                                    categories
                            );

                            spinnerCategory.setAdapter(categorySpinnerAdapter);
                        }
                    }
                } else {
                    // Reached after an error response or unparseable JSON, when both flags are
                    // false; noItemLinearLayoutFailed is the clickable retry area handled in
                    // onClick.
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
     * Starts the load on a connectivity change only while nothing has been received and the app
     * reports a connection; createGetFilterDropDownRequest itself drops the call if a request is
     * already running.
     */
    private BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isThereConnectionNow = myApp.isConnectingToInternet();

            if (!isReceivedData && isThereConnectionNow) {
                createGetFilterDropDownRequest();
            }
        }//end of onReceive()
    };
    /**
     * Filled by onResponse, saved in onSaveInstanceState and restored in onCreate; the receivers
     * above read them, so they must be non-null before filterReceiver is registered.
     */
    private ArrayList<String> categories;
    private ArrayList<AuthorItem> authorItems;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        sessionManager = SessionManager.getInstance(FilterActivity.this);
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        myApp = ZaytunaApplication.getMyApp();

        // A fresh start begins with empty lists and isReceivedData false, so onStart will request
        // the dropdowns.
        if (savedInstanceState == null) {
            authorItems = new ArrayList<>();
            categories = new ArrayList<>();
        } else {
            // After recreation the lists and loaded flag come back from the bundle; when data had
            // been received, the spinners are rebuilt below from these lists and no request is
            // sent.
            authorItems = savedInstanceState.getParcelableArrayList(KEY_AUTHORS);
            categories = savedInstanceState.getStringArrayList(KEY_CATEGORIES);
            isReceivedData = savedInstanceState.getBoolean(KEY_IS_LOADED);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        radioGroupCourseType = (RadioGroup) findViewById(R.id.radioGroupCourseType);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_filter);
        getSupportActionBar().setSubtitle(R.string.subtitle_filter_activity);

        autoCompleteSubjects = (AutoCompleteTextView) findViewById(R.id.autoCompleteSubjects);
        // The adapter keeps its own suggestion list and fills it through its filter, so it starts
        // empty.
        subjectAutoCompleteAdapter = new AutoCompleteAdapter(FilterActivity.this, android.R.layout.simple_dropdown_item_1line);
        autoCompleteSubjects.setAdapter(subjectAutoCompleteAdapter);

        progressBar = (ProgressBar) findViewById(R.id.progressItems);
        noItemLayout = findViewById(R.id.layoutNoItem);
        noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
        // The failure area acts as the retry button; see onClick.
        noItemLinearLayoutFailed.setOnClickListener(this);
        noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);
        refreshImageView = (ImageView) findViewById(R.id.ivRefreshItems);
        noItemTextViewFailed = (TextView) findViewById(R.id.tvNoItemFailed);
        tvNoItemExists = (TextView) findViewById(R.id.tvNoItemExists);
        ivNoItemExists = (ImageView) findViewById(R.id.ivNoItemExists);
        autoCompleteSubjects = (AutoCompleteTextView) findViewById(R.id.autoCompleteSubjects);
        filterContent = findViewById(R.id.filterContent);
        rootLayout = findViewById(R.id.rootLayout);
        spinnerAuthor = (ZaytunaSpinner) findViewById(R.id.spinnerAuthor);
        // Item clicks on both spinners go to onItemClick, which only logs the position.
        spinnerAuthor.addOnItemClickListener(FilterActivity.this);
        spinnerCategory = (ZaytunaSpinner) findViewById(R.id.spinnerCategory);
        spinnerCategory.addOnItemClickListener(FilterActivity.this);

        /*
          If authorItems array is not empty then create the adapter and set it
         */
        if (!authorItems.isEmpty()) {
            authorSpinnerAdapter = new AuthorSpinnerAdapter(
                    FilterActivity.this,
                    authorItems
            );

            spinnerAuthor.setAdapter(authorSpinnerAdapter);
        }

        /*
          If category array is not empty then create the adapter and set it
         */
        if (!categories.isEmpty()) {
            categorySpinnerAdapter = new CategorySpinnerAdapter(
                    FilterActivity.this,
                    categories
            );

            spinnerCategory.setAdapter(categorySpinnerAdapter);
        }

        // Until onDestroy, so that options that come while the screen is stopped are shown
        registerReceiver(
                filterReceiver,
                new IntentFilter(Constants.UPDATE_DROPDOWN_FILTER_RECEIVER)
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so connectivity retries happen only while
        // the screen is started.
        registerReceiver(
                networkStateChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );

        // Skipped after a restore that already has data; otherwise the load starts, and a
        // connectivity callback arriving meanwhile is ignored because isReceivingData is true.
        if (!isReceivedData) {
            createGetFilterDropDownRequest();
        }
    }

    @Override
    protected void onStop() {
        // Must mirror the registration in onStart, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkStateChangeReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(filterReceiver);
        super.onDestroy();
    }

    /**
     * Starts the dropdown load unless one is already in flight. It sets isReceivingData before
     * broadcasting so filterReceiver shows the progress layout, then posts the user id from
     * SessionManager to the dropdown URL. Each listener updates the flags before broadcasting the
     * outcome.
     */
    private void createGetFilterDropDownRequest() {
        if (!isReceivingData) {
            isReceivingData = true;
            // With isReceivingData now true and isReceivedData false, this broadcast shows the
            // progress bar.
            sendBroadcast(new Intent(Constants.UPDATE_DROPDOWN_FILTER_RECEIVER));

            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(sessionManager.getUserId()));

            StringRequest stringRequest = Requester.createPOSTStringRequest(
                    ServerConnections.URL_GET_COURSE_DROP_DOWNS,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Cleared before parsing so that, whatever the outcome, the broadcast
                            // sent below finds the request finished and a later retry is allowed.
                            isReceivingData = false;
                            Log.d(TAG, response);

                            try {
                                JSONObject object = new JSONObject(response);
                                // Clearing first means a repeated load replaces the lists rather
                                // than appending to them; the adapters were given these same list
                                // objects.
                                authorItems.clear();
                                categories.clear();

                                JSONArray authorsArray = object.getJSONArray("authors");

                                for (int i = 0; i < authorsArray.length(); i++) {
                                    JSONObject authorObject = authorsArray.getJSONObject(i);
                                    String authorName = null;
                                    String authorProfile = "";

                                    // An author entry is kept only when Parser.isValid accepts
                                    // authorName, and a rejected authorProf leaves the profile as
                                    // an empty string. For example,
                                    // [{"authorName":"A"},{"authorProf":"p"}] yields one item, A
                                    // with profile "".
                                    if (Parser.isValid(authorObject, "authorName")) {
                                        authorName = authorObject.getString("authorName");
                                    }

                                    if (Parser.isValid(authorObject, "authorProf")) {
                                        authorProfile = authorObject.getString("authorProf");
                                    }

                                    if (authorName != null) {
                                        AuthorItem authorItem = new AuthorItem();
                                        authorItem.setAuthorName(authorName);
                                        authorItem.setAuthorProfile(authorProfile);
                                        authorItems.add(authorItem);
                                    }
                                }

                                // Both the authors and category arrays must be present; a missing
                                // one throws JSONException, the load counts as failed and
                                // isReceivedData stays false.
                                JSONArray categoryArray = object.getJSONArray("category");

                                for (int i = 0; i < categoryArray.length(); i++) {
                                    String categoryItem = categoryArray.getString(i);
                                    categories.add(categoryItem);
                                }

                                // Set before broadcasting so filterReceiver takes the received
                                // branch and, seeing success, builds the adapters; after this,
                                // onStart, the connectivity receiver and the Done handler no
                                // longer request data.
                                isReceivedData = true;
                                Intent successIntent = new Intent(Constants.UPDATE_DROPDOWN_FILTER_RECEIVER);
                                successIntent.putExtra("success", true);
                                myApp.sendBroadcast(successIntent);

                            } catch (JSONException e) {
                                // This broadcast arrives with both flags false, so filterReceiver
                                // shows the failure layout.
                                isReceivingData = false;
                                myApp.sendBroadcast(new Intent(Constants.UPDATE_DROPDOWN_FILTER_RECEIVER));
                            }
                        }//end of onResponse()

                    },//end of response listener
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error ends the same way as a parse failure, with
                            // the retry layout shown.
                            isReceivingData = false;
                            myApp.sendBroadcast(new Intent(Constants.UPDATE_DROPDOWN_FILTER_RECEIVER));
                        }
                    }, //end of error listener
                    params
            );//end of stringRequest

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)} or
     * {@link #onRestoreInstanceState(Bundle)} (the {@link Bundle} populated by this method
     * will be passed to both).
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate under the same keys. isReceivingData is not saved, so a load that
        // had not finished is restarted by onStart.
        outState.putStringArrayList(KEY_CATEGORIES, categories);
        outState.putParcelableArrayList(KEY_AUTHORS, authorItems);
        outState.putBoolean(KEY_IS_LOADED, isReceivedData);
    }

    private void showProgressDialog(@NonNull String message) {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(FilterActivity.this);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog exists or it has already been dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llNoItemFailed: {
                // Tapping this while a request is running has no effect, because the method
                // ignores calls during a load.
                createGetFilterDropDownRequest();
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Done has three outcomes. If data is not loaded, the user gets a snackbar with retry
            // or a wait toast. If no course type is set, a toast asks for one. Otherwise the
            // values are validated and the results screen is opened.
            case R.id.item_done: {
                /*
                  If data is not loaded, show snack bar
                 */
                if (!isReceivedData) {
                    /*
                      If data is not loading, then make the snack bar notifying
                      a try again
                     */
                    if (!isReceivingData) {
                        Snackbar.make(
                                rootLayout,
                                R.string.filter_not_loaded,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.try_again, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The snackbar retry goes through the same in-flight guard
                                        // as every other trigger.
                                        createGetFilterDropDownRequest();
                                    }
                                }).show();
                        /*
                          If data is loading, show a toast asking to wait
                         */
                    } else {
                        Toast.makeText(
                                FilterActivity.this,
                                R.string.please_wait_receiving_data,
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                } else {
                    //===============Getting values of subject, category and author=====================
                    String category = "";

                    // A category is read only when the adapter exists and reports more than one
                    // entry. The spinner index is used directly against categories, so with three
                    // categories only 0 to 2 select one, while -1 or 3 leave category empty.
                    if (categorySpinnerAdapter != null && categories.size() > 0 && categorySpinnerAdapter.getCount() > 1) {
                        int categoryPosition = spinnerCategory.getSelectedIndex();

                        if (categoryPosition != -1 && (categories.size() - 1) >= categoryPosition) {
                            if (categories.get(categoryPosition) != null) {
                                category = categories.get(categoryPosition);
                            }

                        }
                    }

                    String author = "";

                    // Same rule as for the category; only the author's name is sent, never the
                    // profile.
                    if (authorSpinnerAdapter != null && authorItems.size() > 0 && authorSpinnerAdapter.getCount() > 1) {
                        int authorPosition = spinnerAuthor.getSelectedIndex();

                        if (authorPosition != -1 && (authorItems.size() - 1) >= authorPosition) {
                            AuthorItem authorItem = authorItems.get(authorPosition);

                            if (authorItem != null) {
                                if (authorItem.getAuthorName() != null) {
                                    author = authorItem.getAuthorName();
                                }
                            }
                        }
                    }

                    // Raw text from the field, possibly empty; the suggestions only fill the
                    // dropdown and do not restrict what can be typed.
                    String subject = autoCompleteSubjects.getText().toString();

                    int courseType;
                    // Maps the checked radio button to the numeric type sent with the search:
                    // video 1, audio 2, text 3. With no button checked, getCheckedRadioButtonId
                    // returns -1 and the default case applies.
                    switch (radioGroupCourseType.getCheckedRadioButtonId()) {
                        case R.id.radioAudio: {
                            courseType = 2;
                            break;
                        }

                        case R.id.radioText: {
                            courseType = 3;
                            break;
                        }

                        case R.id.radioVideo: {
                            courseType = 1;
                            break;
                        }

                        default: {
                            courseType = -1;
                            break;
                        }
                    }

                    // A course type is required; returning true consumes the menu event without
                    // starting the search.
                    if (courseType == -1) {
                        Toast.makeText(FilterActivity.this, R.string.specify_course_type, Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // At least one of subject, category or author must be non-empty, so a search
                    // by course type alone is refused.
                    if (subject.equals("") && category.equals("") && author.equals("")) {
                        Toast.makeText(
                                FilterActivity.this,
                                R.string.select_atleast_one_filter,
                                Toast.LENGTH_LONG
                        ).show();

                    } else {
                        // All four values travel as extras under these keys; empty strings stand
                        // for filters the user left unset.
                        Intent filterResultsIntent = new Intent(
                                FilterActivity.this,
                                FilterResultActivity.class
                        );

                        filterResultsIntent.putExtra(
                                "category",
                                category
                        );

                        filterResultsIntent.putExtra(
                                "author",
                                author
                        );

                        filterResultsIntent.putExtra(
                                "subject",
                                subject
                        );

                        filterResultsIntent.putExtra(
                                "courseType",
                                courseType
                        );

                        startActivity(filterResultsIntent);
                    }
                }
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        // Reached only for item_done, which is always reported as handled.
        return true;
    }

    /**
     * Only logs the position; the search reads the selection later through getSelectedIndex
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int viewId = adapterView.getId();

        switch (viewId) {
            case R.id.spinnerAuthor: {
                Log.d(TAG, "Position is " + position);
                break;
            }

            case R.id.spinnerCategory: {
                Log.d(TAG, "Position is " + position);
                break;
            }
        }
    }

    /**
     * Suggestion adapter whose items live in subjectResults rather than in ArrayAdapter's own
     * storage. getCount and getItem are overridden to read that list, and MyFilter.publishResults
     * replaces it after each query.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> subjectResults;
        /**
         * A single filter instance is created once and returned for every query.
         */
        private MyFilter filter;

        public AutoCompleteAdapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
            subjectResults = new ArrayList<>();
            filter = new MyFilter();
        }


        @Override
        public int getCount() {
            return subjectResults.size();
        }

        @Override
        public String getItem(int i) {
            return subjectResults.get(i);
        }

        @Override
        @NonNull
        public MyFilter getFilter() {
            return filter;
        }

        private class MyFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 2) {
                    // Filled here on the worker thread; publishResults hands it to the adapter on
                    // the UI thread, which reads subjectResults meanwhile
                    ArrayList<String> subjects = new ArrayList<>();

                    Map<String, String> params = new HashMap<>();
                    params.put("subject", constraint.toString());

                    // Runs on the filter's worker thread, so the request is awaited synchronously
                    RequestFuture<String> requestFuture = RequestFuture.newFuture();
                    StringRequest stringRequest = Requester.createPOSTStringRequest(
                            ServerConnections.URL_GET_SUBJECT_AUTO_COMPLETE,
                            requestFuture,
                            requestFuture,
                            params
                    );

                    requestQueue.add(stringRequest);

                    try {
                        // Blocks until Volley delivers a response or an error. An error arrives as
                        // ExecutionException and leaves subjects empty, and a response without a
                        // data array does the same through JSONException.
                        String response = requestFuture.get();
                        JSONObject object = new JSONObject(response);
                        JSONArray dataArray = object.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++) {
                            String subject = dataArray.getString(i);
                            subjects.add(subject);
                        }

                    } catch (InterruptedException | ExecutionException e) {

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The count decides in publishResults whether the view is notified of new data
                    // or invalidated.
                    results.values = subjects;
                    results.count = subjects.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced only when values was set, which happens only for text of
                // three or more characters. Shorter text keeps the previous suggestions in
                // subjectResults even though the view is invalidated.
                if (results != null && results.values != null) {
                    subjectResults = (ArrayList<String>) results.values;
                }

                // Zero results, whether from short text, an error or an empty data array, lead to
                // notifyDataSetInvalidated instead of a data change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();

                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
