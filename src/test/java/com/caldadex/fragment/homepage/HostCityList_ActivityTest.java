package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "更多" hot cities from the home tab: each city with its number of guides, leading to its guides or to the search. */
@RunWith(RobolectricTestRunner.class)
public class HostCityList_ActivityTest {

    @Test
    public void hotCitiesShowTheirGuideCountsAndOpenTheirGuides() {
        HostCityList_Activity cities = openFromHome().get();
        RecyclerView list = cities.findViewById(R.id.recycler_hostcity);
        Shown.waitFor(() -> list.getChildCount() > 0);
        assertEquals(11, list.getAdapter().getItemCount()); // the first page's 10 cities and the load-more footer
        assertTrue(Shown.texts(list.getChildAt(0)).containsAll(Arrays.asList("东京", "1名当地人")));
        list.getChildAt(0).performClick();
        Intent city = shadowOf(cities).getNextStartedActivity();
        assertEquals(GuideList_Activity.class.getName(), city.getComponent().getClassName());
        assertEquals("TYO", city.getStringExtra("cityCode"));
        cities.findViewById(R.id.ivSearch_hostcity).performClick();
        assertEquals(HomeSearch_Activity.class.getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackFromACityKeepsEachCityOnceAndLoadsTheNextPage() {
        ActivityController<HostCityList_Activity> shown = openFromHome();
        RecyclerView list = shown.get().findViewById(R.id.recycler_hostcity);
        Shown.waitFor(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        Shown.waitFor(() -> list.getAdapter().getItemCount() == 21); // the stand-in's 20 cities and the footer
        list.getChildAt(0).performClick();
        shown.pause().stop().restart().start().resume();
        scrollToEnd(list);
        Shown.waitFor(() -> list.getAdapter().getItemCount() != 21);
        assertEquals(20, list.getAdapter().getItemCount()); // page 3 is empty: no more to load, no city twice
    }

    private static ActivityController<HostCityList_Activity> openFromHome() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linMore_home_hostcity).performClick();
        return Robolectric.buildActivity(HostCityList_Activity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Scrolls to the list's end, where the screen loads its next page. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
