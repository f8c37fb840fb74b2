/*
 * Opens the activity list from the Mine tab, waits for its two entries, and taps the first to
 * check that it opens the invitation web screen with the user's id and a token in the URL.
 */
package com.caldadex.fragment.mine;

import android.content.Intent;
import android.widget.ListView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.webview.Invatation_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveList_ActivityTest {

    @Test
    public void activitiesAreListedAndOpenWithTheUser() {
        ActiveList_Activity a = Mine.open(R.id.lin_mine_active, ActiveList_Activity.class);
        ListView list = (ListView) a.findViewById(R.id.list_activeList);
        // Entries load asynchronously; the wait ends only once the adapter exists and holds
        // exactly 2 rows.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Invatation_Activity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        // Only the prefix is compared because the token changes between logins; the URL is passed
        // as the failure message.
        assertTrue(url, url.startsWith("https://h5.travel.example/invite/tourist/index.html?userId=1019&token="));
    }
}
