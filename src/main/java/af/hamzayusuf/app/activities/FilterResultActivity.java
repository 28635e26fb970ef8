/*
 * Shows the courses that match an author, category, subject and course type, fetched by a POST
 * request and listed in a RecyclerView with pull-to-refresh. The filter values come from intent
 * extras on first launch, and from the saved state after recreation along with the loaded list and
 * a loaded flag. Each stage of a request (started, finished, failed) is announced by a broadcast
 * on one action. A single receiver turns the two flags isReceivingData and isReceivedData into
 * what the screen shows: spinner, list with count, empty message or error. onStart and a
 * connectivity receiver retry the fetch while nothing has loaded, and a guard lets only one
 * request run at a time.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.application.ZaytunaApplication;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.transition.TransitionHelper;
import af.hamzayusuf.app.utils.Constants;
import af.hamzayusuf.app.utils.SessionManager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class FilterResultActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "af.hamzayusuf.app.activities.FilterResultActivity";

	/**
	 * Request code used for every course-opening start, with or without the transition animation.
	 */
	private static final int CODE_COURSE_DETAILS = 8008;

	/**
	 * Keys under which onSaveInstanceState stores, and onCreate restores, the load flag, the
	 * course list and the filter values.
	 */
	private static final String KEY_IS_LOADED = "isReceived";
	private static final String KEY_COURSES = "courses";

	private static final String KEY_AUTHOR = "author";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_COURSE_TYPE = "course_type";

	/**
	 * Filter values sent with every request; courseType is -1 when the launching intent has no
	 * courseType extra.
	 */
	String author, category, subject;
	int courseType;

	private SessionManager sessionManager;
	private ZaytunaApplication myApp;
	private RequestQueue requestQueue;

	private ArrayList<Course> courses;
	private RecyclerView rvSearchResults;
	private SearchResultRecyclerViewAdapter searchResultRecyclerViewAdapter;

	private View noItemLayout;
	private View noItemLinearLayoutFailed;
	private View noItemLinearLayoutExists;
	private ProgressBar progressBar;
	private TextView noItemTextViewFailed;
	private TextView tvNoItemExists;
	private TextView tvResultCount;
	private ImageView ivNoItemExists;
	private ImageView refreshImageView;

	private Toolbar toolbar;

	private SwipeRefreshLayout refreshCourses;

	/**
	 * isReceivingData is true from the moment a request is queued until its answer or error
	 * arrives. isReceivedData turns true after the first parsed answer and stays true, so a later
	 * failure keeps showing the last list.
	 */
	private boolean isReceivedData, isReceivingData;

	/**
	 * Redraws the screen for each broadcast on the search-result action. While a request runs,
	 * only the spinner shows. After a request ends, the list or the no-results message shows only
	 * if some answer was ever parsed; otherwise the connection error shows.
	 */
	private BroadcastReceiver searchResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isReceivingData) {

				tvResultCount.setVisibility(View.GONE);
				rvSearchResults.setVisibility(View.GONE);

				noItemLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				noItemLinearLayoutExists.setVisibility(View.GONE);
				noItemLinearLayoutFailed.setVisibility(View.GONE);

			} else {
				// The swipe spinner ends only once no request is running, so a swipe made during a
				// fetch keeps spinning until that fetch reports.
				if (refreshCourses.isRefreshing()) refreshCourses.setRefreshing(false);
				if (isReceivedData) {

					// Broadcasts from the start of a request and from failures carry no extra, so
					// they read as false here.
					boolean isSuccessful = intent.getBooleanExtra("success", false);
					if (isSuccessful) {
						// The response handler assigns a new list to courses, so the adapter has
						// to be pointed at it; after a failure the adapter keeps its previous
						// list.
						searchResultRecyclerViewAdapter.setCourses(courses);
					}

					// An empty parsed answer shows the no-results message; an empty list after a
					// failed request shows the error layout instead.
					if (courses.isEmpty()) { // No result found

						tvResultCount.setVisibility(View.GONE);
						rvSearchResults.setVisibility(View.GONE);

						noItemLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						if (isSuccessful) {
							ivNoItemExists.setImageResource(R.drawable.ic_no_course);
							tvNoItemExists.setText(R.string.no_search_results);
							noItemLinearLayoutExists.setVisibility(View.VISIBLE);
							noItemLinearLayoutFailed.setVisibility(View.GONE);
						} else {
							refreshImageView.setImageResource(R.drawable.ic_not_connected);
							noItemTextViewFailed.setText(R.string.there_is_a_problem);
							noItemLinearLayoutExists.setVisibility(View.GONE);
							noItemLinearLayoutFailed.setVisibility(View.VISIBLE);
						}

					} else { // Result found

						// Example: 3 courses pick the plural string, formatted with 3; 1 course
						// picks the singular one. The -1 marker is never kept here, because this
						// branch runs only with a non-empty list.
						int courseCount = courses.size();
						int resultCountStringId = -1;

						if (courseCount > 1) resultCountStringId = R.string.num_results_found_plural;
						else if (courseCount == 1) resultCountStringId = R.string.num_results_found_singular;

						if (resultCountStringId != -1) tvResultCount.setText(getString(resultCountStringId, courseCount));

						tvResultCount.setVisibility(View.VISIBLE);
						rvSearchResults.setVisibility(View.VISIBLE);
						noItemLayout.setVisibility(View.GONE);
					}

				} else {
					// Nothing has ever loaded and the last request failed, so the retry layout
					// shows.
					tvResultCount.setVisibility(View.GONE);
					rvSearchResults.setVisibility(View.GONE);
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
	 * On each connectivity change, fetches again if nothing has loaded and the device is online.
	 * If a request is already running, the guard in createGetCourseDetailsRequest drops the call.
	 */
	private BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isOnline = myApp.isConnectingToInternet();
			if (!isReceivedData && isOnline) {
				createGetCourseDetailsRequest(author, category, subject, courseType);
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_result);

		sessionManager = SessionManager.getInstance(this);
		myApp = ZaytunaApplication.getMyApp();
		requestQueue = VolleySingleton.getInstance().getRequestQueue();

		rvSearchResults = (RecyclerView) findViewById(R.id.rvSearchResults);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		refreshCourses = (SwipeRefreshLayout) findViewById(R.id.refreshSearchResults);
		refreshCourses.setOnRefreshListener(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_search_result);

		// A fresh start reads the filters from the intent, while a recreation restores them with
		// the list and the load flag. isReceivingData is not saved, so it starts false after
		// recreation.
		if (savedInstanceState == null) {
			courses = new ArrayList<>();
			Intent intent = getIntent();
			if (intent != null) {
				author = intent.getStringExtra("author");
				category = intent.getStringExtra("category");
				subject = intent.getStringExtra("subject");
				courseType = intent.getIntExtra("courseType", -1);
			}
		} else {
			isReceivedData = savedInstanceState.getBoolean(KEY_IS_LOADED);
			courses = savedInstanceState.getParcelableArrayList(KEY_COURSES);

			author = savedInstanceState.getString(KEY_AUTHOR);
			category = savedInstanceState.getString(KEY_CATEGORY);
			subject = savedInstanceState.getString(KEY_SUBJECT);
			courseType = savedInstanceState.getInt(KEY_COURSE_TYPE);
		}

		// The adapter starts with the same list object as courses; any later list reaches it only
		// through setCourses.
		searchResultRecyclerViewAdapter = new SearchResultRecyclerViewAdapter(this, courses);
		rvSearchResults.setLayoutManager(new LinearLayoutManager(this));
		rvSearchResults.setAdapter(searchResultRecyclerViewAdapter);

		progressBar = (ProgressBar) findViewById(R.id.progressItems);

		noItemLayout = findViewById(R.id.layoutNoItem);
		noItemLinearLayoutFailed = findViewById(R.id.llNoItemFailed);
		noItemLinearLayoutExists = findViewById(R.id.llNoItemExists);
		refreshImageView = (ImageView) findViewById(R.id.ivRefreshItems);
		noItemTextViewFailed = (TextView) findViewById(R.id.tvNoItemFailed);
		tvNoItemExists = (TextView) findViewById(R.id.tvNoItemExists);
		ivNoItemExists = (ImageView) findViewById(R.id.ivNoItemExists);
		tvResultCount = (TextView) findViewById(R.id.tvResultCount);

		// Live until onDestroy, so an answer that comes while the screen is stopped still reaches
		// the list.
		registerReceiver(searchResultReceiver, new IntentFilter(Constants.UPDATE_SEARCH_RESULT_RECEIVER));
	}

	/**
	 * Queues one POST request for the filtered courses unless one is already running. The flag is
	 * set before the start broadcast so the receiver shows the spinner. On success the reply is
	 * parsed into courses, isReceivedData is set and a broadcast goes out with success true. A
	 * parse error or network error clears the flag and broadcasts without that extra.
	 */
	private void createGetCourseDetailsRequest(String author, String category, String subject, int type) {
		if (!isReceivingData) {
			isReceivingData = true;
			sendBroadcast(new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER));

			Map<String, String> params = new HashMap<>();
			// String.valueOf turns a null filter into the text "null", so an absent filter is
			// still sent as a parameter.
			params.put("userId", String.valueOf(sessionManager.getUserId()));
			params.put("authorName", String.valueOf(author));
			params.put("category", String.valueOf(category));
			params.put("subject", String.valueOf(subject));
			params.put("type", String.valueOf(type));

			StringRequest request = Requester.createPOSTStringRequest(
					ServerConnections.URL_GET_COURSE_DETAILS,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							// Cleared before parsing so the receiver treats the next broadcast as
							// a finished request.
							isReceivingData = false;
							Log.d(TAG, response);

							try {
								JSONObject jsonObject = new JSONObject(response);
								courses = Parser.parseAllCourses(jsonObject);
								Log.d("SearchResult", "Courses " + courses.size());

								isReceivedData = true;
								Intent successIntent = new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER);
								successIntent.putExtra("success", true);
								myApp.sendBroadcast(successIntent);

							} catch (JSONException e) {
								isReceivingData = false;
								myApp.sendBroadcast(new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER));
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					isReceivingData = false;
					myApp.sendBroadcast(new Intent(Constants.UPDATE_SEARCH_RESULT_RECEIVER));
				}
			}, params
			);
			requestQueue.add(request);
		}
	}

	/**
	 * Pull-to-refresh reuses the same request, and the call is ignored while a fetch is running.
	 */
	@Override
	public void onRefresh() {
		createGetCourseDetailsRequest(author, category, subject, courseType);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The network receiver is live only between onStart and onStop.
		registerReceiver(networkStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Loads on every start until a list has arrived, which covers both the first launch and a
		// return after a failed fetch.
		if (!isReceivedData) {
			createGetCourseDetailsRequest(author, category, subject, courseType);
		}
	}

	@Override
	protected void onStop() {
		unregisterReceiver(networkStateChangeReceiver);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(searchResultReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The list is saved even when empty, so a recreated screen with isReceivedData true skips the
	 * fetch in onStart and shows the saved results.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_LOADED, isReceivedData);
		outState.putParcelableArrayList(KEY_COURSES, courses);

		outState.putString(KEY_AUTHOR, author);
		outState.putString(KEY_CATEGORY, category);
		outState.putString(KEY_SUBJECT, subject);
		outState.putInt(KEY_COURSE_TYPE, courseType);
	}

	/**
	 * Binds the course list to rows. setCourses replaces the list reference as a whole; the
	 * adapter never edits the list in place.
	 */
	public class SearchResultRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<Course> courseList;
		private Context context;
		private LayoutInflater layoutInflater;

		public SearchResultRecyclerViewAdapter(Context context, List<Course> courseList) {
			this.courseList = courseList;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every row is built from the one search-result layout, so the instanceof check in
			// onBindViewHolder always matches.
			return new SearchResultViewHolder(layoutInflater.inflate(R.layout.layout_item_search_result, parent, false), context);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof SearchResultViewHolder)
			{
				SearchResultViewHolder searchResultHolder = (SearchResultViewHolder) holder;

				Course course = courseList.get(position);
				String coverPhotoPath = course.getThumbnail();
				int itemCount = course.getCourseItemCount();

				searchResultHolder.simpleDraweeView.setImageURI(Uri.parse(coverPhotoPath));

				String title = course.getSubject(); // Course title comes from the subject field
				if (title != null) searchResultHolder.tvCourseTitle.setText(title.trim());
				else searchResultHolder.tvCourseTitle.setText("");

				String description = course.getDescription();
				if (description != null) searchResultHolder.tvCourseDesc.setText(description.trim());
				else searchResultHolder.tvCourseDesc.setText("");
				searchResultHolder.tvCourseAuthorName.setText(course.getAuthorName());

				long regDate = course.getRegDate();
				// A value of -1 or less means no date, and the view is emptied.
				if (regDate > -1) {
					// The date is in milliseconds and shown relative to now; for example, a date
					// two days back reads like "2 days ago".
					searchResultHolder.tvCourseRegDate.setText(DateUtils.getRelativeTimeSpanString(regDate).toString());
				} else {
					searchResultHolder.tvCourseRegDate.setText("");
				}

				// -1 means no count, and the view is emptied.
				if (itemCount != -1) searchResultHolder.tvCourseItemCount.setText(String.valueOf(itemCount));
				else searchResultHolder.tvCourseItemCount.setText("");


				switch (course.getType()) {
					case 1: // Video
						searchResultHolder.ivCourseType.setImageResource(R.drawable.ic_type_video);
						break;

					case 2: // Audio
						searchResultHolder.ivCourseType.setImageResource(R.drawable.ic_type_headset);
						break;

					case 3: // Text
						searchResultHolder.ivCourseType.setImageResource(R.drawable.ic_type_text);
						break;

					default: // don't show any image
						searchResultHolder.ivCourseType.setImageBitmap(null);
				}

				// Each holder keeps one listener, and it gets the bound course on every bind, so a
				// recycled row opens the course it now shows.
				SearchResultViewHolder.CourseDetailsClickListener clickListener = searchResultHolder.courseDetailsClickListener;
				clickListener.setCourse(course);
				searchResultHolder.itemView.setOnClickListener(clickListener);
			}
		}

		@Override
		public int getItemCount() {
			return courseList.size();
		}

		/**
		 * Replaces the list and redraws all rows, with no per-item change computed.
		 */
		public void setCourses(ArrayList<Course> courses) {
			this.courseList = courses;
			notifyDataSetChanged();
		}


	}

	/**
	 * Holds the views of one row and the listener that opens that row's course.
	 */
	public class SearchResultViewHolder extends RecyclerView.ViewHolder {

		SimpleDraweeView simpleDraweeView;
		TextView tvCourseTitle, tvCourseAuthorName, tvCourseRegDate, tvCourseItemCount, tvCourseDesc;
		ImageView ivCourseType;
		CourseDetailsClickListener courseDetailsClickListener;

		Context context;

		public class CourseDetailsClickListener implements View.OnClickListener {

			private Context context;
			private Course course;

			public CourseDetailsClickListener(Context context) {
				this.context = context;
			}

			@Override
			public void onClick(View v) {

				if (course != null) {

					Intent intent;

					if (course.isProgress()) {

						Class<?> activityClass = PlayVideoActivity.class;

						switch (course.getType()) {
							case 2:
								// Audio
								// Play in PlayVideoActivity
								break;
							case 3:
								// Text
								activityClass = ReadBookActivity.class;
								break;
						}

						intent = new Intent(context, activityClass);

					} else {
						intent = new Intent(context, CourseDetailsActivity.class);
					}

					intent.putExtra("course", course);

					// Shared-element transitions exist only from Lollipop on; older versions start
					// the same intent without an animation.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

						transitionTo(intent, CODE_COURSE_DETAILS);

					} else {
						startActivityForResult(intent, CODE_COURSE_DETAILS);
					}

				}

			}

			/**
			 * Builds shared-element pairs for this activity through TransitionHelper and starts
			 * the intent with the scene animation bundle. The suppression covers the unchecked
			 * generic Pair array.
			 */
			void transitionTo(Intent intent, int requestCode) {
				@SuppressWarnings("unchecked")
				Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(FilterResultActivity.this, true);
				ActivityOptionsCompat sceneTransitionAnimation = ActivityOptionsCompat
						.makeSceneTransitionAnimation(FilterResultActivity.this, pairs);
				startActivityForResult(intent, requestCode, sceneTransitionAnimation.toBundle());
			}

			public Course getCourse() {
				return course;
			}

			public void setCourse(Course course) {
				this.course = course;
			}
		}

		public SearchResultViewHolder(View itemView, Context context) {
			super(itemView);
			this.context = context;

			tvCourseTitle = (TextView) itemView.findViewById(R.id.tvCourseTitle);
			tvCourseAuthorName = (TextView) itemView.findViewById(R.id.tvCourseAuthorName);
			tvCourseRegDate = (TextView) itemView.findViewById(R.id.tvCourseRegDate);
			// The item count is shown in the view with id tvVideoCount.
			tvCourseItemCount = (TextView) itemView.findViewById(R.id.tvVideoCount);
			tvCourseDesc = (TextView) itemView.findViewById(R.id.tvCourseDesc);
			ivCourseType = (ImageView) itemView.findViewById(R.id.ivCourseType);
			simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.ivCourseThumbnail);

			courseDetailsClickListener = new CourseDetailsClickListener(context);
		}

		/**
		 * Opens the course options popup at the anchor view. Its about item shows the course
		 * description in a dialog when a course has been set.
		 */
		public class OptionsMenuClickListener implements View.OnClickListener {

			private Context context;
			private View anchor;
			private Course course;

			public OptionsMenuClickListener(Context context, View anchor) {
				this.context = context;
				this.anchor = anchor;
			}

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(context, anchor);
				popupMenu.inflate(R.menu.options_menu_course);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						int id = item.getItemId();

						switch (id) {
							case R.id.item_about_course:
								if (course != null) new AlertDialog.Builder(FilterResultActivity.this)
										.setTitle(R.string.about_the_course)
										.setMessage(course.getDescription())
                                        .show();

								// The about item counts as handled even when no course is set; any
								// other menu item returns false and is left unhandled.
								return true;
						}

						return false;
					}
				});
				popupMenu.show();
			}

			public Course getCourse() {
				return course;
			}

			public void setCourse(Course course) {
				this.course = course;
			}
		}
	}

}
