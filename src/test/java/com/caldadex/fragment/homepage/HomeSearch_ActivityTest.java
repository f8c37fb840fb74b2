/*
 * One Robolectric test drives the home tab's destination search against the local Backend: hot
 * cities with no history, an empty result, typed results, the chosen city's guide list, and the
 * search history on reopening. The second search screen is built from the same intent as the
 * first, and it shows the history only because the earlier pick saved 曼谷.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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

/** The home tab's destination search: hot cities, results while typing, the searched city's guides and the history. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearch_ActivityTest {

    @Test
    public void searchShowsCitiesListsTheirGuidesAndRemembersThem() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_homeSearch).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        HomeSearch_Activity search = Robolectric.buildActivity(HomeSearch_Activity.class, open).setup().get();
        ListView results = search.findViewById(R.id.lv_city_search_city);
        Shown.waitFor(() -> Shown.texts(results).containsAll(Arrays.asList("热门搜索", "东京", "大阪", "曼谷", "巴黎")));
        // Nothing has been searched yet, so the history block is hidden.
        assertTrue(!search.findViewById(R.id.lin_searchList_history).isShown());

        ((EditText) search.findViewById(R.id.etSearch_search_city)).setText("火星");
        // A query with no match shows the empty view.
        Shown.waitFor(() -> search.findViewById(R.id.lin_search_null).isShown());
        ((EditText) search.findViewById(R.id.etSearch_search_city)).setText("泰");
        // The typed text matches a country with its cities; the row's texts must equal this list
        // exactly, in order.
        Shown.waitFor(() -> Shown.texts(results).equals(Arrays.asList("泰国", "曼谷", "清迈")));
        ((GridView) results.getChildAt(0).findViewById(R.id.gvItem_searchList_cityName)).getChildAt(0).findViewById(R.id.tvItem_search_cityName).performClick();
        Intent city = shadowOf(search).getNextStartedActivity();
        assertEquals("BKK", city.getStringExtra("cityCode"));
        // The guide list is built from the search's recorded intent, so it reads the city from
        // there.
        GuideList_Activity list = Robolectric.buildActivity(GuideList_Activity.class, city).setup().get();
        RecyclerView guides = list.findViewById(R.id.recycler_guidelist);
        Shown.waitFor(() -> guides.getChildCount() == 1);
        assertTrue(Shown.texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("曼谷", "阿南")));

        HomeSearch_Activity again = Robolectric.buildActivity(HomeSearch_Activity.class, open).setup().get();
        GridView history = again.findViewById(R.id.grid_searchList_history);
        // Reopening shows the history saved by the earlier pick, with its single entry.
        Shown.waitFor(() -> history.getChildCount() == 1);
        assertEquals("[曼谷]", Shown.texts(history).toString());
        history.getChildAt(0).findViewById(R.id.tvItem_search_cityName).performClick();
        // A history entry passes the city by name rather than by code.
        assertEquals("曼谷", shadowOf(again).getNextStartedActivity().getStringExtra("cityName"));
        again.findViewById(R.id.tv_cancel_search_city).performClick();
        assertTrue(again.isFinishing());
    }
}
