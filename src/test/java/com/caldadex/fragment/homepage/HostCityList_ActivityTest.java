package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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

/** "更多" hot cities from the home tab: each city with its number of guides, leading to its guides or to the search. */
@RunWith(RobolectricTestRunner.class)
public class HostCityList_ActivityTest {

    @Test
    public void hotCitiesShowTheirGuideCountsAndOpenTheirGuides() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linMore_home_hostcity).performClick();
        HostCityList_Activity cities = Robolectric.buildActivity(HostCityList_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = cities.findViewById(R.id.recycler_hostcity);
        Shown.waitFor(() -> list.getChildCount() > 0);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Shown.texts(list.getChildAt(0)).containsAll(Arrays.asList("东京", "1名当地人")));
        list.getChildAt(0).performClick();
        Intent city = shadowOf(cities).getNextStartedActivity();
        assertEquals(GuideList_Activity.class.getName(), city.getComponent().getClassName());
        assertEquals("TYO", city.getStringExtra("cityCode"));
        cities.findViewById(R.id.ivSearch_hostcity).performClick();
        assertEquals(HomeSearch_Activity.class.getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
    }
}
