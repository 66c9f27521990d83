/*
 * Checks calls that work apart from the screens: a Question built from a parsed XML element,
 * bookmarks stored through AppSettings, math read as speech, spoken durations, the product key and
 * phrase analysis. A StartActivity built in setUp serves as the Context for the calls that need
 * one.
 */
package com.qualera.content;

import android.app.Activity;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;
import com.qualera.gen.AppSettings;
import com.qualera.gen.HtmlMathText;
import com.qualera.gen.ProductKeyGenerator;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.text.TextAnalyzer;

import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calls the app offers beside its screens: bookmarks, question scoring, keys, text analysis. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.settings();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Parses the XML with the standard DOM parser and hands its root element to Question as number
     * 1 with the media prefix "media/".
     */
    private static Question question(String xml) throws Exception {
        org.w3c.dom.Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        return new Question(1, el, false, "media/");
    }

    @Test
    public void questionScoresAndBookmarksRoundTrip() throws Exception {
        Question q = question("<q id='x9' nopt='3' grp='1'><que>Two and two?</que><opt>3</opt><opt>4</opt>"
                + "<opt>5</opt><ans>2</ans><sol><![CDATA[Count <img src=\"img\\a.png\"/>]]></sol><mrk>2</mrk><top>Sums</top></q>");
        // Options are 1-based: option 1 is "3", which is wrong and scores 0; option 2 is "4",
        // which matches ans and scores the mrk of 2.
        q.selectOption(1);
        assertEquals(0, q.score, 0);
        q.selectOption(2);
        assertEquals(2, q.score, 0);
        // The image path gets the media prefix and its backslash becomes a forward slash.
        assertTrue(q.explanation.contains("src=\"media/img/a.png\""));
        // An empty src stays empty and gets no prefix.
        assertTrue(question("<q id='x8' nopt='1' grp='1'><que>One?</que><opt>1</opt><ans>1</ans>"
                + "<sol><![CDATA[<img src=\"\"/>]]></sol><mrk>1</mrk><top>Sums</top></q>").explanation.contains("src=\"\""));

        AppSettings.addBookmark(activity, q.toHtml("ADA"));
        // Adding the same bookmark twice still leaves one stored.
        AppSettings.addBookmark(activity, q.toHtml("ADA"));
        List<Element> marks = AppSettings.loadBookmarks(activity);
        assertEquals(1, marks.size());
        Bookmark bookmark = new Bookmark(activity, marks.get(0));
        // The breadcrumb shows "Obj > x9", while removeBookmark takes the same two parts joined by
        // one backslash, as the Java literal "Obj\\x9" gives.
        assertEquals("Obj > x9", bookmark.breadcrumb);
        // Answer 2 is shown as the letter B, and the explanation keeps only its text without the
        // image tag.
        assertEquals("Topic Sums Question Two and two? Options 3 4 5 Answer B Explanation Count", bookmark.text);
        assertTrue(AppSettings.removeBookmark(activity, "Obj\\x9"));
        assertEquals(0, AppSettings.loadBookmarks(activity).size());
        // A second removal finds nothing and returns false.
        assertFalse(AppSettings.removeBookmark(activity, "Obj\\x9"));
    }

    @Test
    public void mathIsSpokenAndSpokenDurationsParseBack() {
        assertTrue(HtmlMathText.mathToSpeech("&#179;&radic;27 = 3").contains(" cube root of 27"));
        assertTrue(HtmlMathText.mathToSpeech("2 x (4+5) = 18").contains("(open bracket 4+5 close bracket) "));
        // 4850 seconds is 1 h 20 min 50 s; formatting and parsing back must give the same number.
        assertEquals(4850, SpeechTimeUtils.timeToSeconds(SpeechTimeUtils.formatHoursMinSec(4850)));
    }

    @Test
    public void productKeyIsRepeatableAndFromTheAlphabet() {
        String alphabet = activity.getString(R.string.pchar);
        String productKey = AppSettings.productKey;
        // Regenerating the keys gives the same key, so the key is the same every time it is made.
        ProductKeyGenerator.refreshKeys();
        assertEquals(productKey, ProductKeyGenerator.productKey);
        for (char c : productKey.toCharArray()) {
            assertTrue(productKey, alphabet.indexOf(c) >= 0);
        }
        assertFalse(AppSettings.isActivated());
    }

    @Test
    public void phrasesDropStopWordsAndContextTakesAsManyWordsOnEachSide() {
        // The single words a, of and the are dropped, but "cup of" is kept as a phrase.
        assertEquals(Arrays.asList("cup", "water", "cup of"), TextAnalyzer.extractPhrases("a cup of the water"));
        // With two words on each side of "final exam", "sit the" just before it scores 1.0, "in
        // june" and "june" after it score 0.5, and "year", four words after "exam", scores 0.
        assertEquals(Arrays.asList(1.0, 0.5, 0.5, 0.0), TextAnalyzer.proximityScores(
                "students sit the final exam in june each year", "final exam",
                Arrays.asList("sit the", "in june", "june", "year"), 2));
    }
}
