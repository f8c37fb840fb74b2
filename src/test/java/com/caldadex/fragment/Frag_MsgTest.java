/*
 * Checks the Messages tab and the bottom-bar unread badge against NimServer, which holds the IM
 * account, incoming messages and recent contacts. Each test resets NimServer and starts Backend,
 * logs in through Chat where needed, and pushes text messages in with receive. It then builds
 * MainActivity and reads the conversation ListView through its adapter. row asks the adapter for a
 * new view each time, so assertions see the adapter's current data rather than what is laid out on
 * screen.
 */
package com.caldadex.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Chat;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Messages tab of MainActivity and its unread badge. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts (and sets up IM) after the IM stand-in's reset
public class Frag_MsgTest {

    @Before
    public void setUp() {
        // Resetting NimServer first means no account, messages or contacts carry over from an
        // earlier test.
        NimServer.reset();
        Backend.start();
    }

    @Test
    public void tabListsConversationsServiceFirstAndDeletesOnLongPress() {
        // The messages arrive before MainActivity exists, so they are already recent contacts when
        // the tab first loads.
        Chat.login(Chat.MOBILE);
        receive("gs101", "东京见！");
        receive("kf10000", "您好，有什么可以帮您？");
        receive("gs102", "好的");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_msg).performClick();
        // The list and its adapter exist only after the tab's fragment has loaded, so both are
        // waited for before the cast.
        Backend.idleUntil(() -> main.findViewById(R.id.recycler_recentMsg) != null
                && ((ListView) main.findViewById(R.id.recycler_recentMsg)).getAdapter() != null);
        ListView list = (ListView) main.findViewById(R.id.recycler_recentMsg);

        // kf10000 arrived second of three yet sits in row 0, ahead of the others; gs102 comes next
        // and the older gs101 is row 2, shown as 健一.
        View first = row(list, 0);
        assertEquals("漫游客服", text(first, R.id.tvItem_msg_name));
        assertEquals("您好，有什么可以帮您？", text(first, R.id.tvItem_msg_content));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(first, R.id.tvItem_msg_time));
        // One message from this contact gives an unread count of 1.
        assertEquals("1", text(first, R.id.tvItem_msg_noread));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("健一", text(row(list, 2), R.id.tvItem_msg_name));

        // The long press goes straight to the listener with position 2, id 2 and a null view; row
        // 2 is then rebuilt, so the delete control it taps comes from the adapter's state after
        // the press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        row(list, 2).findViewById(R.id.tvItem_msg_del).performClick();
        // Deletion drops the adapter to 2 rows and removes gs101 from NimServer's recent contacts,
        // not only from the screen.
        assertEquals(2, list.getAdapter().getCount());
        for (RecentContact contact : NimServer.recentContacts()) {
            assertNotEquals("gs101", contact.getContactId());
        }
    }

    @Test
    public void serviceStaysFirstWhenItWroteAfterTheAdviser() {
        Chat.login(Chat.MOBILE);
        // kf10001 writes first and kf10000 second, so kf10000 is row 0 and kf10001 row 1.
        receive("kf10001", "旅行顾问将尽快协助您");
        receive("kf10000", "您好，有什么可以帮您？");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_msg).performClick();
        Backend.idleUntil(() -> main.findViewById(R.id.recycler_recentMsg) != null
                && ((ListView) main.findViewById(R.id.recycler_recentMsg)).getAdapter() != null);
        ListView list = (ListView) main.findViewById(R.id.recycler_recentMsg);
        assertEquals("您好，有什么可以帮您？", text(row(list, 0), R.id.tvItem_msg_content));
        assertEquals("旅行顾问将尽快协助您", text(row(list, 1), R.id.tvItem_msg_content));
    }

    @Test
    public void incomingMessageShowsTabBadge() {
        Chat.login(Chat.MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.tv_main_msgNum);
        // Nothing unread yet, so the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());
        receive("gs101", "您好");
        Backend.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The count is also persisted in shared_caldadex as unRead_msgNum, 1 after one message.
        assertEquals(1, main.getSharedPreferences("shared_caldadex", 0).getInt("unRead_msgNum", 0));
    }

    @Test
    public void loggedOutTabOffersLogin() {
        // There is no Chat.login here, so the tab shows its logged-out panel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rela_msg_nologin).getVisibility());
        main.findViewById(R.id.tvLogin_msg_nologin).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyCodeLogin_Activity.class.getName(), login.getComponent().getClassName());
        // type msg tells the login screen it was opened from the Messages tab.
        assertEquals("msg", login.getStringExtra("type"));
    }

    /** Another account sends the logged-in user a text through the IM stand-in. */
    private static void receive(String from, String text) {
        // The message is addressed to NimServer's current account and delivered as coming from the
        // given id.
        NimServer.receive(from, MessageBuilder.createTextMessage(NimServer.getAccount(), SessionTypeEnum.P2P, text));
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row view each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
