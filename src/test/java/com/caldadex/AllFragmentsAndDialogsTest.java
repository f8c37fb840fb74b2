/*
 * Opens every fragment and dialog in a host of the kind its code expects, and collects failures
 * instead of stopping at the first one. The single test starts Backend, writes a logged-in user
 * into the app's shared preferences, and hands each opening to open(). open() runs the opening,
 * drains the main looper and records the first line of any exception along with its root cause.
 * Hosts created early (MainActivity, a plain Activity and an AppCompatActivity) are reused by
 * later openings, so order matters: Frag_Mine depends on the MainActivity that the first opening
 * stores. A final assertion lists every recorded failure.
 */
package com.caldadex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.caldadex.fragment.Frag_Guide_Three;
import com.caldadex.fragment.Frag_Guide_comment;
import com.caldadex.fragment.Frag_Mine;
import com.caldadex.fragment.Frag_Msg;
import com.caldadex.fragment.Frag_Two;
import com.caldadex.fragment.GuideHome_One_Fragment;
import com.caldadex.fragment.GuideHome_Two_Fragment;
import com.caldadex.fragment.roborder.FlightInfoOne_Fragment;
import com.caldadex.fragment.roborder.FlightInfoTwo_Fragment;
import com.caldadex.fragment.roborder.Transfer_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyProgreeDialog;
import com.caldadex.tools.ShowDialogUtil;
import com.caldadex.tools.dialog.SelectPhotoDialog;
import com.caldadex.tools.dialog.SelectSex_Dialog;
import com.caldadex.tools.dialog.ShareDialog;
import com.caldadex.tools.dialog.WebShareDialog;
import com.caldadex.tools.infos.GuideBasicInfo;
import com.caldadex.tools.infos.GuideDecorInfo;
import com.caldadex.tools.infos.GuideOrderDate_Info;
import com.caldadex.views.dialog.LoadingDialog;
import com.caldadex.views.wheeldatetimepicker.DateChooseWheelViewDialog;
import com.caldadex.views.wheeldatetimepicker.SelectAge_WheelView;
import com.caldadex.views.wheeldatetimepicker.WheelYMD_Dialog;
import com.google.gson.Gson;
import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens every Fragment and Dialog class the way its callers do; fails naming each that did not open. */
@RunWith(RobolectricTestRunner.class)
public class AllFragmentsAndDialogsTest {

    /**
     * Unlike Runnable, this lets an opening lambda throw checked exceptions, which open() catches
     * along with everything else.
     */
    private interface Opening { void run() throws Exception; }

    /**
     * Shared by every open() call in the test; each entry is one label followed by its error.
     */
    private final List<String> failures = new ArrayList<>();

