/*
 * Robolectric tests call the JavaScript bridge that BannerActivity registers on its WebView
 * directly, as page script would, and check the Intent each call starts. openPage builds a fresh
 * activity before each test and takes the bridge from the shadow WebView. opened removes the next
 * started intent from the page's shadow and checks which screen it targets, so each test reads
 * starts in the order its calls made them. The login test first signs in through the real
 * verify-code screen against Backend, so the bridge's login report comes from stored credentials.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.custom.CustomMain_Activity;
import com.caldadex.fragment.homepage.BannerCountryList_Activity;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.PaySecess_Activity;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.homepage.ScenicDetail_Activity;
import com.caldadex.fragment.mine.AboutUs_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.webview.BannerActivity;
import com.netease.nim.uikit.caldadex.MyContact_Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.caldadex.testing.Screens.toastAfterClick;
import static com.caldadex.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 → native bridge, called as a page's JS calls it, on the object the banner page registered. */
@RunWith(RobolectricTestRunner.class)
public class WebViewToolsTest {
    /**
     * The activity under test, rebuilt by openPage before every test and again partway through the
     * close test.
     */
    private BannerActivity page;
    /**
     * The object registered under the name "JavaScriptInterface"; the wildcard type is enough
     * because the test only calls its methods.
     */
    private WebViewTools<?> js;

    @Before
    public void openPage() {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // bridge exist before the lookup below; the page address travels as the "url" extra.
        page = Robolectric.buildActivity(BannerActivity.class,
                new Intent().putExtra("url", "https://h5.travel.example/topic/japan.html")).setup().get();
        // The cast fails with ClassCastException if the object registered under that name is not a
        // WebViewTools.
        js = (WebViewTools<?>) shadowOf((WebView) page.findViewById(R.id.web_bannerHomepage)).getJavascriptInterface("JavaScriptInterface");
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        // The same method opens different screens by its argument: "a" leads to orders and "b" to
        // about-us, as the next calls show.
        js.intoOrderActivity("a");
        opened(MyOrders_Activity.class);
        js.intoOrderActivity("b");
        opened(AboutUs_Activity.class);
        js.intoLoginActivity("active");
        // The login type string is forwarded unchanged as the "type" extra.
        assertEquals("active", opened(VerifyCodeLogin_Activity.class).getStringExtra("type"));
        js.intoGuideDetail(101);
        assertEquals(101, opened(GuideHome_Activity.class).getIntExtra("guideId", 0));
        // The country code and the display name are forwarded as two separate extras.
        js.intoCountryGuideList("JP", "日本");
        Intent country = opened(BannerCountryList_Activity.class);
        assertEquals("JP", country.getStringExtra("countryCode"));
        assertEquals("日本", country.getStringExtra("country"));
        js.gotoCustom("1");
        opened(CustomMain_Activity.class);
        // The arguments map by position, the first to "scenicId" and the second to "scenicType".
        js.lookScenicDetail(7, 2);
        Intent scenic = opened(ScenicDetail_Activity.class);
        assertEquals(7, scenic.getIntExtra("scenicId", 0));
        assertEquals(2, scenic.getIntExtra("scenicType", 0));
    }

    @Test
    public void payOpensPaymentOrSuccessForAFreeOrder() {
        // A total fee of "0" skips payment and goes straight to the success screen, which gets
        // only the guide id; a real amount such as "199.00" opens the payment screen with order
        // code, fee and guide id.
        js.pay("V100", "0", 4);
        assertEquals(4, opened(PaySecess_Activity.class).getIntExtra("guideId", 0));
        js.pay("V101", "199.00", 4);
        Intent pay = opened(PayType_Activity.class);
        assertEquals("V101", pay.getStringExtra("orderCode"));
        assertEquals("199.00", pay.getStringExtra("totalFee"));
        assertEquals(4, pay.getIntExtra("guideId", 0));
    }

    @Test
    public void closeGoesHomeAndClose2OnlyClosesThePage() {
        // close2 finishes the page without starting anything, so the started-activity queue is
        // empty.
        js.close2();
        assertTrue(page.isFinishing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // A new page and bridge are needed because the first page is already finishing.
        openPage();
        js.close();
        // close starts MainActivity with FLAG_ACTIVITY_NEW_TASK, and the page finishes as well;
        // the mask test lets other flags be set too.
        assertTrue((opened(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageReadsTheLoginAndCityAndReachesServiceChat() throws Exception {
        // With no one logged in, the bridge reports isLogin 0, and the city info can still be
        // read.
        assertEquals(0, new JSONObject(js.isLogin()).getInt("isLogin"));
        JSONObject city = new JSONObject(js.getCityInfo());
        assertEquals("浙江省", city.getString("province"));
        assertEquals("杭州市", city.getString("city"));

        smsLogin("13900000021");
        JSONObject login = new JSONObject(js.isLogin());
        assertEquals(1, login.getInt("isLogin"));
        // userId is compared as a string, so the stored id is turned into text with the "" prefix.
        assertEquals("" + MyTools.getUserId(page), login.getString("userId"));
        assertEquals(MyTools.getUserToken(page), login.getString("token"));
        js.contactKefu();
        // contactKefu reaches the chat only after backend work, so the test runs Backend until a
        // start is queued; peek leaves the intent for opened to take.
        Backend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("kf10000", opened(MyContact_Activity.class).getStringExtra("account"));
    }

    /**
     * Runs a full SMS login on the verify-code screen. It starts Backend, types the number,
     * requests a code (the click must show a toast), types the code Backend issued for that
     * number, submits, and waits for the screen to finish.
     */
    private static void smsLogin(String mobile) {
        Backend.start();
        VerifyCodeLogin_Activity a = Robolectric.buildActivity(VerifyCodeLogin_Activity.class,
                new Intent().putExtra("type", "mine")).setup().get();
        type(a, R.id.et_verifyLogin_mobile, mobile);
        toastAfterClick(a, R.id.tv_verifyLogin_getCode);
        type(a, R.id.et_verifyLogin_code, Backend.smsCode(mobile));
        a.findViewById(R.id.btn_verifyLogin_login).performClick();
        // The screen finishes once login completes, so waiting for that ensures the user id and
        // token are stored before isLogin is called.
        Backend.idleUntil(a::isFinishing);
    }

    /**
     * Each call consumes one started intent, so consecutive calls check starts in the order they
     * happened.
     */
    private Intent opened(Class<? extends Activity> screen) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
