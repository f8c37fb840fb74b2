/*
 * Unit checks of MyTools helpers: month lengths under the leap-year rules, the weekday of a
 * month's first day, date parsing and formatting, login state read from the shared_caldadex
 * preferences, the MD5 hex digest and float subtraction.
 */
package com.caldadex.tools;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {

    @Test
    public void calendarRules() {
        assertEquals(29, MyTools.getMonthDays(2, 2024));
        assertEquals(28, MyTools.getMonthDays(2, 2023));
        // 1900 is divisible by 100 but not by 400, so February has 28 days; 2000 is divisible by
        // 400, so it has 29.
        assertEquals(28, MyTools.getMonthDays(2, 1900));
        assertEquals(29, MyTools.getMonthDays(2, 2000));
        assertEquals(30, MyTools.getMonthDays(11, 2024));
        assertEquals(31, MyTools.getMonthDays(12, 2024));
        // weekday of the 1st, Sunday..Saturday = 0..6
        assertEquals(0, MyTools.getWeekDayFromDate(2024, 9));
        // Month arguments here are 1-based (9 is September, 1 is January), unlike Calendar's
        // 0-based months.
        assertEquals(3, MyTools.getWeekDayFromDate(2025, 1));
    }

    @Test
    public void dateTextAndMillis() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, and the default time zone is used, so the
        // expected millis match a parse of "2024-03-01 08:30".
        c.clear();
        c.set(2024, Calendar.MARCH, 1, 8, 30);
        long ms = MyTools.dateToLong("2024-03-01 08:30", "yyyy-MM-dd HH:mm");
        assertEquals(c.getTimeInMillis(), ms);
        assertEquals("2024.03.01", MyTools.initDate("yyyy.MM.dd", ms));
        // Text that does not fit the pattern gives 0 rather than an exception.
        assertEquals(0, MyTools.dateToLong("not a date", "yyyy-MM-dd"));
    }

    @Test
    public void storedUserDecidesLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has empty preferences, so no user is logged in yet.
        assertFalse(MyTools.userIsLogin(context));
        // as the login screens store the user
        context.getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 52).putString("mobile", "13800000000").putString("token", "tk9")
                .putString("nickname", "Li").putInt("sex", 1).putBoolean("passwordBlank", false)
                .apply();
        assertTrue(MyTools.userIsLogin(context));
        assertEquals(52L, MyTools.getUserId(context));
        assertEquals("&userId=52&token=tk9", MyTools.userIdAndToken(context));
        assertEquals("?userId=52&token=tk9", MyTools.userIdAndToken2(context));
        // The login account is "ts" followed by the user id: 52 gives "ts52".
        assertEquals("ts52", MyTools.loginInfo(context).getAccount());
    }

    @Test
    public void passwordHashAndMoney() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MyTools.md5("123456"));
        // A delta of 0 demands exact float equality. The three-argument form subtracts both
        // values: 100.1 − 0.2 − 50 = 49.9.
        assertEquals(0.2f, MyTools.subFloat(0.3f, 0.1f), 0f);
        assertEquals(49.9f, MyTools.subFloat(100.1f, 0.2f, 50f), 0f);
    }
}