    @Test
    public void everyFragmentAndDialogOpens() {
        // Started before any screen is built so requests made while the fragments open get
        // answers.
        Backend.start();
        // Written before MainActivity is built so the screens read a logged-in user; apply updates
        // the in-memory preferences at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", 0).edit()
                .putLong("userId", 1001).putString("token", "demo-token-1001").putString("mobile", "13800000000")
                .putString("nickname", "旅行者").putString("avatar", "").putString("age", "").putInt("sex", -1).apply();

        // Frag_Home and Frag_Mine cast their host to MainActivity: they open in its tab frame, where MainActivity
        // puts them; the other platform fragments open in a plain Activity, with GuideDetail_Activity's arguments.
        final MainActivity[] main = new MainActivity[1];
        // The one-element array lets the lambda store the activity, since a lambda can't assign a
        // local variable.
        open("Frag_Home (MainActivity's first tab)", () -> main[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        open("Frag_Mine", () -> {
            // If the first opening failed, main[0] is null, and this opening records its own
            // NullPointerException.
            main[0].getFragmentManager().beginTransaction().replace(R.id.main_fragment, new Frag_Mine()).commitAllowingStateLoss();
            // Runs the commit now, so an error thrown while the fragment builds its view surfaces
            // inside open() and is recorded under this name.
            main[0].getFragmentManager().executePendingTransactions();
        });
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle three = new Bundle();
        // guideId 101 matches the guideId in decor(), so the arguments and the guide info describe
        // the same guide.
        three.putInt("guideId", 101);
        three.putParcelable("guideInfo", decor());
        three.putParcelableArrayList("info", new ArrayList<>());
        three.putParcelableArrayList("route_info", new ArrayList<>());
        Bundle comment = new Bundle();
        comment.putInt("guideId", 101);
        android.app.Fragment[] platform = {new Frag_Two(), new Frag_Msg(), new Frag_Guide_Three(), new Frag_Guide_comment()};
        // Indices 2 and 3 follow the array order above, so reordering the array would give the
        // bundles to the wrong fragments.
        platform[2].setArguments(three);
        platform[3].setArguments(comment);
        for (android.app.Fragment f : platform) {
            open(f.getClass().getSimpleName(), () -> {
                // Each fragment replaces the previous one in the content frame, so only one
                // platform fragment is alive at a time.
                plain.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commitAllowingStateLoss();
                plain.getFragmentManager().executePendingTransactions();
            });
        }
        open("MyProgreeDialog", () -> {
            // The dialog is a platform DialogFragment, shown through the same plain host's
            // fragment manager.
            new MyProgreeDialog().show(plain.getFragmentManager(), "progress");
            plain.getFragmentManager().executePendingTransactions();
        });

        // Support fragments: the transfer ones in Transfer_Activity (they cast to it), the rest in a plain host.
        open("Transfer_Activity (host of Transfer_Pick_Fragment, Transfer_Send_Fragment)",
                () -> Robolectric.buildActivity(Transfer_Activity.class).setup());
        // Shared host for the support fragments and for all the dialogs below.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle message = new Bundle();
        message.putString("account", "900000101");
        // MessageFragment reads this account and the P2P session type; it sits at index 2 of the
        // array below.
        message.putSerializable("type", SessionTypeEnum.P2P);
        GuideDecorInfo gInfo = decor();
        Fragment[] support = {new FlightInfoOne_Fragment(), new FlightInfoTwo_Fragment(), new MessageFragment(),
                GuideHome_One_Fragment.newInstance(new ArrayList<>(), new ArrayList<>(), orderDate(), gInfo, new ArrayList<>(), 0),
                GuideHome_Two_Fragment.newInstance(new Gson().fromJson("{\"guideId\":101,\"nickname\":\"健一\",\"sex\":1,"
                        + "\"profName\":\"持证导游\",\"cityName\":\"东京\",\"remainTime\":9,\"language\":\"中文/日语\",\"hometown\":\"大阪\"}",
                        GuideBasicInfo.class), gInfo.getTag(), new ArrayList<>(), 0)};
        support[2].setArguments(message);
        for (Fragment f : support) {
            // commitNow runs the transaction synchronously, so no separate
            // executePendingTransactions call is needed here.
            open(f.getClass().getSimpleName(), () -> host.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, f).commitNow());
        }

        // Dialogs, built as their callers build them.
        Activity a = host;
        // Each dialog takes the AppCompatActivity host as its context, with the style resource its
        // callers pass.
        open("LoadingDialog", () -> new LoadingDialog(a, R.style.dialog_loading).showDialog("加载中"));
        open("SelectPhotoDialog", () -> new SelectPhotoDialog(a, R.style.dialog_loading).show());
        open("SelectSex_Dialog", () -> new SelectSex_Dialog(a, R.style.dialog_loading).show());
        open("SelectAge_WheelView", () -> new SelectAge_WheelView(a, R.style.wheel_datepick_dialog).doShow(""));
        open("ShareDialog", () -> new ShareDialog(a, R.style.dialog_loading).show());
        open("WebShareDialog", () -> new WebShareDialog(a, R.style.dialog_loading).show());
        open("DateChooseWheelViewDialog", () -> new DateChooseWheelViewDialog(a, date -> { }).showDateChooseDialog());
        open("WheelYMD_Dialog", () -> new WheelYMD_Dialog(a, (y, m, d) -> { }, 2026, 1, 1, 2026, 7, 1).showDateChooseDialog());
        open("ShowDialogUtil.showPop", () -> new ShowDialogUtil<>(a).showPop(null, "订单未填写完，要离开吗？", null, "离开", true, false, null));

        // Passes only when the list is empty; otherwise the message names every screen that
        // failed, one per line.
        assertEquals("did not open:\n" + String.join("\n", failures), 0, failures.size());
    }

    /**
     * Never throws: a failure is printed, recorded under name, and the next opening still runs.
     */
    private void open(String name, Opening opening) {
        try {
            opening.run();
            // Ten rounds of idling, each followed by a 30 ms sleep (about 300 ms in all), let work
            // posted to the main looper and answers from background threads run, so errors they
            // raise are caught here.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Follows getCause links down to the deepest exception, which is often the real error
            // under a wrapping one.
            Throwable root = t;
            while (root.getCause() != null) root = root.getCause();
            // For example, a RuntimeException wrapping a NullPointerException records "Frag_Mine:
            // java.lang.RuntimeException: … <- java.lang.NullPointerException"; when there is no
            // cause, only the first line is kept.
            failures.add(name + ": " + String.valueOf(t).split("\n")[0] + (root == t ? "" : " <- " + root));
        }
    }

    /**
     * Guide info for guide 101, parsed with Gson; tag is also passed to GuideHome_Two_Fragment.
     */
    private static GuideDecorInfo decor() {
        return new Gson().fromJson("{\"guideId\":101,\"tag\":\"美食/购物/动漫\",\"refundType\":\"2\",\"itemHours\":10,"
                + "\"refundPolicy\":\"出行前7天取消：全额退款&出行前1天内取消：不退款\"}", GuideDecorInfo.class);
    }

    /**
     * Order dates with no rest times and two comma-separated bookDate values, as
     * GuideHome_One_Fragment receives them.
     */
    private static GuideOrderDate_Info orderDate() {
        GuideOrderDate_Info o = new GuideOrderDate_Info();
        o.setRestTime(new String[0]);
        o.setBookDate("1799539200000,1799625600000");
        return o;
    }
}
