package com.caldadex.fragment;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.adapter.BannerFlow_Adapter;
import com.caldadex.testing.Backend;
import com.caldadex.tools.views.fancycoverflow.FancyCoverFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Frag_TwoTest {

    @Test
    public void secondTabShowsTheCustomBanners() throws Exception {
        Backend.start();
        List<String> pictures = new ArrayList<>();
        JSONArray banners = new JSONArray(Backend.stored("banners"));
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            if (b.getString("position").equals("custom")) pictures.add(b.getString("picture"));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_bottom_two).performClick();
        Backend.idleUntil(() -> {
            FancyCoverFlow flow = (FancyCoverFlow) activity.findViewById(R.id.fancyCoverFlow_two);
            return flow != null && flow.getAdapter() instanceof BannerFlow_Adapter;
        });
        BannerFlow_Adapter adapter = (BannerFlow_Adapter) ((FancyCoverFlow) activity.findViewById(R.id.fancyCoverFlow_two)).getAdapter();
        assertEquals(pictures.size(), adapter.getCount());
        for (int i = 0; i < pictures.size(); i++) assertEquals(pictures.get(i), adapter.getItem(i));
    }
}
