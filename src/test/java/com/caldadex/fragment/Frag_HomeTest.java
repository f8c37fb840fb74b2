/*
 * Tests Frag_Home inside MainActivity against Backend's home data: banners, guide cards, the city
 * grid, the consultant name, the screens each item opens and the activity pop-up. Before each
 * test, Backend starts, LruCacheTools' cache is cleared, MainActivity is built and the test waits
 * until the consultant name has text. That text is taken as the sign that home data has arrived.
 * opened() takes the next started intent and checks its class, and texts() gathers every shown
 * TextView's text.
 */
package com.caldadex.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.GuideList_Activity;
import com.caldadex.fragment.homepage.HomeSearch_Activity;
import com.caldadex.fragment.homepage.HostCityList_Activity;
import com.caldadex.fragment.homepage.LocalList_Activity;
import com.caldadex.fragment.homepage.OtherService_Activity;
import com.caldadex.fragment.roborder.Transfer_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.tools.LruCacheTools;
import com.caldadex.webview.BannerActivity;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, loaded from the stand-in's home/home.do on a fresh start of the app (logged out). */
@RunWith(RobolectricTestRunner.class)
public class Frag_HomeTest {
    /**
     * Rebuilt before each test, so no clicks or opened screens carry over between tests.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        Backend.start();
        // Clearing the cache makes each test load home data through Backend instead of from
        // earlier data.
        LruCacheTools.cleanCache();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView consultant = (TextView) main.findViewById(R.id.tv_homepage_customerName);
        // The consultant name is filled only after the home answer is applied, so waiting on it
        // waits for the whole home tab.
        Backend.idleUntil(() -> consultant.getText().length() > 0);
    }

    @Test
    public void homeShowsTheStandInsBannersGuidesCitiesAndConsultant() {
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider_homepage);
        List<String> pictures = new ArrayList<>();
        // Moves the slider to each of the three banners in turn and reads the picture URL it
        // shows.
        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i);
            pictures.add(slider.getCurrentSlider().getUrl());
        }
        assertEquals(Arrays.asList("https://image.tourapp.example/banner/invite.jpg",
                "https://image.tourapp.example/banner/japan.jpg", "https://image.tourapp.example/banner/thailand.jpg"), pictures);

        List<String> texts = texts(main.findViewById(R.id.main_fragment), new ArrayList<String>());
        // On failure, the message prints every gathered text so the missing one can be seen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("评分: 4.9分", "健一 • 东京", "在东京生活十年，带你吃遍筑地和银座。")));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("东京", "大阪", "曼谷", "巴黎")));
        assertTrue(!texts.contains("清迈"));
        assertEquals("旅行顾问 : 小漫", ((TextView) main.findViewById(R.id.tv_homepage_customerName)).getText().toString());
    }

    @Test
    public void bannersGuidesCitiesAndShortcutsOpenTheirScreens() {
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider_homepage);
        slider.setCurrentPosition(0);
        // While logged out, the first banner leads to login with type "return".
        slider.getCurrentSlider().getView().performClick();
        assertEquals("return", opened(VerifyCodeLogin_Activity.class).getStringExtra("type"));
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("https://h5.travel.example/topic/japan.html", opened(BannerActivity.class).getStringExtra("url"));
        slider.setCurrentPosition(2);
        slider.getCurrentSlider().getView().performClick();
        // The third banner starts no screen, so nothing is waiting to be taken.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((RecyclerView) main.findViewById(R.id.recycle_local_people)).getChildAt(0).performClick();
        // The first guide card carries guide 101 to the guide's home screen.
        assertEquals(101, opened(GuideHome_Activity.class).getIntExtra("guideId", 0));
        ((GridView) main.findViewById(R.id.grid_homepage_hostcountry)).getChildAt(0).performClick();
        Intent city = opened(GuideList_Activity.class);
        assertEquals("东京", city.getStringExtra("cityName"));
        assertEquals("TYO", city.getStringExtra("cityCode"));

        main.findViewById(R.id.lin_homepage_findGuide).performClick();
        assertEquals(1, opened(LocalList_Activity.class).getIntExtra("type", 0));
        // The shortcuts and screens arrays run in parallel; each click must open the screen at the
        // same index.
        int[] shortcuts = {R.id.lin_homeSearch, R.id.lin_homepage_plane, R.id.lin_homepage_otherservice, R.id.linMore_home_local, R.id.linMore_home_hostcity};
        Class<?>[] screens = {HomeSearch_Activity.class, Transfer_Activity.class, OtherService_Activity.class, LocalList_Activity.class, HostCityList_Activity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            main.findViewById(shortcuts[i]).performClick();
            // opened() takes the started intent, so the next check sees only the following start.
            opened(screens[i]);
        }
        main.findViewById(R.id.tv_homepage_contactTraveler).performClick();
        // The contact button, while logged out, also leads to login, with type "write_tripinfo".
        assertEquals("write_tripinfo", opened(VerifyCodeLogin_Activity.class).getStringExtra("type"));
    }

    @Test
    public void activityPopUpShowsOnceInSevenDaysAndLeadsToLogin() {
        View window = main.findViewById(R.id.lin_homepage_activeWindow);
        // On a fresh start, the activity pop-up is showing.
        assertEquals(View.VISIBLE, window.getVisibility());
        main.findViewById(R.id.iv_homepage_activeWindow).performClick();
        assertEquals("active", opened(VerifyCodeLogin_Activity.class).getStringExtra("type"));
        // Tapping the pop-up both opens login and hides the window.
        assertEquals(View.GONE, window.getVisibility());

        main.findViewById(R.id.main_bottom_mine).performClick();
        // Leaving the home tab and coming back must not bring the pop-up back.
        main.findViewById(R.id.main_bottom_home).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.lin_homepage_activeWindow).getVisibility());
    }

    /**
     * Fails with a NullPointerException if no screen was started, and otherwise asserts the
     * started screen's class.
     */
    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<String> texts(View v, List<String> out) {
        // Hidden TextViews are skipped, but the walk still goes into every child; the list is
        // returned so calls can be chained.
        if (v.isShown() && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
