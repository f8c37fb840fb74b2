/*
 * Walks the reservation screen reached from a guide page's reserve button, using Booking helpers
 * to open pages, tap grid cells by their text and pick days. The tests check the validation toasts
 * in the order the screen raises them, which panels each service shows, the airport and car grids,
 * the running total and the date text. They then check the intent and MyOrderInfo handed on to
 * SubmitOrder. Dates are built relative to next month through day(), so expected strings follow
 * the clock. One test swaps in fixed calendar months built by month() and taps the end day before
 * the start day.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.caldadex.R;
import com.caldadex.adapter.RecycleCalendar_MyDate_Adapter;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MyCalendarInfo;
import com.caldadex.tools.infos.MyCalendarList_Info;
import com.caldadex.tools.infos.MyOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reserving guide 101 from his page: one service at a time, its panels, dates, people and the user's travel fund. */
@RunWith(RobolectricTestRunner.class)
public class NewReserveGuide_ActivityTest {

    @Test
    public void reserveAccompanyCarForThreeDaysWithPeopleAndFund() {
        GuideHome_Activity guide = Booking.guidePage("13900001801");
        guide.findViewById(R.id.tv_guidehome_reserve).performClick();
        NewReserveGuide_Activity reserve = Booking.next(guide, NewReserveGuide_Activity.class);
        // Booking.texts ends each cell's text with a bar, so the four services read as four
        // bar-terminated names.
        assertEquals("接送机包车|接送机徒步|陪玩包车|陪玩徒步|", Booking.texts((GridView) reserve.findViewById(R.id.grid_newReserve_service)));
        // With nothing chosen, confirm only raises a toast; toastAfter also asserts that exactly
        // one new toast appeared.
        assertEquals("请至少选择一项服务", toastAfter(reserve, R.id.tv_newReserve_sure));

        Booking.tap(reserve, R.id.grid_newReserve_service, "接送机包车");
        assertEquals(View.VISIBLE, reserve.findViewById(R.id.lin_newReserve_plane).getVisibility());
        assertEquals("东京机场|", Booking.texts((GridView) reserve.findViewById(R.id.grid_newReserve_airport)));
        assertEquals("5座 丰田埃尔法|", Booking.texts((GridView) reserve.findViewById(R.id.grid_newReserve_planeCars)));
        // Choosing the airport service alone already prices it at 300, before any date is picked.
        assertEquals("￥300.0", Booking.text(reserve, R.id.tv_newReserve_allFee));
        // The service is chosen now, so the next rule in line fires: neither pickup nor drop-off
        // has been picked.
        assertEquals("请选择接机 或 送机", toastAfter(reserve, R.id.tv_newReserve_sure));

        // Tapping a second service replaces the first: the plane panel hides and this service's
        // car grid fills.
        Booking.tap(reserve, R.id.grid_newReserve_service, "陪玩包车");
        assertEquals(View.GONE, reserve.findViewById(R.id.lin_newReserve_plane).getVisibility());
        assertEquals("5座 丰田埃尔法|", Booking.texts((GridView) reserve.findViewById(R.id.grid_newReserve_cars)));
        assertEquals("请选择服务日期", toastAfter(reserve, R.id.tv_newReserve_sure));
        // Picks days 2 to 4 of next month, which is three days.
        Booking.pickDays(reserve, 2, 4);
        assertEquals(day(2) + " - " + day(4), Booking.text(reserve, R.id.tv_newReserve_date));
        assertEquals("修改服务日期", Booking.text(reserve, R.id.tv_newReserve_setData));
        // 2400 for three days is 800 a day; the same rate gives 28800 for the 36-day range in the
        // backward-range test.
        assertEquals("￥2400.0", Booking.text(reserve, R.id.tv_newReserve_allFee));
        // One tap on each plus button gives 2 adults and 1 child, so the counters start at 1 and
        // 0.
        reserve.findViewById(R.id.iv_newReserve_add1).performClick();
        reserve.findViewById(R.id.iv_newReserve_add2).performClick();
        assertEquals("2", Booking.text(reserve, R.id.tv_newReserve_man));
        assertEquals("1", Booking.text(reserve, R.id.tv_newReserve_child));

        reserve.findViewById(R.id.tv_newReserve_sure).performClick();
        // Confirm waits for a backend answer before starting the next screen, so the test polls
        // for the started intent.
        Backend.idleUntil(() -> shadowOf(reserve).peekNextStartedActivity() != null);
        Intent submit = shadowOf(reserve).getNextStartedActivity();
        assertEquals(SubmitOrder.class.getName(), submit.getComponent().getClassName());
        // fundAmount arrives as a float. The default of 0 makes a missing extra fail against 50.
        assertEquals(50f, submit.getFloatExtra("fundAmount", 0), 0);
        assertEquals(day(2), submit.getStringExtra("startDate"));
        MyOrderInfo order = submit.getParcelableExtra("info");
        assertEquals(2, order.getAdultNum());
        assertEquals(1, order.getChildrenNum());
        // playDays counts both ends: days 2 through 4 inclusive give 3.
        assertEquals(3, order.getPlayDays());
        assertEquals("2400.0", order.getTotalFee());
        // The first services entry carries the chosen service's item id.
        assertEquals(1013, order.getServicesInfos().get(0).getItemId());
    }

