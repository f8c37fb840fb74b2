/*
 * Walks Transfer_Activity and its picker screens end to end under Robolectric against the
 * in-process Backend. Each picker is built from the request the caller recorded, used like a user
 * would, and its result handed back by back. back replays the picker's result code and intent into
 * the caller and drains the main looper. The first test books a pick-up and checks the stored
 * order and the user's remaining fund. The others cover recreating the screen, a flight search
 * with no hits, and a drop-off time refused after an earlier one was accepted. Backend.idleUntil
 * waits out each asynchronous load instead of fixed sleeps.
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.PaySecess_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.PickupOrderInfo;
import com.caldadex.views.wheeldatetimepicker.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.caldadex.fragment.orders.MycustomOrder_ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's airport-transfer shortcut: book a pick-up (flight, place, car, people), paid by the travel fund. */
@RunWith(RobolectricTestRunner.class)
public class Transfer_ActivityTest {

    @Test
    public void pickUpIsQuotedBookedAndStored() throws Exception {
        Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1020).putString("token", "demo-token-1020").commit();
        Transfer_Activity transfer = Robolectric.buildActivity(Transfer_Activity.class, new Intent()).setup().get();
        // The car, fee and people panel starts hidden, before any quote exists.
        assertEquals(View.GONE, transfer.findViewById(R.id.lin_pick_otherInfo).getVisibility());

