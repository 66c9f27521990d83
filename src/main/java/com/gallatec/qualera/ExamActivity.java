/*
 * Drives a timed exam over the session left in ViewState.currentSession, closing at once if there
 * is none. A RepeatingTask calls tick every second, which charges that second to the question on
 * screen, refreshes the clock and submits when time runs out. The prev and next buttons move
 * through the list via showQuestion, and option clicks write the choice back into the Question.
 * submit acts only once, stops the timer, stores the session's result in ViewState.counter and
 * finishes.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.content.Question;
import com.qualera.content.Session;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Preferences;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.ViewState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs ViewState.currentSession: one question at a time, a countdown that submits at zero, and
 * on submit the Counter goes to the session's listener and the screen closes.
 */
public class ExamActivity extends AppCompatActivity {

	private static String usageKey = "usage_exam";
	private Session session;
	private List<Question> questions;
	/**
	 * Index of the question on screen; only showQuestion changes it, and always to a valid index,
	 * which tick and the menu rely on.
	 */
	private int position = 0;
	/**
	 * Starts at session.seconds and falls by one per tick.
	 */
	private int secondsLeft;
	/**
	 * Guards submit so the timer reaching zero and the submit button cannot both deliver a result.
	 */
	private boolean submitted = false;
	private RepeatingTask timer;
	private TextView timerBox, numberBox, questionBox, solutionBox;
	private RadioGroup optionGroup;
	private Button showAnswerButton, prevButton, nextButton;

	public static void recordUsage(){
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		session = ViewState.currentSession;
		// Returning before the views and timer are set up leaves timer null, which onDestroy
		// checks for.
		if (session == null) {
			finish();
			return;
		}
		questions = session.all();
		secondsLeft = session.seconds;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(session.name);
		toolbar.setTitle(session.name);
		timerBox = (TextView) findViewById(R.id.exam_timer);
		numberBox = (TextView) findViewById(R.id.exam_number);
		questionBox = (TextView) findViewById(R.id.exam_question);
		solutionBox = (TextView) findViewById(R.id.exam_solution);
		optionGroup = (RadioGroup) findViewById(R.id.exam_options);
		showAnswerButton = (Button) findViewById(R.id.exam_show_answer);
		prevButton = (Button) findViewById(R.id.exam_prev);
		nextButton = (Button) findViewById(R.id.exam_next);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showQuestion(position - 1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showQuestion(position + 1);
			}
		});
		showAnswerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				solutionBox.setText(Html.fromHtml(questions.get(position).explanation));
			}
		});
		findViewById(R.id.exam_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		// Drives tick once per second; each call takes one second off secondsLeft.
		timer = new RepeatingTask(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, 1000);
		// The clock and first question are drawn before the timer starts, so the screen is
		// complete before the first tick.
		showTime();
		showQuestion(0);
		timer.start();
		recordUsage();
	}

	/**
	 * Each second counts against the question on screen.
	 */
	private void tick() {
		secondsLeft--;
		// A session with no questions still counts down and submits; only the per-question time is
		// skipped.
		if (questions.size() > 0) {
			questions.get(position).timeTaken++;
		}
		showTime();
		// Example: with session.seconds of 120, the 120th tick brings secondsLeft to 0 and
		// submits.
		if (secondsLeft <= 0) {
			submit();
		}
	}

	private void showTime() {
		// Clamped at zero so the clock never shows a negative time.
		timerBox.setText(getString(R.string.exam_time_left, SpeechTimeUtils.formatClock(Math.max(0, secondsLeft))));
	}

	/**
	 * Options are numbered from 1 as Question.selectOption expects. A theory question has none
	 * and shows its solution on request instead.
	 */
	private void showQuestion(int index) {
		// Out-of-range indexes leave the screen as it is, which also covers an empty question
		// list.
		if (index < 0 || index >= questions.size()) {
			return;
		}
		position = index;
		final Question question = questions.get(index);
		numberBox.setText(getString(R.string.exam_question_number, session.subjectOf(question), index + 1, questions.size()));
		questionBox.setText(Html.fromHtml(question.questionText));
		// Buttons from the previous question are removed before this question's options are added.
		optionGroup.removeAllViews();
		for (int i = 0; i < question.optionCount; i++) {
			final int option = i + 1;
			RadioButton button = new RadioButton(this);
			// Labels run from A at index 0; for i = 2 the button reads C and selects option 3.
			button.setText(Html.fromHtml((char) ('A' + i) + ". " + question.options[i]));
			optionGroup.addView(button);
			// Restores the earlier choice, if any, when the question is shown again.
			button.setChecked(question.getSelectedOption() == option);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					question.selectOption(option);
					question.isAnswered = true;
				}
			});
		}
		showAnswerButton.setVisibility(question.optionCount == 0 ? View.VISIBLE : View.GONE);
		// Cleared on every move so one question's explanation never shows under another.
		solutionBox.setText("");
		prevButton.setEnabled(index > 0);
		// With three questions, index 0 disables prev and index 2 disables next.
		nextButton.setEnabled(index < questions.size() - 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.exam_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The size check keeps get from failing when the session has no questions.
		if (item.getItemId() == R.id.reportErrorMenu && questions.size() > 0) {
			FeedbackDialogs.showErrorReportDialog(this, questions.get(position).questionId);
		}
		return super.onOptionsItemSelected(item);
	}

	private void submit() {
		if (submitted) {
			return;
		}
		submitted = true;
		// The timer is stopped before finishing so no further tick runs against a closing screen.
		timer.stop();
		ViewState.counter = session.submit();
		finish();
	}

	@Override
	protected void onDestroy() {
		// timer is null when onCreate returned early for a missing session.
		if (timer != null) {
			timer.stop();
		}
		super.onDestroy();
	}
}