    @Test
    public void airportsWhoseNamesContainEachOtherAreBothOffered() {
        NewReserveGuide_Activity reserve = reserveScreen("13900001825", 104);
        Booking.tap(reserve, R.id.grid_newReserve_service, "接送机包车");
        // Both airports are listed in this order, even though one name contains the other.
        assertEquals("南巴黎机场|巴黎机场|", Booking.texts((GridView) reserve.findViewById(R.id.grid_newReserve_airport)));
    }

    @Test
    public void oneDayServiceIsReviewedAsOneDay() {
        NewReserveGuide_Activity reserve = reserveScreen("13900001826", 103);
        Booking.tap(reserve, R.id.grid_newReserve_service, "丛林飞跃 1天");
        // A single pick for a one-day service, so the review must show one day rather than a
        // range.
        Booking.pickDays(reserve, 2);
        assertEquals("1天", Booking.text(review(reserve), R.id.tv_service2_days));
    }

    @Test
    public void chosenAirportIsReviewed() {
        NewReserveGuide_Activity reserve = reserveScreen("13900001827", 104);
        Booking.tap(reserve, R.id.grid_newReserve_service, "接送机包车");
        Booking.tap(reserve, R.id.grid_newReserve_airport, "巴黎机场");
        reserve.findViewById(R.id.tv_newReserve_jieji).performClick();
        Booking.pickDays(reserve, 2);
        SubmitOrder review = review(reserve);
        assertEquals("巴黎机场", Booking.text(review, R.id.tv_orderdetail_airport));
        // The order handed to the review carries item 1041 after this airport is chosen.
        assertEquals(1041, ((MyOrderInfo) review.getIntent().getParcelableExtra("info")).getServicesInfos().get(0).getItemId());
    }

    /** Picked end first, February 3rd then the December 30th before it, the range is 36 days (2 + 31 + 3). */
    @Test
    public void rangePickedBackwardsAcrossTheNewYearCountsItsDays() {
        // Guide 101 offers the same service and rate used in the first test.
        NewReserveGuide_Activity reserve = reserveScreen("13900001828", 101);
        Booking.tap(reserve, R.id.grid_newReserve_service, "陪玩包车");
        reserve.findViewById(R.id.lin_newReserve_date).performClick();
        SelectDate_Calender calendar = Booking.next(reserve, SelectDate_Calender.class);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        // Three consecutive pages: December of this year, then January and February of the next.
        // Positions 0 to 2 therefore span the new year whatever today's date is.
        List<MyCalendarList_Info> months = new ArrayList<>(Arrays.asList(month(y, 12), month(y + 1, 1), month(y + 1, 2)));
        RecyclerView pages = (RecyclerView) calendar.findViewById(R.id.recycler_mycalendar);
        // Replacing the adapter pins page positions 0 to 2 to these fixed months instead of months
        // that depend on today.
        pages.setAdapter(new RecycleCalendar_MyDate_Adapter(calendar, months, "order_travel_date"));
        // The end day goes first (day 3 on page 2), then day 30 on page 0, so the screen must
        // order the pair itself.
        tapDay(calendar, 2, 3);
        tapDay(calendar, 0, 30);
        assertEquals(y + ".12.30 - " + (y + 1) + ".02.03", Booking.text(reserve, R.id.tv_newReserve_date));
        // 36 days at 800 a day gives 28800.
        assertEquals("￥28800.0", Booking.text(reserve, R.id.tv_newReserve_allFee));
    }