        // flight by number and date
        transfer.findViewById(R.id.lin_pick_flightInfo).performClick();
        // Pops the recorded request, so each later read returns the next picker's request.
        ShadowActivity.IntentForResult toFlight = shadowOf(transfer).getNextStartedActivityForResult();
        FlightInfo_Activity flightInfo = Robolectric.buildActivity(FlightInfo_Activity.class, toFlight.intent).setup().get();
        ((EditText) flightInfo.findViewById(R.id.et_flightInfo_code)).setText("nh920");
        // Opens the date dialog and accepts whatever date it starts on.
        flightInfo.findViewById(R.id.lin_flightInfo_oneDate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        flightInfo.findViewById(R.id.tv_flightInfo_oneQuery).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(flightInfo).getNextStartedActivityForResult();
        SelectFlight_Activity select = Robolectric.buildActivity(SelectFlight_Activity.class, toSelect.intent).setup().get();
        // Waits for the flight list to load; it shows 全日空 NH920 although nh920 was typed in lower
        // case.
        Backend.idleUntil(() -> text(select, R.id.tv_selectflight_namecode).equals("全日空 NH920"));
        select.findViewById(R.id.lin_selectflight).performClick();
        // Select's result goes to flightInfo first, which then finishes, so its own result can be
        // passed on to transfer.
        back(flightInfo, toSelect, select);
        assertTrue(flightInfo.isFinishing());
        back(transfer, toFlight, flightInfo);
        assertEquals("成田国际机场", text(transfer, R.id.tv_pick_flightInfo));
        // Only the prefix is compared, because the local time that follows depends on the date
        // picked above.
        assertTrue(text(transfer, R.id.tv_pick_flightInfo2).startsWith("NH920 全日空\n当地时间 "));

        // destination near the flight's city, then the quote
        transfer.findViewById(R.id.lin_pick_arrivePlace).performClick();
        ShadowActivity.IntentForResult toPlace = shadowOf(transfer).getNextStartedActivityForResult();
        SelectArrivePlace_Activity place = Robolectric.buildActivity(SelectArrivePlace_Activity.class, toPlace.intent).setup().get();
        ((EditText) place.findViewById(R.id.et_arriveplace)).setText("东京站");
        // Advances the clock 900 ms after typing before polling the list, letting any timed search
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        ListView places = place.findViewById(R.id.list_arriveplace);
        // Waits for exactly one result; any other count means the search matched more or fewer
        // places.
        Backend.idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        // getView builds a fresh row from the adapter and clicks it directly, so the list never
        // needs to lay out.
        places.getAdapter().getView(0, null, places).performClick();
        back(transfer, toPlace, place);
        assertEquals("东京站", text(transfer, R.id.tv_pick_arrivePlace));
        // With a flight already chosen, setting the destination brings up the quote
        // asynchronously, so wait for its panel.
        Backend.idleUntil(() -> transfer.findViewById(R.id.lin_pick_otherInfo).getVisibility() == View.VISIBLE);
        // The quote starts on the 5-seat car at ￥523.0 for one adult.
        assertEquals("5座 ￥523.0", text(transfer, R.id.tv_pick_carType) + " " + text(transfer, R.id.tv_pick_totalFee));

        // a bigger car and one more adult
        transfer.findViewById(R.id.lin_pick_carType).performClick();
        ShadowActivity.IntentForResult toSits = shadowOf(transfer).getNextStartedActivityForResult();
        SelectSits_Activity sits = Robolectric.buildActivity(SelectSits_Activity.class, toSits.intent).setup().get();
        ListView cars = sits.findViewById(R.id.list_selectsits);
        // Position 1 is the second seat option, the 7-seater per the assertion below.
        cars.getAdapter().getView(1, null, cars).performClick();
        back(transfer, toSits, sits);
        // Adds one adult: the count goes from 1 to 2 while the fee stays at the 7-seat price of
        // ￥648.0, so the price does not grow per person.
        transfer.findViewById(R.id.iv_pick_add1).performClick();
        assertEquals("7座 ￥648.0 2", text(transfer, R.id.tv_pick_carType) + " " + text(transfer, R.id.tv_pick_totalFee)
                + " " + text(transfer, R.id.tv_pick_num1));

        // confirm: the fund lookup opens the order review, whose submit stores the order
        shadowOf(transfer).clearNextStartedActivities(); // the pickers above
        // Confirm first looks up the travel fund; the order review opens only after that request
        // returns, hence the wait below.
        transfer.findViewById(R.id.tv_pick_sure).performClick();
        Backend.idleUntil(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        // The review screen is built from the intent transfer actually started, so it gets the
        // order data the booking screen put in it.
        SubmitPickupOrder submit = Robolectric.buildActivity(SubmitPickupOrder.class, shadowOf(transfer).getNextStartedActivity()).setup().get();
        // Nothing is left to pay: the whole ￥648.0 is covered by the fund, which the stored order
        // and user checks below confirm.
        assertEquals("待支付 ￥0.0", text(submit, R.id.tv_submitorder_price3));
        submit.findViewById(R.id.tv_submitorder_submit).performClick();
        Backend.idleUntil(submit::isFinishing);
        Intent done = shadowOf(submit).getNextStartedActivity();
        assertEquals(PaySecess_Activity.class.getName(), done.getComponent().getClassName());
        assertEquals(7, done.getIntExtra("guideId", 0));

        JSONObject order = null, user = null;
        JSONArray orders = new JSONArray(Backend.stored("orders")), users = new JSONArray(Backend.stored("users"));
        // Finds the new order by user 1020, orderType 6 and the 东京站 destination; optString gives
        // an empty string for orders without one, and the last match wins.
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getInt("userId") == 1020 && orders.getJSONObject(i).getInt("orderType") == 6
                    && "东京站".equals(orders.getJSONObject(i).optString("destination"))) order = orders.getJSONObject(i);
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getInt("userId") == 1020) user = users.getJSONObject(i);
        // One joined string checks flight, departure airport, seat count, adults, fund paid and
        // status together.
        assertEquals("NH920 成田国际机场 7 2 648.0 1", order.getString("flightNo") + " " + order.getString("departure") + " "
                + order.getInt("itemSit") + " " + order.getInt("adultNum") + " " + order.getDouble("fundAmount") + " " + order.getInt("orderStatus"));
        // A fund of 1000 minus the 648 charged leaves 352, compared within 0.001 because the value
        // is a double.
        assertEquals(1000 - 648, user.getDouble("fundAmount"), 0.001);
    }

    @Test
    public void dropOffTabOpensAfterTheScreenIsRecreated() {
        // No Backend or login is set up here, since only the tab switch after recreation is under
        // test.
        ActivityController<Transfer_Activity> c = Robolectric.buildActivity(Transfer_Activity.class, new Intent()).setup();
        c.recreate(); // e.g. the phone is turned
        // c.get() after recreate returns the new activity instance, so the click reaches the
        // rebuilt screen.
        c.get().findViewById(R.id.tv_transfer_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isShown needs the view and every parent to be visible, so this fails if the send tab
        // stayed hidden.
        assertTrue(c.get().findViewById(R.id.lin_send_airport).isShown());
    }

    @Test
    public void flightPanelTappedWhenNoFlightWasFoundLeavesTheBookingUnchanged() {
        Backend.start();
        Transfer_Activity transfer = Robolectric.buildActivity(Transfer_Activity.class, new Intent()).setup().get();
        transfer.findViewById(R.id.lin_pick_flightInfo).performClick();
        ShadowActivity.IntentForResult toFlight = shadowOf(transfer).getNextStartedActivityForResult();
        FlightInfo_Activity flightInfo = Robolectric.buildActivity(FlightInfo_Activity.class, toFlight.intent).setup().get();
        ((EditText) flightInfo.findViewById(R.id.et_flightInfo_code)).setText("zz999");
        flightInfo.findViewById(R.id.lin_flightInfo_oneDate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        flightInfo.findViewById(R.id.tv_flightInfo_oneQuery).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(flightInfo).getNextStartedActivityForResult();
        SelectFlight_Activity select = Robolectric.buildActivity(SelectFlight_Activity.class, toSelect.intent).setup().get();
        // zz999 finds no flight, so the wait is for the empty-state placeholder instead of a
        // result row.
        Backend.idleUntil(() -> select.findViewById(R.id.lin_load_placeholder).getVisibility() == View.VISIBLE);
        // Tapping where a flight row would sit must not pick anything.
        select.findViewById(R.id.lin_selectflight).performClick();
        back(flightInfo, toSelect, select);
        back(transfer, toFlight, flightInfo);
        // select stays open because nothing was picked, and after both hand-backs transfer's
        // flight field is still empty.
        assertFalse(select.isFinishing());
        assertEquals("", text(transfer, R.id.tv_pick_flightInfo));
    }

    @Test
    public void dropOffKeepsTheAcceptedTimeWhenAnEarlierOneIsRejected() {
        Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1020).putString("token", "demo-token-1020").commit();
        Transfer_Activity transfer = Robolectric.buildActivity(Transfer_Activity.class, new Intent()).setup().get();
        transfer.findViewById(R.id.tv_transfer_send).performClick();
        // The send tab is a fragment tagged "send"; its views are found through that fragment's
        // view.
        View send = transfer.getSupportFragmentManager().findFragmentByTag("send").getView();
        send.findViewById(R.id.lin_send_airport).performClick();
        ShadowActivity.IntentForResult toAirport = shadowOf(transfer).getNextStartedActivityForResult();
        SelectAirport_Activity airports = Robolectric.buildActivity(SelectAirport_Activity.class, toAirport.intent).setup().get();
        ListView list = airports.findViewById(R.id.list_airport);
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Fires the item listener for position 0 directly, without needing a laid-out row.
        list.performItemClick(null, 0, 0); // 东京 成田国际机场
        back(transfer, toAirport, airports);
        // The start place is picked through the same search flow, with transfer receiving the
        // result.
        searchPlace(transfer, send.findViewById(R.id.lin_send_startPlace), "东京站");
        send.findViewById(R.id.lin_send_goTime).performClick(); // the same day next year: accepted
        Dialog later = ShadowDialog.getLatestDialog();
        ((WheelView) later.findViewById(R.id.year_wv)).setCurrentItem(1);
        later.findViewById(R.id.sure_btn).performClick();
        // Kept as the shown text so it can be turned into epoch time for the final check.
        String accepted = ((TextView) send.findViewById(R.id.tv_send_goTime)).getText().toString();
        // Waits for the quote the accepted time brings up before trying the refused one.
        Backend.idleUntil(() -> send.findViewById(R.id.lin_pick_otherInfo).getVisibility() == View.VISIBLE);
        send.findViewById(R.id.lin_send_goTime).performClick(); // now: rejected
        // Accepting the dialog's starting time, the present, must bring the two-hour toast and
        // leave the accepted time in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals("出发时间须在当前时间两小时之后！", ShadowToast.getTextOfLatestToast());

        shadowOf(transfer).clearNextStartedActivities();
        // Confirm must now send the order with the earlier accepted time.
        send.findViewById(R.id.tv_pick_sure).performClick();
        Backend.idleUntil(() -> shadowOf(transfer).peekNextStartedActivity() != null);
        // The started intent carries the order as the serializable "data" extra; the wildcard cast
        // avoids naming its type parameter.
        PickupOrderInfo<?> order = (PickupOrderInfo<?>) shadowOf(transfer).getNextStartedActivity().getSerializableExtra("data");
        // Parses the accepted text with the pattern it is displayed in, down to the minute, so the
        // order's start time must equal it exactly.
        assertEquals(MyTools.dateToLong(accepted, "yyyy年MM月dd日 HH:mm"), order.getStartTime());
    }

    /** Taps the place row, searches the place by name in the picker and picks the one place found. */
    private static void searchPlace(Activity caller, View row, String name) {
        row.performClick();
        ShadowActivity.IntentForResult toPlace = shadowOf(caller).getNextStartedActivityForResult();
        SelectArrivePlace_Activity place = Robolectric.buildActivity(SelectArrivePlace_Activity.class, toPlace.intent).setup().get();
        ((EditText) place.findViewById(R.id.et_arriveplace)).setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        ListView places = place.findViewById(R.id.list_arriveplace);
        // Exactly one hit is required, so the name must pick out a single place.
        Backend.idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        places.getAdapter().getView(0, null, places).performClick();
        back(caller, toPlace, place);
    }

    /** Hands a finished picker's result back to the screen that started it. */
    private static void back(Activity caller, ShadowActivity.IntentForResult request, Activity picker) {
        // receiveResult finds the caller's request code for that intent and calls its
        // onActivityResult with the picker's code and data.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Drains the main looper so UI updates posted from onActivityResult apply before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
