/*
 * Robolectric tests drive chat through the app's own screens, against Backend for HTTP and
 * NimServer for IM accounts and stored messages. setUp resets NimServer and starts Backend before
 * each test. Most tests log in with Chat.login, reach a MyContact_Activity through openGuideChat,
 * openServiceChat or Chat.next, and then wait with Backend.idleUntil for asynchronous loads. The
 * helpers lastRow and shows read the conversation by building rows from the message list's
 * adapter, and text reads a TextView. The card-picker tests also cover reloading on resume and a
 * pause that comes before the first load finishes.
 */
package com.caldadex.uikit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.WriteTripInfo_Activity;
import com.caldadex.fragment.mine.ContactService_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Chat;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BusinessCard_Info;
import com.netease.nim.uikit.caldadex.MyContact_Activity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat from the app's screens: IM login, opening chats (with the guide's greeting and the anti-fraud tip), the speaker switch, sending a text and a guide's card. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts (and sets up IM) after the IM stand-in's reset
public class ChatTest {

    @Before
    public void setUp() {
        // Clears IM accounts and messages left by the previous test; this has to happen before the
        // application is created.
        NimServer.reset();
        Backend.start();
    }

    @Test
    public void appLoginAlsoLogsInToChat() {
        Chat.login(Chat.MOBILE);
        // Logging in to the app also logs in to IM, with an account made of "ts" followed by the
        // app's user id.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("ts" + MyTools.getUserId(RuntimeEnvironment.getApplication()), NimServer.getAccount());
    }

    @Test
    public void guidePageAndContactServiceOpenTheirChats() {
        Chat.login(Chat.MOBILE);
        MyContact_Activity guideChat = openGuideChat();
        // Polls while Backend serves requests, until the chat header shows the guide's name.
        Backend.idleUntil(() -> text(guideChat, R.id.tvMy_contact_name).equals("健一"));
        // the guide's greeting, which the backend sends over IM when the chat opens
        Backend.idleUntil(() -> shows(guideChat, "您好，我是健一，很高兴为您服务！"));

        // The customer-service route: a tap on lin_kefu_msg opens a chat whose header shows the
        // service's name.
        ContactService_Activity service = Robolectric.buildActivity(ContactService_Activity.class).setup().get();
        service.findViewById(R.id.lin_kefu_msg).performClick();
        MyContact_Activity serviceChat = Chat.next(service, MyContact_Activity.class);
        Backend.idleUntil(() -> text(serviceChat, R.id.tvMy_contact_name).equals("漫游客服"));
    }

