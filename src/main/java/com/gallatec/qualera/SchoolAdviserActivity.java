/*
 * Runs a two-page guide inside a CustomViewPager whose swiping is turned off. On page one the user
 * picks a degree category, an optional starting letter and a course; page two lists the programmes
 * for that course with a total applicant count. LoadCoursesTask loads the course categories in the
 * background, keeps them in courses and then wires the spinners and the advice button. All page
 * changes go through showPage, which sets currentPage before loadCourses or showSchoolList moves
 * the pager, and onBackPressed steps back one page or closes from page one.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.qualera.adapter.SchoolAdapter;
import com.qualera.content.DataLoader;
import com.qualera.content.Dictionary;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;
import com.qualera.gen.CustomViewPager;
import com.qualera.gen.DepthPageTransformer;
import com.qualera.gen.Preferences;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.institution.CourseCatalog;
import com.qualera.institution.Programme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolAdviserActivity extends AppCompatActivity {

	/**
	 * Paging is disabled in onCreate, so pages change only through showPage and setCurrentItem.
	 */
	private CustomViewPager viewPager;
	Context context;
	private ProgressBar progressBar;
	/**
	 * Stays null until a load succeeds; loadCourses starts a new task only while it is null, so a
	 * failed load is tried again on the next return to page one.
	 */
	LinkedHashMap<String, ArrayList<String>> courses = null;
	Spinner degreeSpinner, courseSpinner;
	/**
	 * Index of the page being shown, 0 or 1; onBackPressed and the pager moves read it.
	 */
	int currentPage = 0;
	/**
	 * Inflated once in onCreate and handed out by SchoolPagerAdapter; both must exist before
	 * showPage(0) runs.
	 */
	View page1View, page2View;
	private static String usageKey = "usage_schoolfinder";

	/**
	 * Raw AsyncTask: doInBackground runs off the main thread and calls fetchCourses, and
	 * onPostExecute runs on the main thread and calls applyCourses, which touches views. The
	 * context field must be set before execute.
	 */
	private class LoadCoursesTask extends AsyncTask {
		public Context context;

		/**
		 * Any exception from loadCategories is swallowed and turned into a null result, which
		 * applyCourses reports with a toast.
		 */
		protected LinkedHashMap<String, ArrayList<String>> fetchCourses(String... uris) {
			LinkedHashMap<String, ArrayList<String>> courses = null;
			try {
				courses = CourseCatalog.loadCategories();
			} catch (Exception e) {
				// courses stay null when loading fails
			}
			return courses;
		}

		protected void applyCourses(LinkedHashMap<String, ArrayList<String>> result) {
			// A failed load leaves courses null and the page without its lists.
			if (result == null) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, "The courses could not be loaded.", Toast.LENGTH_LONG).show();
				return;
			}
			courses = result;

			degreeSpinner = (Spinner) page1View.findViewById(R.id.degree_category_select);
			Spinner filterSpinner = (Spinner) page1View.findViewById(R.id.filter_select);
			final TextView totalView = (TextView)page1View.findViewById(R.id.total_course);
			// The placeholder is inserted at index 0, so position 0 means no filter and each
			// letter sits one position later than in the array.
			List<String>  letters = SpeechTimeUtils.arrayToList(getResources().getStringArray(R.array.letters_array));
			letters.add(0, "-- Select Starting Letter --");
			filterSpinner.setAdapter(AppUtils.createAdapter(context, letters));

			courseSpinner = (Spinner) page1View.findViewById(R.id.course_select);
			View getAdviceButton = page1View.findViewById(R.id.get_advice);

			// The degree choices are the category keys of courses.
			ArrayAdapter degreeAdapter = AppUtils.createAdapter(context, SpeechTimeUtils.setToList(courses.keySet()));
			degreeSpinner.setAdapter(degreeAdapter);

			// Picking a degree shows all of its courses, updates the total, and resets the letter
			// filter to its placeholder so a letter picked for the previous degree is not kept.
			degreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					String selectedDegree = degreeSpinner.getSelectedItem().toString();
					ArrayList<String> thisCourses = courses.get(selectedDegree);
					// Sorts the list stored in courses in place, so later lookups for this degree
					// already see sorted order.
					Collections.sort(thisCourses);
					ArrayAdapter courseAdapter = AppUtils.createAdapter(context, thisCourses);
					totalView.setText("Total: " + SpeechTimeUtils.formatWithCommas(courseAdapter.getCount()));
					courseSpinner.setAdapter(courseAdapter);
					filterSpinner.setSelection(0);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// Always filters within the courses of the degree currently selected, not
					// within what the course spinner shows.
					String selectedDegree = degreeSpinner.getSelectedItem().toString();
					ArrayList<String> thisCourses = courses.get(selectedDegree);
					Collections.sort(thisCourses);
					ArrayAdapter courseAdapter = null;
					// Position 0 is the placeholder and shows the full list.
					if (i == 0) {
						courseAdapter = AppUtils.createAdapter(context, thisCourses);
					} else {
						String filterString = filterSpinner.getSelectedItem().toString();
						List<String> filteredCourses = new ArrayList<>();
						for (String course : thisCourses) {
							// Only the course name is upper-cased, so the letter is matched as it
							// appears in the array; for example "B" matches "biology" because
							// "BIOLOGY" starts with "B".
							if (course.toUpperCase().startsWith(filterString)) {
								filteredCourses.add(course);
							}
						}
						if (filteredCourses.size() > 0) {
							courseAdapter = AppUtils.createAdapter(context, filteredCourses);
						} else {
							courseAdapter = AppUtils.createAdapter(context, thisCourses);
							Toast.makeText(context, "No course starts with " + filterString, Toast.LENGTH_LONG).show();
						}
					}
					courseSpinner.setAdapter(courseAdapter);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			getAdviceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stays disabled until onCatalogLoaded re-enables it, so repeated taps cannot
					// start overlapping loads.
					view.setEnabled(false);
					showPage(1);
				}
			});
			// Selects the first category once all listeners are attached, then hides the progress
			// bar shown by loadCourses.
			degreeSpinner.setSelection(0);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object[] uris) {
			return fetchCourses((String[]) uris);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means the load failed and is handled inside applyCourses.
			applyCourses((LinkedHashMap<String, ArrayList<String>>) result);
		}
	}
	/**
	 * Reads the spinner choices at call time: the degree picks the catalog to load and the course
	 * picks the programmes in it. The progress bar stays visible until onCatalogLoaded.
	 */
	private void showSchools(RecyclerView recyclerView){
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		final TextView introText = (TextView)page2View.findViewById(R.id.intro_text);
		String degree = degreeSpinner.getSelectedItem().toString();
		final String course = courseSpinner.getSelectedItem().toString();
		final SchoolAdviserActivity activity = this;
		progressBar.setVisibility(View.VISIBLE);
		DataLoader.load(CourseCatalog.forCategory(degree), new Callbacks.DataListener() {
			@Override
			public void onDictionaryLoaded(Dictionary dictionary) {
			}

			@Override
			public void onCatalogLoaded(CourseCatalog catalog) {
				// The applicants of each programme are summed and shown as the total. For example,
				// 120 and 80 applicants give "Total number of applicants: 200".
				List<Programme> displayProgrammes = catalog.getProgrammes(course, true);
				int count = 0;
				for(Programme programme : displayProgrammes){
					count += programme.applicants;
				}
				String introMessage = String.format("Total number of applicants: %s", SpeechTimeUtils.formatWithCommas(count));
				introText.setText(introMessage);

				// SchoolAdapter gets the same programmes whose applicants were summed, so the
				// total matches the rows.
				SchoolAdapter adapter = new SchoolAdapter(displayProgrammes, activity);
				recyclerView.setAdapter(adapter);
				progressBar.setVisibility(View.GONE);
				// Re-enables the button disabled by its click handler, allowing another search
				// after going back.
				page1View.findViewById(R.id.get_advice).setEnabled(true);
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				toolbar.setSubtitle(courseSpinner.getSelectedItem().toString());
				// The pager moves to page two only after the list is built, so page one stays in
				// view with the progress bar until then.
				viewPager.setCurrentItem(currentPage);
			}
		});
	}
	private void setupToolbar(String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams params =(AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		params.setScrollFlags(0);
		toolbar.setLayoutParams(params);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(title);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Routes the arrow through onBackPressed, so on page two it returns to page one
				// instead of closing.
				onBackPressed();
			}
		});
	}

	private void showPage(int pageNumber) {
		// Set first because loadCourses and onCatalogLoaded move the pager to currentPage.
		currentPage = pageNumber;
		// Any other page number only updates currentPage.
		if (pageNumber == 0) {
			loadCourses();
		}else if(pageNumber == 1){
			showSchoolList();
		}
	}
	public static void recordUsage(){
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}
	/**
	 * Each visit to page one clears the subtitle set by onCatalogLoaded and moves the pager back;
	 * courses are fetched only if none are held yet.
	 */
	private void loadCourses() {
		//clear toolbar subtitle
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setSubtitle("");
		viewPager.setCurrentItem(currentPage);
		if (courses == null) {
			progressBar.setVisibility(View.VISIBLE);
			LoadCoursesTask courseLoader = new LoadCoursesTask();
			courseLoader.context = this;
			// Passes an empty String array, the type that doInBackground casts to.
			courseLoader.execute(new String[0]);
		}
	}
	private void showSchoolList(){
		RecyclerView recyclerView = (RecyclerView)page2View.findViewById(R.id.recyclerView);
		showSchools(recyclerView);
	}
	@Override
	public void onBackPressed() {
		// From page two this calls showPage(0), which keeps the loaded courses and spinner
		// choices.
		if (currentPage == 0) {
			finish();
		} else {
			showPage(currentPage - 1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_adviser);
		context = this;
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so full-size layout params are set by hand.
		page1View = inflater.inflate(R.layout.school_adviser_page1, null);
		page1View.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		page2View = inflater.inflate(R.layout.school_adviser_page2, null);
		page2View.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		setupToolbar(getString(R.string.school_adviser_name));

		// Locate the ViewPager
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		DepthPageTransformer pageTransformer = new DepthPageTransformer();
		viewPager.setPageTransformer(true, pageTransformer);

		pagerAdapter = new SchoolPagerAdapter();

		viewPager.setPagingEnabled(false);
		// Set the PagerAdapter into ViewPager
		viewPager.setAdapter(pagerAdapter);

		// Must run after the adapter is set, because loadCourses moves the pager to currentPage.
		showPage(0);
		recordUsage();
	}

	private SchoolPagerAdapter pagerAdapter;
	/**
	 * Hands out the two views inflated in onCreate, page1View at position 0 and page2View at
	 * position 1.
	 */
	class SchoolPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			View viewPagerPage = null;
			switch (position) {
				case 0:
					viewPagerPage = page1View;
					break;
				case 1:
					viewPagerPage = page2View;
					break;
			}
			collection.addView(viewPagerPage);
			return viewPagerPage;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, so the identity check matches them.
			return view == object;
		}
		@Override
		public int getCount() {
			// Two pages, matching the page numbers that showPage accepts.
			return 2;
		}
	}
}
