/*
 * One Robolectric test drives the home tab's find-guide list against the local Backend. It sorts
 * by lowest price and highest rating, filters by service, then by a destination picked in a
 * country list and its cities, then by dates sent as the calendar's broadcast. A range with a
 * booked day empties the list and a later range restores it. Each wait checks both the adapter
 * count and the first laid-out row, because reloads change them at different times; the helper
 * first returns an empty list while no row is laid out, so the polls never fail early.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "找向导" from the home tab: the stand-in's guides, sorted, filtered by service, destination and dates. */
@RunWith(RobolectricTestRunner.class)
public class LocalList_ActivityTest {

    @Test
    public void findGuideSortsFiltersAndOpensAGuide() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_homepage_findGuide).performClick();
        LocalList_Activity list = Robolectric.buildActivity(LocalList_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView guides = list.findViewById(R.id.recycler_locallist);
        // Backend has four guides in all.
        Shown.waitFor(() -> guides.getAdapter().getItemCount() == 4);
        assertEquals("找向导", text(list, R.id.tv_locallist_title));

        list.findViewById(R.id.lin_locallist_order).performClick();
        list.findViewById(R.id.tv_allService_3).performClick(); // 价格最低
        // Waiting on both the new first row and the count avoids reading a half-reloaded list.
        Shown.waitFor(() -> first(guides).contains("阿南") && guides.getAdapter().getItemCount() == 4);
        // The lowest-price guide is 阿南; the price is shown apart from its " /天" unit.
        assertTrue(first(guides).containsAll(java.util.Arrays.asList("评分:4.7", "203笔成交", "500", "徒步", " /天")));
        list.findViewById(R.id.lin_locallist_order).performClick();
        list.findViewById(R.id.tv_allService_5).performClick(); // 评分最高
        Shown.waitFor(() -> first(guides).contains("皮埃尔"));

        list.findViewById(R.id.lin_locallist_service).performClick();
        list.findViewById(R.id.tv_allService_2).performClick(); // 接送机
        // Three of the four guides offer airport transfer.
        Shown.waitFor(() -> guides.getAdapter().getItemCount() == 3);
        assertEquals("接送机", text(list, R.id.tv_locallist_service));

        list.findViewById(R.id.lin_locallist_destination).performClick();
        ListView countries = list.findViewById(R.id.list_selectdestination_country);
        Shown.waitFor(() -> countries.getChildCount() == 3);
        assertEquals("[日本, 泰国, 法国]", Shown.texts(countries).toString());
        // Index 2 is 法国, whose only city is 巴黎.
        countries.getChildAt(2).performClick();
        ListView cities = list.findViewById(R.id.list_selectdestination_city);
        Shown.waitFor(() -> Shown.texts(cities).toString().equals("[巴黎]"));
        cities.getChildAt(0).performClick();
        // Only 皮埃尔 matches both the service and the city.
        Shown.waitFor(() -> guides.getAdapter().getItemCount() == 1 && first(guides).contains("皮埃尔"));
        assertEquals("巴黎", text(list, R.id.tv_locallist_destination));

        list.findViewById(R.id.tv_startDate_localList).performClick();
        Intent calendar = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectDate_Calender.class.getName(), calendar.getComponent().getClassName());
        // With no date chosen the calendar gets "0" as its start.
        assertEquals("0", calendar.getStringExtra("start_date"));
        list.sendBroadcast(new Intent(calendar.getStringExtra("intent")) // as the calendar answers: a booked day of the guide
                .putExtra("int_start_date", Backend.day(1, 10) / 1000).putExtra("int_end_date", Backend.day(1, 11) / 1000));
        // No guide is free on this range, so the placeholder shows, together with the range
        // formatted as yyyy.MM.dd.
        Shown.waitFor(() -> list.findViewById(R.id.lin_load_placeholder).isShown());
        java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("yyyy.MM.dd");
        assertTrue(Shown.texts(list.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("未查询到当地人",
                shown.format(Backend.day(1, 10)), " - " + shown.format(Backend.day(1, 11)))));
        // 1800086400 is one day after 1800000000, a range the guide is free on, which brings the
        // single row back.
        list.sendBroadcast(new Intent(calendar.getStringExtra("intent")).putExtra("int_start_date", 1800000000L).putExtra("int_end_date", 1800086400L));
        Shown.waitFor(() -> guides.getAdapter().getItemCount() == 1 && guides.getChildCount() == 1);

        guides.getChildAt(0).performClick();
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(GuideHome_Activity.class.getName(), guide.getComponent().getClassName());
        // The guide left after every filter has id 104.
        assertEquals(104, guide.getIntExtra("guideId", 0));
    }

    private static String text(LocalList_Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static java.util.List<String> first(RecyclerView list) {
        // An empty list while no row is laid out lets waits poll this without an exception.
        return list.getChildCount() == 0 ? java.util.Collections.<String>emptyList() : Shown.texts(list.getChildAt(0));
    }
}