    /** A month page as the calendar builds it for travel dates: blanks before the 1st, then every day free. */
    private static MyCalendarList_Info month(int year, int month) {
        List<MyCalendarInfo> cells = new ArrayList<>();
        // The number of blank cells before the 1st is the weekday offset that MyTools returns for
        // that month.
        int blanks = MyTools.getWeekDayFromDate(year, month);
        // Cell count is blanks plus days in the month. For example, 3 blanks and 31 days give 34
        // cells, with indices 3 to 33 holding days 1 to 31.
        for (int i = 0; i < blanks + MyTools.getMonthDays(month, year); i++) {
            MyCalendarInfo cell = new MyCalendarInfo();
            // i + 1 - blanks maps an index to its day: with 3 blanks, index 3 becomes day 1.
            cell.setDay(i < blanks ? 0 : i + 1 - blanks);
            // Only blank cells are marked as passed, so every real day stays selectable.
            cell.setPass(i < blanks);
            if (i >= blanks) {
                cell.setYear(year);
                cell.setMonth(month);
            }
            cells.add(cell);
        }
        return new MyCalendarList_Info(year, month, cells, 0, 0, 0);
    }

    /** Taps this day on this month page of the calendar. */
    private static void tapDay(SelectDate_Calender calendar, int page, int day) {
        RecyclerView pages = (RecyclerView) calendar.findViewById(R.id.recycler_mycalendar);
        // Scrolling first makes the page get laid out; findViewHolderForAdapterPosition returns
        // null for a position that has no view holder.
        pages.scrollToPosition(page);
        // Idling runs the layout pass that the scroll requested.
        shadowOf(calendar.getMainLooper()).idle();
        GridView grid = (GridView) pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.gridItem_calendarList);
        // Clicks every cell whose day matches. Blanks hold day 0, so any day from 1 up matches
        // exactly one cell in the month.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MyCalendarInfo) grid.getAdapter().getItem(i)).getDay() == day) grid.performItemClick(null, i, i);
        // Lets the click's posted work run before the next tap or check.
        shadowOf(calendar.getMainLooper()).idle();
    }

    private static NewReserveGuide_Activity reserveScreen(String mobile, int guideId) {
        // The two-argument guidePage opens the page of the given guide for this mobile string.
        GuideHome_Activity guide = Booking.guidePage(mobile, guideId);
        guide.findViewById(R.id.tv_guidehome_reserve).performClick();
        return Booking.next(guide, NewReserveGuide_Activity.class);
    }

    /** Confirms the reservation and shows the order review it opens. */
    private static SubmitOrder review(NewReserveGuide_Activity reserve) {
        reserve.findViewById(R.id.tv_newReserve_sure).performClick();
        // Confirm answers through the backend, so the wait ends only when the review screen has
        // been started.
        Backend.idleUntil(() -> shadowOf(reserve).peekNextStartedActivity() != null);
        return Booking.next(reserve, SubmitOrder.class);
    }

    /** Day d of next month as the screens write it. */
    static String day(int d) {
        Calendar c = Calendar.getInstance();
        // The day is fixed to 1 before the month is added and set to d afterwards, so the result
        // is day d of the following month whatever today's day is.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, d);
        // The pattern writes year, two-digit month and two-digit day separated by dots, matching
        // the date texts on the screens.
        return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
    }

    private static String toastAfter(NewReserveGuide_Activity a, int id) {
        // Counting toasts before and after makes the check fail on a click that shows none, which
        // reading the latest text alone would miss by returning an older toast.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }
}
