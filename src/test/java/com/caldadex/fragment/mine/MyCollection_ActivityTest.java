package com.caldadex.fragment.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        Mine.awaitRow(list, "健一 • 东京").performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideHome_Activity.class.getName(), guide.getComponent().getClassName());
        assertEquals(101, guide.getIntExtra("guideId", 0));

        a.findViewById(R.id.tv_collection_edit).performClick();
        assertEquals("未选中任何当地人", toastAfter(a.findViewById(R.id.tv_collection_del)));
        View paris = Mine.row(list, "皮埃尔 • 巴黎");
        paris.findViewById(R.id.ivItem_collection_del).performClick();
        assertEquals("删除成功", toastAfter(a.findViewById(R.id.tv_collection_del)));
        String stored = Backend.stored("collections");
        assertFalse(stored.contains("\"userId\":1019,\"guideId\":104"));
        assertTrue(stored.contains("\"userId\":1019,\"guideId\":101"));
        Backend.idleUntil(() -> Mine.row(list, "皮埃尔 • 巴黎") == null && Mine.row(list, "健一 • 东京") != null);
    }
}
