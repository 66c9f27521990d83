/*
 * Lists the exams available in AppSettings.lessonDirectories, building one Lesson per directory
 * and mode and showing them through ExamAdapter. The list is rebuilt in loadExams on every
 * onCreate and onResume, and the screen closes when no directories are set. The toolbar title
 * switches to the institution wording when the product short name is "putme", and each creation
 * counts one use.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallatec.benten.wassce.R;
import com.qualera.adapter.ExamAdapter;
import com.qualera.content.Lesson;
import com.qualera.gen.AppSettings;
import com.qualera.gen.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists exams from AppSettings.lessonDirectories. A directory offering both modes appears as two rows.
 */
public class SelectExamActivity extends AppCompatActivity {
	RecyclerView examList;
	private ExamAdapter adapter;
	private static String usageKey = "usage_selectexam";

	private void setupToolbar(String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(title);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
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
	private void loadExams() {
		examList = (RecyclerView) findViewById(R.id.recyclerView);
		examList.setLayoutManager(new LinearLayoutManager(this));
		// Without lessonDirectories there is nothing to list, so the screen closes.
		if(AppSettings.lessonDirectories == null){
			finish();
			return;
		}
		List<Lesson> lessons = new ArrayList<>();
		for (String lessonDirectory : AppSettings.lessonDirectories) {
			// A directory with both modes yields two separate Lesson objects set to mode 1 and
			// mode 2; for example, three directories where one has both modes give four rows.
			Lesson lesson = new Lesson(this, lessonDirectory);
			if (lesson.hasBothModes()) {
				lesson.mode = 1;
				lessons.add(lesson);
				Lesson secondModeLesson = new Lesson(this, lessonDirectory);
				secondModeLesson.mode = 2;
				lessons.add(secondModeLesson);
			} else if (lesson.hasFirstMode()) {
				lesson.mode = 1;
				lessons.add(lesson);
			} else {
				lesson.mode = 2;
				lessons.add(lesson);
			}
		}
		adapter = new ExamAdapter(lessons, this);
		examList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_exam);
		// If loadExams calls finish, the rest of onCreate still runs; the activity closes after it
		// returns.
		loadExams();
		// toLowerCase makes the comparison ignore case, so "PUTME" also selects the institution
		// title.
		setupToolbar(getString(AppSettings.productShortName.toLowerCase().equals("putme") ? R.string.select_institution : R.string.select_exam));
		recordUsage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the list is built twice on first launch and then
		// again on every return to the screen.
		loadExams();
	}
}
