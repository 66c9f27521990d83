package com.qualera.content;

import android.app.Activity;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;
import com.qualera.gen.AppSettings;
import com.qualera.gen.ProductKeyGenerator;
import com.qualera.gen.Scrambler;

import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calls the app offers beside its screens: bookmarks, question scoring, keys, charts. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.settings();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static Question question(String xml) throws Exception {
        org.w3c.dom.Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        return new Question(1, el, false, "media/");
    }

    @Test
    public void questionScoresAndBookmarksRoundTrip() throws Exception {
        Question q = question("<q id='x9' nopt='3' grp='1'><que>Two and two?</que><opt>3</opt><opt>4</opt>"
                + "<opt>5</opt><ans>2</ans><sol><![CDATA[Count <img src=\"img\\a.png\"/>]]></sol><mrk>2</mrk><top>Sums</top></q>");
        q.selectOption(1);
        assertEquals(0, q.score, 0);
        q.selectOption(2);
        assertEquals(2, q.score, 0);
        assertTrue(q.explanation.contains("src=\"media/img/a.png\""));

        AppSettings.addBookmark(activity, q.toHtml("ADA"));
        AppSettings.addBookmark(activity, q.toHtml("ADA"));
        List<Element> marks = AppSettings.loadBookmarks(activity);
        assertEquals(1, marks.size());
        Bookmark bookmark = new Bookmark(activity, marks.get(0));
        assertEquals("Obj > x9", bookmark.breadcrumb);
        assertTrue(bookmark.text.contains("Two and two?"));
        assertTrue(AppSettings.removeBookmark(activity, "Obj\\x9"));
        assertEquals(0, AppSettings.loadBookmarks(activity).size());
        assertFalse(AppSettings.removeBookmark(activity, "Obj\\x9"));
    }

    @Test
    public void productKeyIsRepeatableAndFromTheAlphabet() {
        String alphabet = activity.getString(R.string.pchar);
        String productKey = AppSettings.productKey;
        ProductKeyGenerator.refreshKeys();
        assertEquals(productKey, ProductKeyGenerator.productKey);
        for (char c : productKey.toCharArray()) {
            assertTrue(productKey, alphabet.indexOf(c) >= 0);
        }
        assertEquals(Scrambler.scramble("ABCDEF12"), Scrambler.scramble("ABCDEF12"));
        assertFalse(AppSettings.isActivated());
    }

    @Test
    public void chartsHoldTheirData() {
        ChartFactory factory = new ChartFactory(activity);
        assertTrue(factory.createBarChart(new Double[]{1.0, 3.0}, new String[]{"a", "b"}, "n")
                instanceof com.github.mikephil.charting.charts.BarChart);
        com.github.mikephil.charting.charts.PieChart pie = (com.github.mikephil.charting.charts.PieChart)
                factory.createPieChart(new Double[]{1.0, 3.0}, new String[]{"a", "b"}, "n");
        assertEquals(3f, pie.getData().dataSet.entries.get(1).value, 0);
    }
}
