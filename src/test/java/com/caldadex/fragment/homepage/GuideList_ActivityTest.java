/*
 * One Robolectric test walks from the home tab's first hot city to its guide list, against the
 * local Backend. It checks the listed guide, a service with no guides and the empty state it
 * shows, then answers the calendar by sending the broadcast the list listens for, and finally
 * checks the extras the list puts on the guide page's intent. The list must be built from the
 * intent MainActivity recorded, because it reads the city from there.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A hot city's guides from the home tab: service filter, travel dates and the guide it opens. */
@RunWith(RobolectricTestRunner.class)
public class GuideList_ActivityTest {

    @Test
    public void hotCityListsItsGuidesFiltersAndOpensOneWithTheDates() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView cities = main.findViewById(R.id.grid_homepage_hostcountry);
        Shown.waitFor(() -> cities.getChildCount() > 0);
        // The first hot city is the one whose single guide is 健一.
        cities.getChildAt(0).performClick();
        GuideList_Activity list = Robolectric.buildActivity(GuideList_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView guides = list.findViewById(R.id.recycler_guidelist);
        Shown.waitFor(() -> guides.getChildCount() == 1);
        assertTrue(Shown.texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("东京", "健一", "评分:4.9", "128笔成交", "美食/购物/动漫")));

        list.findViewById(R.id.lin_locallist_service).performClick();
        list.findViewById(R.id.tv_allService_5).performClick(); // 其他服务: 健一 offers none
        // With no match the list hides its rows and shows a placeholder holding the empty-result
        // text.
        Shown.waitFor(() -> list.findViewById(R.id.linLoad_guideList).isShown());
        assertTrue(Shown.texts(list.getWindow().getDecorView()).contains("未查询到当地人"));
        list.findViewById(R.id.lin_locallist_service).performClick();
        // Another service choice brings the guide back; the wait requires both the row and the
        // hidden placeholder.
        list.findViewById(R.id.tv_allService_1).performClick();
        Shown.waitFor(() -> guides.getChildCount() == 1 && !list.findViewById(R.id.linLoad_guideList).isShown());

        list.findViewById(R.id.tv_endDate_guidelist).performClick();
        // The calendar screen is only recorded; the list learns the chosen dates from a broadcast
        // whose action the calendar gets in its "intent" extra, so the test sends that broadcast
        // itself.
        Intent calendar = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectDate_Calender.class.getName(), calendar.getComponent().getClassName());
        list.sendBroadcast(new Intent(calendar.getStringExtra("intent")) // as the calendar answers
                .putExtra("int_start_date", 1800000000L).putExtra("int_end_date", 1800172800L).putExtra("days", 3));
        Shown.waitFor(() -> guides.getChildCount() == 1);
        // The shown end date is formatted from milliseconds, so the seconds value ×1000 is used,
        // with the " - " prefix the list puts before it.
        assertTrue(Shown.texts(list.getWindow().getDecorView()).contains(" - " + new java.text.SimpleDateFormat("yyyy.MM.dd").format(1800172800000L)));
        guides.getChildAt(0).performClick();
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(101, guide.getIntExtra("guideId", 0));
        // The chosen start goes on unchanged, in seconds, along with the day count.
        assertEquals(1800000000L, guide.getLongExtra("start_date", 0));
        assertEquals(3, guide.getIntExtra("days", 0));
    }
}
