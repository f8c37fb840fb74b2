/*
 * Robolectric tests for the guide page reached from the home tab's local guides, run against the
 * local Backend. guideFromHome starts Backend, builds MainActivity, taps the first local guide and
 * returns the recorded intent. openFromHome builds GuideHome_Activity from that intent and waits
 * for its data. Every click that starts a screen is checked through opened, which pops
 * Robolectric's queue of started intents, so each click must be followed by its own opened call in
 * the same order. logInFromCollect drives the SMS login that a logged-out collect tap opens, then
 * hands its result back to the page; GuideOrderDate_ActivityTest reuses openFromHome.
 */
package com.caldadex.fragment.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldadex.MainActivity;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Screens;
import com.caldadex.testing.Shown;
import android.widget.GridView;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A guide's page from the home tab's local guides: profile, services, routes, comments, stories and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class GuideHome_ActivityTest {
    /**
     * Mobile number the first login test signs in with; Screens.storedUser later looks up the
     * userId saved for it.
     */
    private static final String MOBILE = "13900000217";


    @Test
    public void guidePageShowsServicesRoutesCommentsAndStories() {
        GuideHome_Activity page = openFromHome();
        // Printing the gathered texts as the assertion message shows what was actually on screen
        // when an expected value is missing.
        List<String> texts = Shown.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("健一•东京", "300-800", "评分：4.9分", "交易：128笔", "2张", "服务城市：东京", "联系TA",
                "接送机包车", "丰田埃尔法", "东京机场", "东京经典一日游", "1天 2个景点", "东京美食两日游", "2天 3个景点", "10小时", "200公里",
                "Lily", "车很舒服，推荐。", "小王", "我的回复 : 谢谢，欢迎再来东京！")));

        // Started activities are only recorded, not run, so each click is paired with an opened
        // call that pops and checks its intent.
        page.findViewById(R.id.ivItem_guidehome_routes_pic1).performClick();
        assertEquals(401, opened(page, RouteDetail_Activity.class).getIntExtra("routeId", 0));
        page.findViewById(R.id.lin_guidehome_orderdate).performClick();
        // restTime holds strings of seconds, so Backend.day's millisecond value is divided by
        // 1000; its first entry is next month's 20th, also among the days the calendar test
        // expects struck through.
        assertEquals(String.valueOf(Backend.day(1, 20) / 1000), opened(page, GuideOrderDate_Activity.class).getStringArrayExtra("restTime")[0]);
        page.findViewById(R.id.lin_guidehome_allComments).performClick();
        assertEquals(101, opened(page, LookAllComments.class).getIntExtra("guideId", 0));

        TabLayout tabs = page.findViewById(R.id.tab_guidehome);
        // Selecting tab 1 shows the pager's second page, whose content arrives later, so the wait
        // polls for one known story text before the full check.
        tabs.getTabAt(1).select();
        Shown.waitFor(() -> Shown.texts(page.findViewById(R.id.vp_guidehome)).contains("秋叶原的动漫之夜。"));
        assertTrue(Shown.texts(page.findViewById(R.id.vp_guidehome)).containsAll(Arrays.asList("美食", "动漫", "健一", "男", "持证导游", "9年", "中文/日语", "大阪",
                "第一次带团去筑地，客人吃到了最新鲜的金枪鱼。", "查看全部故事")));
        page.findViewById(R.id.lin_guidehome_allStories).performClick();
        assertEquals(101, opened(page, LookMyStories_Activity.class).getIntExtra("guideId", 0));
    }

    @Test
    public void loggedInUserCollectsSharesChatsWatchesTheVideoAndBooks() throws Exception {
        GuideHome_Activity page = openFromHome();
        logInFromCollect(page, MOBILE);

        // Collecting right after the login returned, with the toast text as the result.
        assertEquals("收藏成功！", Screens.toastAfterClick(page, R.id.iv_guidehome_collection));
        String userId = Screens.storedUser(MOBILE).getString("userId");
        // Reads Backend's store rather than the icon, so the collection must really have been
        // saved.
        assertTrue(collected(userId));
        // A second tap removes the collection; idleUntil keeps polling until the record is gone
        // from Backend.
        page.findViewById(R.id.iv_guidehome_collection).performClick();
        Backend.idleUntil(() -> !collected(userId));

        page.findViewById(R.id.iv_guidehome_share).performClick();
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.grid_share);
        Shown.waitFor(() -> platforms.getChildCount() > 0);
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        // The started intent is a chooser; the share intent it offers sits in its EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("101"));
        assertEquals("听说你要去东京，推荐你一个很不错的当地玩咖健一", share.getStringExtra(Intent.EXTRA_SUBJECT));

        page.findViewById(R.id.lin_guidehome_contact).performClick();
        assertEquals("gs101", shadowOf(page).getNextStartedActivity().getStringExtra("account"));
        page.findViewById(R.id.ivVideo_guidehome).performClick();
        // The video intent is not queued right after the click, so the test peeks without popping
        // until one appears, then pops it.
        Shown.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals("video/mp4", video.getType());
        page.findViewById(R.id.tv_guidehome_reserve).performClick();
        Intent reserve = opened(page, NewReserveGuide_Activity.class);
        // The list's size of 4 comes from Backend's data for guide 101.
        assertEquals(4, ((java.util.List<?>) reserve.getSerializableExtra("info")).size());
    }

    @Test
    public void loggingInFromCollectShowsWhatTheUserCollectedBefore() throws Exception {
        // A different number from MOBILE, so this test signs in as another user.
        String mobile = "13900000218";
        GuideHome_Activity first = openFromHome();
        logInFromCollect(first, mobile);
        assertEquals("收藏成功！", Screens.toastAfterClick(first, R.id.iv_guidehome_collection));
        // Clearing the app's preferences logs the user out on the device while Backend still keeps
        // the collection; the second logInFromCollect needs this, since it asserts that collect
        // opens the login screen again.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", 0).edit().clear().commit();
        GuideHome_Activity again = openFromHome();
        logInFromCollect(again, mobile);
        ImageView icon = again.findViewById(R.id.iv_guidehome_collection);
        // After this login the page fetches the user's collections and switches the icon; the
        // drawable's resource id tells the filled icon apart.
        Backend.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_collectioned);
    }

    /** Share tapped while the page is still loading does nothing; once loaded it opens the share sheet. */
    @Test
    public void shareTappedBeforeThePageHasLoadedWaitsForIt() {
        Intent intent = guideFromHome();
        GuideHome_Activity page;
        // While the test holds the app's OkHttp dispatcher, the page's request cannot go out: the stand-in has not answered yet.
        synchronized (((MyApplication) RuntimeEnvironment.getApplication()).getClient().dispatcher()) {
            // setup runs the page up to resumed inside the lock, so its request is queued but
            // cannot complete.
            page = Robolectric.buildActivity(GuideHome_Activity.class, intent).setup().get();
            page.findViewById(R.id.iv_guidehome_share).performClick();
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        // Passes when no dialog appeared at all, or when the latest dialog has no share grid.
        assertTrue(shown == null || shown.findViewById(R.id.grid_share) == null);
        // The name line fills only after the lock is released and the response arrives; the second
        // tap then finds the data loaded.
        Shown.waitFor(() -> Booking.text(page, R.id.tv_guidehome_namecity).length() > 0);
        page.findViewById(R.id.iv_guidehome_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grid_share));
    }

    /** Taps collect while logged out and logs in with an SMS code on the screen it opens. */
    private static void logInFromCollect(GuideHome_Activity page, String mobile) {
        page.findViewById(R.id.iv_guidehome_collection).performClick();
        Intent login = opened(page, VerifyCodeLogin_Activity.class);
        // The type extra tells the login screen it was opened by collect.
        assertEquals("collected", login.getStringExtra("type"));
        VerifyCodeLogin_Activity code = Robolectric.buildActivity(VerifyCodeLogin_Activity.class, login).setup().get();
        Screens.type(code, R.id.et_verifyLogin_mobile, mobile);
        // Asking for a code makes Backend issue one, which smsCode then reads for this number.
        Screens.toastAfterClick(code, R.id.tv_verifyLogin_getCode);
        Screens.type(code, R.id.et_verifyLogin_code, Backend.smsCode(mobile));
        code.findViewById(R.id.btn_verifyLogin_login).performClick();
        // The login screen finishes itself once login succeeds; waiting for that makes its result
        // code final.
        Backend.idleUntil(code::isFinishing);
        // Robolectric does not pass results between separately built activities, so the login's
        // result code is delivered to the page by hand, with no data.
        shadowOf(page).receiveResult(login, shadowOf(code).getResultCode(), null);
    }

    private static boolean collected(String userId) {
        try {
            // Backend keeps collections as a JSON array text; a parse failure becomes an
            // AssertionError so the test fails instead of returning false.
            org.json.JSONArray all = new org.json.JSONArray(Backend.stored("collections"));
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("userId").equals(userId) && all.getJSONObject(i).getInt("guideId") == 101) return true;
            return false;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static Intent opened(android.app.Activity from, Class<?> screen) {
        // If the click started nothing, the intent is null and the next line throws, which still
        // fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The guide page of 健一 (101), opened by tapping the home tab's first local guide. */
    static GuideHome_Activity openFromHome() {
        GuideHome_Activity page = Robolectric.buildActivity(GuideHome_Activity.class, guideFromHome()).setup().get();
        // Waiting for the name line and more than three texts in the pager keeps callers from
        // asserting on a half-loaded page.
        Shown.waitFor(() -> page.findViewById(R.id.tv_guidehome_namecity).isShown() && Shown.texts(page.findViewById(R.id.vp_guidehome)).size() > 3);
        return page;
    }

    /** What tapping the home tab's first local guide starts. */
    static Intent guideFromHome() {
        // Backend is started before MainActivity so the home tab's first requests reach it.
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView locals = main.findViewById(R.id.recycle_local_people);
        // The list fills asynchronously; its first row is guide 101.
        Shown.waitFor(() -> locals.getChildCount() > 0);
        locals.getChildAt(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
