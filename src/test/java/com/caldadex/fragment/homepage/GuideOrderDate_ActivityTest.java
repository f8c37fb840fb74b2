/*
 * One Robolectric test opens a guide's calendar from the guide page, reusing
 * GuideHome_ActivityTest.openFromHome, and reads which day cells show the red strike line across
 * every month in the list. Each struck day is recorded as its month title plus day number, and the
 * list must equal exactly next month's 10th, 11th and 20th, in order.
 */
package com.caldadex.fragment.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A guide's calendar from the guide's page: booked and rest days are struck through. */
@RunWith(RobolectricTestRunner.class)
public class GuideOrderDate_ActivityTest {

    @Test
    public void calendarMarksTheGuidesBookedAndRestDays() {
        GuideHome_Activity page = GuideHome_ActivityTest.openFromHome();
        page.findViewById(R.id.lin_guidehome_orderdate).performClick();
        GuideOrderDate_Activity calendar = Robolectric.buildActivity(GuideOrderDate_Activity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView months = calendar.findViewById(R.id.recycler_calendarList);
        Shown.waitFor(() -> months.getChildCount() > 0);
        List<String> marked = new ArrayList<>();
        for (int m = 0; m < months.getAdapter().getItemCount(); m++) {
            // RecyclerView only lays out the rows near the screen, so each month is scrolled into
            // view before its cells are read.
            months.scrollToPosition(m);
            // A condition that is always true lets pending layout work run once before reading.
            Shown.waitFor(() -> true);
            for (int c = 0; c < months.getChildCount(); c++) {
                View month = months.getChildAt(c);
                String title = ((TextView) month.findViewById(R.id.tvItem_calendarList_date)).getText().toString();
                ViewGroup grid = month.findViewById(R.id.gridItem_calendarList);
                for (int d = 0; d < grid.getChildCount(); d++) {
                    View day = grid.getChildAt(d);
                    String entry = title + " " + ((TextView) day.findViewById(R.id.tvItem_calendar)).getText();
                    // The same month can be laid out at several scroll positions, so repeated
                    // entries are skipped to keep the list in month order.
                    if (day.findViewById(R.id.ivItem_calendar_redLine).getVisibility() == View.VISIBLE && !marked.contains(entry)) marked.add(entry);
                }
            }
        }
        List<String> expected = new ArrayList<>(); // booked (bookTime) and resting (restTime): next month's 10th, 11th and 20th
        // The pattern must match the month title joined by a space to the day text, as built
        // above.
        for (int d : new int[] {10, 11, 20}) expected.add(new SimpleDateFormat("yyyy年M月 d").format(new Date(Backend.day(1, d))));
        assertEquals(expected, marked);
    }
}
