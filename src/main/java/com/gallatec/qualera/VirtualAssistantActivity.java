/*
 * Wires a chat list, a text box and a send button to a SessionController. onCreate reads the
 * assistant JSON asset with the shared Gson into AssistantData, wraps each screen map in a
 * FlowNode, builds the controller from the screens, the copy, this view and the models, and asks
 * it for the welcome. The controller then drives the screen back through the MainView methods:
 * user and assistant bubbles, suggestion and input rows, autocomplete terms, the loading
 * indicator, and posting work to the main thread through one Handler that onDestroy clears.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.gallatec.benten.wassce.R;
import com.qualera.chat.ChatAdapter;
import com.qualera.chat.ChatMessage;
import com.qualera.chat.FlowNode;
import com.qualera.chat.InputField;
import com.qualera.chat.SessionController;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat screen of the assistant. The conversation itself is run by a SessionController built
 * from the assistant data file; this screen only draws what it is told and passes on what is typed.
 */
public class VirtualAssistantActivity extends AppCompatActivity implements Callbacks.MainView {
	private static String usageKey = "usage_virtualassistant";
	/**
	 * The same list object is handed to ChatAdapter; new bubbles go in through adapter.addMessage.
	 */
	private List<ChatMessage> messages = new ArrayList<>();
	private ChatAdapter adapter;
	private RecyclerView chatList;
	private AutoCompleteTextView textBox;
	private SessionController session;
	/**
	 * Bound to the main looper, so posted tasks run on the UI thread; onDestroy drops any still
	 * queued.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The form of the assistant data file: screens as the string maps FlowNode reads, the
	 * "welcome" and "lost" copy, and the "classifier" and "entity" model texts.
	 */
	static class AssistantData {
		List<Map<String, String>> screens;
		Map<String, String> copy;
		Map<String, String> models;
	}

	/**
	 * Sets the title on both the activity and the toolbar; the back arrow finishes this activity.
	 */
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_assistant);
		setupToolbar(getString(R.string.va_title));
		chatList = (RecyclerView) findViewById(R.id.va_chat_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Stacking from the end keeps the newest bubbles at the bottom, next to the text box.
		layoutManager.setStackFromEnd(true);
		chatList.setLayoutManager(layoutManager);
		adapter = new ChatAdapter(messages, this, this);
		chatList.setAdapter(adapter);
		textBox = (AutoCompleteTextView) findViewById(R.id.va_text_box);
		findViewById(R.id.va_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});
		AssistantData data = AppSettings.gson.fromJson(
				FileUtils.readAssetText(this, AppSettings.vadFile), AssistantData.class);
		List<FlowNode> screens = new ArrayList<>();
		// Each screen map becomes one FlowNode, kept in file order.
		for (Map<String, String> screen : data.screens) {
			screens.add(new FlowNode(screen));
		}
		session = new SessionController(screens, data.copy, this, data.models);
		session.showWelcome("");
		recordUsage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued tasks are removed before shutdown, so none reaches submitInput on a controller
		// that has already been shut down.
		handler.removeCallbacksAndMessages(null);
		session.shutdown();
	}

	/**
	 * Typed text is shown as the user's bubble at once and answered on the next turn of the main
	 * loop, as a picked suggestion is.
	 */
	private void send() {
		// Trimmed, so text of only spaces is dropped just like empty text.
		final String text = textBox.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		// Cleared before the reply is posted, so the box is empty while the assistant answers.
		textBox.setText("");
		showMessage(text);
		postTask(new Runnable() {
			@Override
			public void run() {
				session.submitInput(text, false);
			}
		});
	}

	private void addMessage(ChatMessage message) {
		adapter.addMessage(message);
		// Scrolls to the last index, which is the item just added.
		chatList.scrollToPosition(adapter.getItemCount() - 1);
	}

	@Override
	public void showMessage(String message) {
		// false marks the user's side; showStatus passes true for the assistant's.
		addMessage(new ChatMessage(message, false));
	}

	/**
	 * Text holding markup is shown as a page, any other text as plain text.
	 */
	@Override
	public void showStatus(String message, boolean error) {
		ChatMessage chatMessage = new ChatMessage(message, true);
		chatMessage.setHtml(AppUtils.containsMarkup(message));
		addMessage(chatMessage);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void displayTerms(List<String> list) {
		// Replaces the text box's autocomplete suggestions with the given list.
		textBox.setAdapter(AppUtils.createAdapter(this, list));
	}

	@Override
	public void displayItems(List<String> list) {
		// An empty list adds no bubble at all.
		if (list.size() > 0) {
			ChatMessage chatMessage = new ChatMessage("", false);
			chatMessage.setSuggestion(true);
			chatMessage.setSuggestions(list);
			addMessage(chatMessage);
		}
	}

	@Override
	public void displayInputs(List<InputField> list) {
		// Unlike displayItems, an input row is added even for an empty list.
		ChatMessage chatMessage = new ChatMessage("", false);
		chatMessage.setHasInputs(true);
		chatMessage.setInputs(list);
		addMessage(chatMessage);
	}

	@Override
	public void postTask(Runnable task) {
		// Tasks run later on the main thread, after the current event returns; send relies on this
		// so the user's bubble appears before the answer.
		handler.post(task);
	}

	@Override
	public void dismissLoading() {
		// Only hides the indicator; nothing here shows it again.
		findViewById(R.id.va_loading).setVisibility(View.GONE);
	}

	@Override
	public SessionController getSessionController() {
		return session;
	}
}
