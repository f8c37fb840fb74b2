/*
 * Follows the custom-trip request form from a password login, through Backend storage, into the My
 * custom trips list. It also checks that closing the form before the reply arrives neither loses
 * the request nor opens a dialog. Both tests build CustomMain_Activity with a bare Intent, fill
 * the four text fields, pick the first tag through the GridView adapter and submit. The first test
 * then reads the confirm dialog and Backend's customs store. The second tears the activity down
 * and waits on Backend and the OkHttp dispatcher.
 */
package com.caldadex.fragment.custom;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.mine.Mine;
import com.caldadex.fragment.mine.MyCustom_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Screens;
import com.caldadex.testing.Shown;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomMain_ActivityTest {

    @Test
    public void customTripRequestIsStoredAndShownInMyCustomTrips() {
        Screens.passwordLogin(Mine.MOBILE, "123456");
        // as the H5 bridge (WebViewTools.gotoCustom) opens it
        CustomMain_Activity a = Robolectric.buildActivity(CustomMain_Activity.class, new Intent(RuntimeEnvironment.getApplication(), CustomMain_Activity.class)).setup().get();
        // Pending main-thread work runs before the tappability scan of the whole window.
        shadowOf(Looper.getMainLooper()).idle();
        // every control of the form, the back button and 提交 included, can be reached and tapped
        assertEquals("[]", Shown.untappable(a.getWindow().getDecorView()).toString());
        Screens.type(a, R.id.et_custom_main_name, "十九");
        Screens.type(a, R.id.et_custom_main_place, "冰岛");
        Screens.type(a, R.id.et_custom_main_days, "7");
        Screens.type(a, R.id.et_custom_main_phone, "13800000019");
        a.findViewById(R.id.btnSubmit_custom_main).performClick();
        // The first submit has no tag chosen and is turned away with a toast.
        assertEquals("请选择特色标签", ShadowToast.getTextOfLatestToast());
        GridView tags = (GridView) a.findViewById(R.id.gridTag_custom_main);
        // The tag view is a new view from the adapter; tapping it records the choice, since the
        // next submit goes through.
        TextView firstTag = (TextView) tags.getAdapter().getView(0, null, tags).findViewById(R.id.tvItem_custom_main_tag);
        firstTag.performClick();
        a.findViewById(R.id.btnSubmit_custom_main).performClick();
        // The dialog opens only after Backend replies, so the wait is for a showing dialog.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("旅行管家将立即为您定制旅行！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        String stored = Backend.stored("customs");
        // The stored JSON must hold both the typed destination and the text of the tapped tag.
        assertTrue(stored.contains("\"destination\":\"冰岛\"") && stored.contains("\"tag\":\"" + firstTag.getText() + "\""));

        // Confirming opens MyCustom_Activity, whose list must show a row built from the
        // destination and days, 冰岛 and 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure_del_pic).performClick();
        MyCustom_Activity mine = Mine.next(a, MyCustom_Activity.class);
        Mine.later();
        Mine.awaitRow((RecyclerView) mine.findViewById(R.id.list_mycustom), "冰岛7天定制游");
    }

    /** The form closed before the stand-in answers: the request is still stored, and no dialog opens over the closed screen. */
    @Test
    public void formClosedBeforeTheReplyOpensNoDialog() {
        Screens.passwordLogin(Mine.MOBILE, "123456");
        ActivityController<CustomMain_Activity> form = Robolectric.buildActivity(CustomMain_Activity.class, new Intent(RuntimeEnvironment.getApplication(), CustomMain_Activity.class)).setup();
        CustomMain_Activity a = form.get();
        Screens.type(a, R.id.et_custom_main_name, "十九");
        Screens.type(a, R.id.et_custom_main_place, "芬兰");
        Screens.type(a, R.id.et_custom_main_days, "5");
        Screens.type(a, R.id.et_custom_main_phone, "13800000019");
        GridView tags = (GridView) a.findViewById(R.id.gridTag_custom_main);
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.tvItem_custom_main_tag).performClick();
        // The latest dialog before submitting, possibly null, is the baseline that any later
        // dialog would replace.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btnSubmit_custom_main).performClick();
        // The form is destroyed while its request is still in flight.
        form.pause().stop().destroy();
        OkHttpClient client = ((MyApplication) a.getApplication()).getClient();
        // Waiting for the stored request and zero running OkHttp calls means the response callback
        // has already run.
        Backend.idleUntil(() -> Backend.stored("customs").contains("\"destination\":\"芬兰\"") && client.dispatcher().runningCallsCount() == 0);
        // Any main-thread work the callback posted runs here, before the dialog check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
