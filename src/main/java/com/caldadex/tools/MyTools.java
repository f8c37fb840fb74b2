/*
 * Groups static helpers that keep no state of their own. They cover user fields read from the
 * "shared_caldadex" preferences, turned into request parameters and a LoginInfo, plus toasts,
 * window flags, keyboard and dialog helpers, and calendar arithmetic with 1-based months. The rest
 * are BigDecimal-based float subtraction, image URL suffix strings, and app and network queries.
 * The user getters fall back to 0 or an empty string, and userIsLogin treats user id 0 as logged
 * out.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/** 工具类 */
public class MyTools {

    /* ---------- 用户信息 (prefs written by the login screens) ---------- */

    private static SharedPreferences user(Context context) {
        // Every user getter reads this one private file; nothing in this class writes to it.
        return context.getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
    }

    public static long getUserId(Context context) {
        return user(context).getLong("userId", 0);
    }

    public static String getUserToken(Context context) {
        return user(context).getString("token", "");
    }

    public static String getUserName(Context context) {
        return user(context).getString("nickname", "");
    }

    public static String getUserMobile(Context context) {
        return user(context).getString("mobile", "");
    }

    public static boolean userIsLogin(Context context) {
        // Relies on getUserId's default of 0 when no id has been stored.
        return getUserId(context) != 0;
    }

    /** "&userId=..&token=.." */
    public static String userIdAndToken(Context context) {
        // When logged out this yields "&userId=0&token="; with id 42 and token abc it yields
        // "&userId=42&token=abc", for appending after an existing query.
        return "&userId=" + getUserId(context) + "&token=" + getUserToken(context);
    }

    /** "?userId=..&token=.." */
    public static String userIdAndToken2(Context context) {
        // The same pair, but opening the query string with "?".
        return "?userId=" + getUserId(context) + "&token=" + getUserToken(context);
    }

    /** 云信登录对象: the service numbers 10000/10001 are "kf"+mobile, everyone else "ts"+userId. */
    public static LoginInfo loginInfo(Context context) {
        String mobile = getUserMobile(context);
        String account = mobile.equals("10000") || mobile.equals("10001")
                ? "kf" + mobile : "ts" + getUserId(context);
        // Both account forms use the same stored token.
        return new LoginInfo(account, getUserToken(context));
    }

    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes. Each byte is masked to 0-255 and printed as two lowercase
            // hex digits, so a byte of -1 becomes "ff" and the result is always 32 characters. MD5
            // is an algorithm every Java platform must provide, so the catch is not expected to
            // run.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------- 界面 ---------- */

    public static void doToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void doToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showSnackShort(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    /** 沉浸式状态栏 */
    public static void setTheme(Activity activity) {
        // Lets the layout draw under a translucent status bar, so the content itself has to leave
        // room for the bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** 全屏 (启动页) */
    public static void setTheme2(Activity activity) {
        Window window = activity.getWindow();
        // The mask equals the flag, so only the fullscreen bit is changed.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void UMengPoint(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 before the truncating cast rounds to the nearest pixel: 10 dp at density 2.75
        // is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWith(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyBord(Activity activity) {
        // When no view has focus there is no window token to use, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideInput(activity, view);
        }
    }

    public static void setRecyclerLin(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public static void setRecyclerLin2(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Only configures the dialog and returns it unshown, so the caller still has to call show().
     */
    public static Dialog showDialog(ProgressDialog dialog, Activity activity) {
        dialog.setOwnerActivity(activity);
        dialog.setMessage("请稍候...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Accepts null and dialogs that are not showing, so it can be called unconditionally.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 签证寄件地址 */
    public static void showDialogToLookAddress(Context context, String receiver, String mobile, String address) {
        // With a null listener the confirm button just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("寄件地址")
                .setMessage("收件人：" + receiver + "\n电话：" + mobile + "\n地址：" + address)
                .setPositiveButton("确定", null)
                .show();
    }

    /* ---------- 日期 ---------- */

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1-12 */
    public static int getMonth() {
        // Calendar.MONTH runs 0-11, so 1 is added.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** 某月天数, month 1-12 */
    public static int getMonthDays(int month, int year) {
        switch (month) {
            case 2:
                // Gregorian leap rule: a multiple of 4 is a leap year unless it is a multiple of
                // 100, and a multiple of 400 is a leap year again.
                return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                // Covers the 31-day months and also any value outside 1-12.
                return 31;
        }
    }

    /** 该月1号是周几 (周日-周六 = 0-6), month 1-12 */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() resets the current time-of-day fields, so only the given year, month and day 1
        // are set.
        c.clear();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0-6.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** 毫秒 -> 日期文字 */
    public static String initDate(String pattern, long time) {
        // Uses the device's default locale and time zone, with a new formatter built on each call.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** 日期文字 -> 毫秒, 0 if it does not parse */
    public static long dateToLong(String date, String pattern) {
        try {
            // Parsed in the default time zone; text whose start does not match the pattern gives
            // 0.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 今天 yyyy.MM.dd */
    public static String yearMDay() {
        // Formatted in local time with zero padding, so the fifth of March ends in ".03.05".
        return initDate("yyyy.MM.dd", System.currentTimeMillis());
    }

    /* ---------- 金额 ---------- */

    public static float subFloat(float a, float b) {
        // Float.toString gives the short decimal form, for example 10.2f becomes "10.2", so the
        // subtraction is done in exact decimal before converting back to float.
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b))).floatValue();
    }

    public static float subFloat(float a, float b, float c) {
        // Works like the two-argument form, subtracting b and then c.
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b)))
                .subtract(new BigDecimal(Float.toString(c))).floatValue();
    }

    /* ---------- 七牛图片尺寸 ---------- */

    public static String qiniuWH(int width, int height) {
        // The leading "?" makes this the whole query string of the image URL it is appended to;
        // qiniuWH(150, 150) gives "?imageView2/1/w/150/h/150".
        return "?imageView2/1/w/" + width + "/h/" + height;
    }

    public static String qiniu1_HW(int width, int height) {
        // Gives exactly the same output as qiniuWH.
        return qiniuWH(width, height);
    }

    public static String qiniu1_150() {
        return qiniuWH(150, 150);
    }

    public static String qiniu1_300() {
        return qiniuWH(300, 300);
    }

    public static String qiniu0_w_500() {
        return "?imageView2/0/w/500";
    }

    public static String qiniu0_w_600() {
        return "?imageView2/0/w/600";
    }

    public static String qiniu2_w_400() {
        return "?imageView2/2/w/400";
    }

    public static String qiniu3_w_500() {
        return "?imageView2/3/w/500";
    }

    /* ---------- 应用与网络 ---------- */

    public static String getVersionName(Context context) {
        try {
            // Returns an empty string when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** "no", "gprs" (mobile data) or "wifi" */
    public static String getNetype(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not connected all give "no".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "no";
        }
        // Any connected type other than mobile, such as Ethernet, is also reported as "wifi".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "gprs" : "wifi";
    }

    public static String getWifiAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, so with
            // several active interfaces that order decides which address is returned; the result
            // is "" if none is found or the lookup fails.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
