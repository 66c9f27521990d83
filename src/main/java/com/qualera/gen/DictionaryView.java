/*
 * Runs the dictionary screen, either inside a supplied view or in a layout it inflates itself,
 * optionally shown in a dialog. The content stays hidden behind a progress bar until ContentStore
 * reports the dictionary loaded; then the word list feeds the autocomplete box. A search fills the
 * title label and the definition box, and the speech and share buttons act on whatever those two
 * views currently show. The speech button's tag serves as the speaking flag: it is set and cleared
 * by text-to-speech callbacks on the UI thread, and a tap while it is set stops speech instead.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.DictionaryActivity;
import com.qualera.content.ContentStore;
import com.qualera.content.Dictionary;
import com.qualera.institution.CourseCatalog;

public class DictionaryView {
    Activity activity;
    AutoCompleteTextView termEntryBox;
    TextView termTitleLabel;
    TextView definitionBox;
    Button searchButton;
    ImageButton speechButton;
    ImageButton shareButton;
    View rootView;
    View mainContainer;
    ProgressBar progressBar;
    /**
     * Static and overwritten by every constructor call, so all instances use the most recently
     * created activity for toasts, dialogs, speech and sharing.
     */
    static Context appContext;

    /**
     * Uses the given view when non-null, otherwise inflates R.layout.dictionary. Starting the
     * index load before binding the buttons means the content is hidden until the dictionary
     * arrives. Usage is recorded once per construction.
     */
    public DictionaryView(Activity activity, View view) {
        this.activity = activity;
        DictionaryView.appContext = activity;
        if (view != null) {
            this.rootView = view;
        } else {
            this.rootView = LayoutInflater.from(DictionaryView.appContext).inflate(R.layout.dictionary, null);
        }
        this.mainContainer = this.rootView.findViewById(R.id.dictionary_main_container);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        this.termEntryBox = (AutoCompleteTextView) this.rootView.findViewById(R.id.dictionary_term_entry_box);
        this.termTitleLabel = (TextView) this.rootView.findViewById(R.id.dictionary_term_title_label);
        this.definitionBox = (TextView) this.rootView.findViewById(R.id.dictionary_definition_box);
        this.speechButton = (ImageButton) this.rootView.findViewById(R.id.dictionary_speech_btn);
        this.shareButton = (ImageButton) this.rootView.findViewById(R.id.dictionary_share_btn);
        this.searchButton = (Button) this.rootView.findViewById(R.id.dictionary_search_btn);
        loadTermIndex();
        bindButtons();
        DictionaryActivity.recordUsage();
    }

    /**
     * Speaking is shown by an orange tint and marked by a non-null tag; speakTerm reads that tag
     * to decide between starting and stopping speech.
     */
    private void setSpeakingState(boolean isSpeaking) {
        if (isSpeaking) {
            this.speechButton.setColorFilter(Color.parseColor("#ff6600"));
            this.speechButton.setTag(true);
            return;
        }
        this.speechButton.clearColorFilter();
        this.speechButton.setTag(null);
    }

    private void bindButtons() {
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DictionaryView.this.searchTerm();
            }
        });
        this.speechButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DictionaryView.this.speakTerm();
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DictionaryView.this.shareTerm();
            }
        });
    }

    public void hideTitleBar() {
        this.rootView.findViewById(R.id.dictionary_title_bar).setVisibility(View.GONE);
    }

    public void onResult(String value, String extra, boolean flag) {
    }

    /**
     * The root view is first detached from any current parent, because a view can have only one
     * parent and adding it to the dialog would otherwise fail. Both the close button and
     * cancelling the dialog stop speech.
     */
    public void showInDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(appContext);
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        dialogBuilder.setView(this.rootView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SpeechTimeUtils.stopSpeech();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                SpeechTimeUtils.stopSpeech();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Only stops speech; it does not close a dialog opened by showInDialog.
     */
    public void dismiss() {
        SpeechTimeUtils.stopSpeech();
    }

    /**
     * Does nothing until a search has filled the title. The shared text is the title, a divider,
     * the definition and a footer. fillTemplate expands the footer's "[DownLoadLink]" because
     * placeholders match without regard to case.
     */
    public void shareTerm() {
        String termText = this.termTitleLabel.getText().toString();
        if (termText.length() != 0) {
            FeedbackDialogs.shareText(appContext, termText + "\n____________________________\n" + this.definitionBox.getText().toString() + AppSettings.fillTemplate("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]"), termText);
        }
    }

    /**
     * Works as a toggle: while the tag is set, a tap clears the state and stops speech. Otherwise
     * it speaks "title. definition", but only when the title is non-empty. The listener callbacks
     * post their state changes with runOnUiThread, because view updates must run on the UI thread.
     */
    public void speakTerm() {
        if (this.speechButton.getTag() != null) {
            setSpeakingState(false);
            SpeechTimeUtils.stopSpeech();
            return;
        }
        String speechText = this.termTitleLabel.getText().toString();
        if (!speechText.isEmpty()) {
            SpeechTimeUtils.speak(appContext, speechText + ". " + this.definitionBox.getText().toString(), new UtteranceProgressListener() {
                public void onStart(String utteranceId) {
                    DictionaryView.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            DictionaryView.this.setSpeakingState(true);
                        }
                    });
                }

                public void onDone(String utteranceId) {
                    DictionaryView.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            DictionaryView.this.setSpeakingState(false);
                        }
                    });
                }

                public void onError(String utteranceId) {
                    DictionaryView.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            DictionaryView.this.setSpeakingState(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Upper-cases and trims the input before lookup; empty input shows a toast and stops. The
     * lookup writes the display title into the StringBuilder and returns the definition.
     * toggleSoftInput switches the keyboard, so it hides if shown and shows if hidden.
     */
    public void searchTerm() {
        String termInput = this.termEntryBox.getText().toString().trim().toUpperCase();
        if (termInput.length() == 0) {
            Toast.makeText(appContext, R.string.select_subject_and_term, Toast.LENGTH_LONG).show();
            return;
        }
        StringBuilder titleHolder = new StringBuilder();
        String definition = ContentStore.dictionary().lookup(termInput, true, titleHolder);
        this.termTitleLabel.setText(titleHolder.toString());
        this.definitionBox.setText(definition);
        ((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The container is set to INVISIBLE rather than GONE, so its layout space is kept while the
     * progress bar shows. Only the dictionary callback does work, and it swaps the two views and
     * attaches the loaded word list to the autocomplete box.
     */
    public void loadTermIndex() {
        this.mainContainer.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        ContentStore.loadDictionary(new Callbacks.DataListener() {
            public void onCatalogLoaded(CourseCatalog catalog) {
            }

            public void onDictionaryLoaded(Dictionary dictionary) {
                DictionaryView.this.mainContainer.setVisibility(View.VISIBLE);
                DictionaryView.this.progressBar.setVisibility(View.GONE);
                ArrayAdapter<String> termAdapter = new ArrayAdapter(DictionaryView.appContext, android.R.layout.simple_list_item_1, ContentStore.dictionary().getWords());
                DictionaryView.this.termEntryBox.setAdapter(termAdapter);
            }
        });
    }
}