    @Test
    public void guideChatOpenedAfterTheAdvisorsChatShowsTheAntiFraudTip() {
        Chat.login(Chat.MOBILE);
        // The trip form is filled with a destination and a number of days; submitting it opens the
        // advisor's chat.
        WriteTripInfo_Activity form = Robolectric.buildActivity(WriteTripInfo_Activity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_writeTI_destination)).setText("北海道");
        ((EditText) form.findViewById(R.id.et_writeTI_tripdays)).setText("5");
        form.findViewById(R.id.btn_writeTI_sure).performClick();
        Chat.next(form, MyContact_Activity.class); // the advisor's chat, which shows no tip
        // Opened after the advisor's chat; the tip must appear in this guide chat.
        MyContact_Activity guideChat = openGuideChat();
        Backend.idleUntil(() -> shows(guideChat, "请不要使用旅聊以外的聊天工具，谨防被骗，旅聊只视本平台聊天凭证为有效证据。"));
    }

    @Test
    public void speakerChoiceIsKeptWhenTheChatOpensAgain() {
        MyContact_Activity chat = openServiceChat();
        // One tap switches the audio output; the new choice must outlive this chat instance.
        chat.findViewById(R.id.ivAudio_msg_change).performClick();
        // A second chat built from the same intent must show the voice_music drawable, so the
        // choice is read back from somewhere that outlives the first activity.
        MyContact_Activity again = Robolectric.buildActivity(MyContact_Activity.class, chat.getIntent()).setup().get();
        ImageView change = (ImageView) again.findViewById(R.id.ivAudio_msg_change);
        assertEquals(R.drawable.voice_music, shadowOf(change.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sentTextShowsInConversation() {
        MyContact_Activity chat = openServiceChat();
        ((EditText) chat.findViewById(R.id.nim_message_input)).setText("明天几点集合？");
        chat.findViewById(R.id.nim_message_send).performClick();
        // The first child of the last row's content bubble holds the sent text.
        ViewGroup bubble = (ViewGroup) lastRow(chat).findViewById(R.id.nim_message_item_content);
        assertEquals("明天几点集合？", ((TextView) bubble.getChildAt(0)).getText().toString());
        // NimServer keeps messages per account; the newest message to kf10000 must have reached
        // success status, not only be shown locally.
        List<IMMessage> stored = NimServer.messages("kf10000");
        assertEquals(MsgStatusEnum.success, stored.get(stored.size() - 1).getStatus());
    }

    @Test
    public void guideCardSentFromActionShowsAsCardAndOpensGuide() {
        MyContact_Activity chat = openServiceChat();
        ((ViewGroup) chat.findViewById(R.id.nim_message_actions)).getChildAt(0).performClick();
        // Keeping the request lets receiveResult later route the reply to the chat as if the
        // picker had returned it.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        SelectBusinessCard_Activity picker = Robolectric.buildActivity(SelectBusinessCard_Activity.class, pick.intent).setup().get();
        ListView guides = (ListView) picker.findViewById(R.id.lvSel_country);
        // The picker's list is filled from Backend asynchronously, so the test waits for at least
        // one row.
        Backend.idleUntil(() -> guides.getAdapter() != null && guides.getAdapter().getCount() > 0);
        guides.performItemClick(null, 0, 0);
        // The picker sets its result with the chosen BusinessCard_Info under "data".
        Intent picked = shadowOf(picker).getResultIntent();
        BusinessCard_Info card = (BusinessCard_Info) picked.getSerializableExtra("data");
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // The card the chat sent is drawn as its newest row, showing the guide's nickname; tapping
        // it opens GuideHome_Activity with the card's guide id.
        View row = lastRow(chat);
        assertEquals(card.getNickname(), ((TextView) row.findViewById(R.id.tvItem_msg_guideName)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(GuideHome_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(card.getGuideId(), opened.getIntExtra("guideId", 0));
    }

    @Test
    public void cardTappedAfterComingBackFromASearchIsTheOneShown() {
        Chat.login(Chat.MOBILE);
        // Built without a caller; the result intent can still be read from the shadow.
        ActivityController<SelectBusinessCard_Activity> shown = Robolectric.buildActivity(SelectBusinessCard_Activity.class).setup();
        ListView guides = (ListView) shown.get().findViewById(R.id.lvSel_country);
        // An unfiltered load has four guides.
        Backend.idleUntil(() -> guides.getAdapter() != null && guides.getAdapter().getCount() == 4);
        EditText search = (EditText) shown.get().findViewById(R.id.et_selectCountry_word);
        search.setText("健一");
        // 3 is EditorInfo.IME_ACTION_SEARCH, which runs the search as the keyboard's search key
        // would.
        search.onEditorAction(3);
        Backend.idleUntil(() -> guides.getAdapter().getCount() == 1);
        shown.pause().resume(); // the screen reloads the whole list when it comes back
        Backend.idleUntil(() -> guides.getAdapter().getCount() == 4);
        // After the reload the list has four rows again; the card returned for position 3 must be
        // the one the reloaded adapter shows there, not one from the single-row search result.
        guides.performItemClick(null, 3, 3);
        BusinessCard_Info card = (BusinessCard_Info) shadowOf(shown.get()).getResultIntent().getSerializableExtra("data");
        assertEquals(((BusinessCard_Info) guides.getAdapter().getItem(3)).getNickname(), card.getNickname());
    }

    @Test
    public void tripTextIsSentOnceWhenTheChatIsRecreated() {
        Chat.login(Chat.MOBILE);
        WriteTripInfo_Activity form = Robolectric.buildActivity(WriteTripInfo_Activity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_writeTI_destination)).setText("北海道");
        ((EditText) form.findViewById(R.id.et_writeTI_tripdays)).setText("5");
        form.findViewById(R.id.btn_writeTI_sure).performClick();
        Intent toChat = shadowOf(form).getNextStartedActivity();
        // recreate destroys the chat and builds it again from the same intent, which carries the
        // trip text as "tripInfo".
        Robolectric.buildActivity(MyContact_Activity.class, toChat).setup().recreate(); // e.g. the phone is turned
        String trip = toChat.getStringExtra("tripInfo");
        // Counts the messages to MyConstant.kefu_2 whose content equals the trip text; exactly one
        // must exist after the recreation.
        long sent = NimServer.messages(MyConstant.kefu_2).stream().filter(m -> trip.equals(m.getContent())).count();
        assertEquals(1, sent);
    }

    @Test
    public void cardListIsShownOnceWhenTheScreenComesBackBeforeItLoaded() {
        Chat.login(Chat.MOBILE);
        ActivityController<SelectBusinessCard_Activity> shown = Robolectric.buildActivity(SelectBusinessCard_Activity.class).setup();
        // The screen leaves and returns before its first load finishes, so two loads may be in
        // flight.
        shown.pause().resume(); // left and came back while the list was loading
        // Waits until the app's OkHttp client has no running calls, then idles the main looper so
        // every callback delivered to the screen has run.
        Backend.idleUntil(() -> MyApplication.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Four rows means the list holds exactly one load's worth of guides.
        assertEquals(4, ((ListView) shown.get().findViewById(R.id.lvSel_country)).getAdapter().getCount());
    }

    /** Opens the chat with guide 101 from his page (logged in). */
    private static MyContact_Activity openGuideChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideHome_Activity.class).putExtra("guideId", 101);
        GuideHome_Activity guide = Robolectric.buildActivity(GuideHome_Activity.class, intent).setup().get();
        // Waits until the guide page has loaded its name and city before the contact button is
        // tapped.
        Backend.idleUntil(() -> text(guide, R.id.tv_guidehome_namecity).length() > 0);
        guide.findViewById(R.id.lin_guidehome_contact).performClick();
        return Chat.next(guide, MyContact_Activity.class);
    }

    /** Logs in and opens the chat with customer service (kf10000) from its screen. */
    private static MyContact_Activity openServiceChat() {
        Chat.login(Chat.MOBILE);
        ContactService_Activity service = Robolectric.buildActivity(ContactService_Activity.class).setup().get();
        service.findViewById(R.id.lin_kefu_msg).performClick();
        return Chat.next(service, MyContact_Activity.class);
    }

    /** The conversation's last row, as its list draws it. */
    private static View lastRow(Activity chat) {
        ListView list = (ListView) chat.findViewById(R.id.nim_message_list);
        // getView with no convertView builds a fresh row from the adapter's newest item.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Whether a bubble of the conversation shows this text. */
    private static boolean shows(Activity chat, String text) {
        ListView list = (ListView) chat.findViewById(R.id.nim_message_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup bubble = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.nim_message_item_content);
            // Only rows whose bubble starts with a TextView can match, so card rows and other
            // non-text rows are passed over.
            if (bubble.getChildAt(0) instanceof TextView && text.equals(((TextView) bubble.getChildAt(0)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
