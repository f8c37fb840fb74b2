/*
 * Checks the saved-guides list in two ways. The first test opens a guide's page from a row, then
 * uses edit mode to remove one of two saved guides and checks the stored collections and the
 * reloaded list. The second saves a guide from the home screen as a separate user, removes it
 * again, and expects the empty placeholder.
 */
package com.caldadex.fragment.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Chat;
import com.caldadex.testing.Screens;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.caldadex.fragment.mine.Mine.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollection_ActivityTest {

    @Test
    public void savedGuidesOpenTheirPageAndCanBeRemoved() {
        MyCollection_Activity a = Mine.open(R.id.lin_mine_collection, MyCollection_Activity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_collection);
        // A row tap opens the guide's home screen with that guide's id, 101 for this row.
        Mine.awaitRow(list, "健一 • 东京").performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideHome_Activity.class.getName(), guide.getComponent().getClassName());
        assertEquals(101, guide.getIntExtra("guideId", 0));

        a.findViewById(R.id.tv_collection_edit).performClick();
        // In edit mode a delete with nothing selected is refused with a toast.
        assertEquals("未选中任何当地人", toastAfter(a.findViewById(R.id.tv_collection_del)));
        View paris = Mine.row(list, "皮埃尔 • 巴黎");
        // The delete marker on the Paris row selects it for the next delete tap.
        paris.findViewById(R.id.ivItem_collection_del).performClick();
        assertEquals("删除成功", toastAfter(a.findViewById(R.id.tv_collection_del)));
        String stored = Backend.stored("collections");
        // The stored JSON is checked by substring, so these lines depend on userId being written
        // directly before guideId.
        assertFalse(stored.contains("\"userId\":1019,\"guideId\":104"));
        assertTrue(stored.contains("\"userId\":1019,\"guideId\":101"));
        // The list reloads asynchronously after the delete, so the looper is idled until Paris is
        // gone and Tokyo remains.
        Backend.idleUntil(() -> Mine.row(list, "皮埃尔 • 巴黎") == null && Mine.row(list, "健一 • 东京") != null);
    }

    /** Removing the last saved guide leaves no rows, only the "nothing saved" placeholder. */
    @Test
    public void removingTheLastSavedGuideShowsTheEmptyPlaceholder() {
        // A separate user is logged in; the empty list expected at the end shows that after the
        // one save below its collection holds a single guide.
        Chat.login("13900002201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView locals = main.findViewById(R.id.recycle_local_people);
        // The home screen's local-people list fills asynchronously before its first row can be
        // tapped.
        Shown.waitFor(() -> locals.getChildCount() > 0);
        locals.getChildAt(0).performClick();
        GuideHome_Activity guide = Mine.next(main, GuideHome_Activity.class);
        // The collect tap waits until the guide page has loaded the guide's name.
        Shown.waitFor(() -> Mine.text(guide, R.id.tv_guidehome_namecity).length() > 0);
        assertEquals("收藏成功！", Screens.toastAfterClick(guide, R.id.iv_guidehome_collection));

        // openAsLoggedIn keeps the session from Chat.login instead of logging in by password.
        MyCollection_Activity a = Mine.openAsLoggedIn(R.id.lin_mine_collection, MyCollection_Activity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_collection);
        // This row is the guide saved above, reached from the first local-people entry.
        Mine.awaitRow(list, "健一 • 东京");
        a.findViewById(R.id.tv_collection_edit).performClick();
        Mine.row(list, "健一 • 东京").findViewById(R.id.ivItem_collection_del).performClick();
        assertEquals("删除成功", toastAfter(a.findViewById(R.id.tv_collection_del)));
        // After the last removal the placeholder view becomes visible, with its empty-collection
        // text and no rows left in the adapter.
        Backend.idleUntil(() -> a.findViewById(R.id.lin_load_placeholder).isShown());
        assertEquals("暂未收藏任何店铺", Mine.text(a, R.id.tv_load_placeholder));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
