/*
 * Opens the guide's page through GuideHome_ActivityTest.openFromHome, selects its second tab and
 * taps the all-stories entry once it shows. The stories activity is then built from the intent the
 * page recorded. The test waits until the list adapter holds four items and checks that two known
 * story texts are among them.
 */
package com.caldadex.fragment.homepage;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.caldadex.R;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All of a guide's stories, from the "关于TA" tab of the guide's page. */
@RunWith(RobolectricTestRunner.class)
public class LookMyStories_ActivityTest {

    @Test
    public void allStoriesListsEveryStoryOfTheGuide() {
        GuideHome_Activity page = GuideHome_ActivityTest.openFromHome();
        ((TabLayout) page.findViewById(R.id.tab_guidehome)).getTabAt(1).select();
        Shown.waitFor(() -> page.findViewById(R.id.lin_guidehome_allStories).isShown());
        page.findViewById(R.id.lin_guidehome_allStories).performClick();
        LookMyStories_Activity stories = Robolectric.buildActivity(LookMyStories_Activity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = stories.findViewById(R.id.list_myStories);
        // The adapter stays null until the stories arrive, so it is checked before getCount is
        // called.
        Shown.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertTrue(Shown.texts(list).containsAll(Arrays.asList("第一次带团去筑地，客人吃到了最新鲜的金枪鱼。", "樱花季的上野公园。")));
    }
}
