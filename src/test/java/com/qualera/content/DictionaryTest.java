/*
 * Tests the dictionary screen opened from the hub: spelling correction, definitions from several
 * sources, the empty-term toast, the activation limit, and the speak and share buttons.
 * openDictionary reloads settings and waits until the main container shows before any search.
 * lookUp types a term, presses search and returns the definition box text, which the speak and
 * share checks compare against.
 */
package com.qualera.content;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.DictionaryActivity;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;
import com.qualera.gen.SpeechTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /** From the hub, as a user: the dictionary opens and its words load. */
    private Activity openDictionary() throws Exception {
        TestSupport.settings();
        Activity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
        hub.findViewById(R.id.btn_dictionary).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        final Activity dictionary = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        // Waiting until the container is shown keeps searches from running before the words have
        // loaded.
        TestSupport.waitFor(() -> dictionary.findViewById(R.id.dictionary_main_container).isShown());
        return dictionary;
    }

    private static String lookUp(Activity dictionary, String term) {
        ((TextView) dictionary.findViewById(R.id.dictionary_term_entry_box)).setText(term);
        dictionary.findViewById(R.id.dictionary_search_btn).performClick();
        // The definition is read straight after the click, with no looper idle in between.
        return text(dictionary, R.id.dictionary_definition_box);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void misspeltWordShowsTheCorrectedWordAndItsDefinition() throws Exception {
        Activity dictionary = openDictionary();
        // The leading space is dropped, and the misspelled term is upper-cased and corrected. The
        // definition then opens with the note formatSuggestion builds from the typed and corrected
        // forms.
        String definition = lookUp(dictionary, " absorbtion");
        assertEquals("ABSORPTION", text(dictionary, R.id.dictionary_term_title_label));
        assertTrue(definition.startsWith(Dictionary.formatSuggestion("ABSORBTION", "ABSORPTION")));
        assertTrue(definition.contains("ABSORPTION (GENERAL)\r\nThe taking in of one thing by another"));
    }

    @Test
    public void knownWordGivesTheDefinitionOfEverySource() throws Exception {
        String definition = lookUp(openDictionary(), "acid");
        // A correctly spelled word gets no note. Each source's entry follows the word with its
        // source in brackets, and the heading is separated from the text by CRLF.
        assertFalse(definition.contains("Note:"));
        assertTrue(definition.contains("ACID (GENERAL)\r\nHaving a sharp, sour taste"));
        assertTrue(definition.contains("ACID (SCIENCE)\r\nA substance that gives hydrogen ions"));
    }

    @Test
    public void emptyTermAsksForAWord() throws Exception {
        Activity dictionary = openDictionary();
        // Spaces alone count as an empty term, which raises only a toast.
        lookUp(dictionary, "  ");
        assertEquals(dictionary.getString(R.string.select_subject_and_term), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordNotStartingWithANeedsActivation() throws Exception {
        // Without activation, a word not starting with A gets the activation notice in place of
        // its entries.
        String definition = lookUp(openDictionary(), "gravity");
        assertTrue(definition.contains("You need to activate this app to view the meaning of 'GRAVITY'"));
        assertFalse(definition.contains("GRAVITY (SCIENCE)"));
    }

    @Test
    public void speakReadsTheTermAndDefinition() throws Exception {
        Activity dictionary = openDictionary();
        String definition = lookUp(dictionary, "acid");
        SpeechTimeUtils.initSpeech();
        // The init listener is called by hand with SUCCESS, so the engine counts as ready before
        // the speak button is pressed.
        shadowOf(SpeechTimeUtils.ttsEngine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        dictionary.findViewById(R.id.dictionary_speech_btn).performClick();
        // Speech reads the term, then a full stop and a space, then the definition exactly as
        // shown.
        assertEquals("ACID. " + definition, shadowOf(SpeechTimeUtils.ttsEngine).getLastSpokenText());
    }

    @Test
    public void shareOpensTheChooserWithTermAndDefinition() throws Exception {
        Activity dictionary = openDictionary();
        String definition = lookUp(dictionary, "acid");
        dictionary.findViewById(R.id.dictionary_share_btn).performClick();
        // Sharing starts a chooser that wraps the send intent, so the inner intent is taken from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ACID", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the term, a newline, a rule of underscores and another newline,
        // followed by the displayed definition.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("ACID\n____________________________\n" + definition));
    }
}
