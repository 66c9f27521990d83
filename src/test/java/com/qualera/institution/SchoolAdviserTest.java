/*
 * Drives the school adviser screen from the hub, using its course data. openAdviser follows the
 * hub's intent and waits until the course spinner has an adapter, because the categories load in
 * the background. select changes a spinner and idles the main looper so that its listener refills
 * the dependent spinner. Get Advice fills a list of institutions, and tapping a row opens a dialog
 * with a choice chart and a page whose requirements stay locked while the app is not activated.
 */
package com.qualera.institution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.SchoolAdviserActivity;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;
import com.qualera.content.ContentStore;
import com.qualera.gen.AppSettings;
import com.qualera.gen.CustomViewPager;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolAdviserTest {

    /**
     * The Sciences courses in the order the course spinner lists them, also expected when a filter
     * matches nothing.
     */
    private static final List<String> SCIENCES = Arrays.asList("Computer Science", "Medicine", "Microbiology", "Physics");

    /** From the hub, as a user: the adviser opens and its categories load. */
    private Activity openAdviser() throws Exception {
        TestSupport.settings();
        Activity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
        hub.findViewById(R.id.btn_school_adviser).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        final Activity adviser = Robolectric.buildActivity(SchoolAdviserActivity.class, intent).setup().get();
        // Blocks until the categories have loaded; without this the spinners may still be empty.
        TestSupport.waitFor(() -> spinner(adviser, R.id.course_select).getAdapter() != null);
        return adviser;
    }

    private static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    private static List<String> items(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> items = new ArrayList<>();
        // toString is used so that items of any type compare as text.
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    private static void select(Spinner spinner, String item) {
        // animate false selects at once; the idle lets onItemSelected run and refill dependent
        // spinners. An item missing from the list gives index -1.
        spinner.setSelection(items(spinner).indexOf(item), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryLetterAndCourseListTheProgrammesWithTheirTotal() throws Exception {
        final Activity adviser = openAdviser();
        assertEquals(Arrays.asList("Sciences", "Arts", "Engineering"), items(spinner(adviser, R.id.degree_category_select)));
        select(spinner(adviser, R.id.degree_category_select), "Engineering");
        assertEquals(Arrays.asList("Civil Engineering", "Electrical Engineering", "Mechanical Engineering"),
                items(spinner(adviser, R.id.course_select)));
        select(spinner(adviser, R.id.degree_category_select), "Sciences");
        assertEquals(SCIENCES, items(spinner(adviser, R.id.course_select)));
        assertEquals("Total: 4", ((TextView) adviser.findViewById(R.id.total_course)).getText().toString());

        // The letter filter keeps only the courses that start with it, within the current
        // category.
        select(spinner(adviser, R.id.filter_select), "M");
        assertEquals(Arrays.asList("Medicine", "Microbiology"), items(spinner(adviser, R.id.course_select)));
        select(spinner(adviser, R.id.filter_select), "C");
        assertEquals(Arrays.asList("Computer Science"), items(spinner(adviser, R.id.course_select)));

        // Advice is asked for Computer Science, the course left selected by the "C" filter.
        adviser.findViewById(R.id.get_advice).performClick();
        final RecyclerView list = (RecyclerView) adviser.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("Total number of applicants: 1,570",
                ((TextView) adviser.findViewById(R.id.intro_text)).getText().toString());
        // Showing advice moves the pager to page 1, and the toolbar subtitle names the course.
        assertEquals(1, ((CustomViewPager) adviser.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Computer Science", ((Toolbar) adviser.findViewById(R.id.toolbar)).getSubtitle().toString());
        // one row per institution offering the course, most applicants first
        assertEquals(3, list.getAdapter().getItemCount());
        // The row is created and bound straight from the adapter, so no layout pass is needed to
        // read position 0.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Northgate University", ((TextView) row.itemView.findViewById(R.id.school_institution)).getText().toString());
        assertEquals("Computer Science", ((TextView) row.itemView.findViewById(R.id.school_programme)).getText().toString());
        // 640 applicants is the sum of the four choice counts in the chart, 400 + 140 + 60 + 40.
        assertEquals("Applicants: 640", ((TextView) row.itemView.findViewById(R.id.school_applicants)).getText().toString());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null
        // when none is found.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tappedProgrammeShowsItsChoiceChartAndLockedRequirements() throws Exception {
        final Activity adviser = openAdviser();
        select(spinner(adviser, R.id.course_select), "Computer Science");
        adviser.findViewById(R.id.get_advice).performClick();
        final RecyclerView list = (RecyclerView) adviser.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        TestSupport.layOut(list).getChildAt(0).performClick();

        Dialog dialog = TestSupport.latestDialog();
        assertEquals("Number of Computer Science applicant to the Northgate University",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        PieData chart = find(dialog.getWindow().getDecorView(), PieChart.class).getData();
        List<Float> choices = new ArrayList<>();
        // The chart holds one entry per choice rank, first choice first.
        for (Entry entry : chart.dataSet.entries) choices.add(entry.value);
        assertEquals(Arrays.asList(400f, 140f, 60f, 40f), choices);
        // labels[3] is the fourth rank, labelled with its count.
        assertEquals("4th Choice - 40", chart.labels[3]);
        String page = shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        // While not activated, the requirements page holds only the activation notice.
        assertTrue(page.contains(">You need to activate this app to view requirement.<"));
        assertFalse(AppSettings.isActivated());
    }

    @Test
    public void letterMatchingNoCourseKeepsTheFullList() throws Exception {
        Activity adviser = openAdviser();
        // A letter that matches no course shows a toast and leaves the list unchanged.
        select(spinner(adviser, R.id.filter_select), "Z");
        assertEquals("No course starts with Z", ShadowToast.getTextOfLatestToast());
        assertEquals(SCIENCES, items(spinner(adviser, R.id.course_select)));
    }

    @Test
    public void misspeltCourseResolvesToTheClosestKnownCourse() {
        CourseCatalog catalog = ContentStore.catalog(CourseCatalog.Level.Degree);
        // A misspelt name resolves to the closest known course, and an exact name comes back
        // unchanged.
        assertEquals("Mechanical Engineering", catalog.resolveCourse("mechanicl enginering"));
        assertEquals("Astronomy", catalog.resolveCourse("Astronomy"));
        // an institution in several categories is listed once, with the programmes of each
        assertEquals(4, catalog.institutionNames.size());
        // Three institutions offer Civil Engineering, and "ngu" finds one of them by code.
        assertEquals(3, catalog.institutionsOffering("Civil Engineering").size());
        assertEquals("Northgate University", catalog.findInstitution("ngu").getProgramme("Civil Engineering").institution.name);
    }
}
