/*
 * Holds shared constants, request URLs built from one base address, a list of received receipt ids
 * and a single reused Toast for short messages.
 */
package com.netease.nim.uikit.caldadex;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class KitTools {
    public static final String SHOW_GREETING_ACTION = "show_greeting_action";
    public static final String TIP_WX_WARNING = "请不要使用旅伴通以外的聊天工具，谨防被骗，旅伴通只视本平台聊天凭证为有效证据。";
    public static final String ACTION_SEND_TIP = "action_send_tip";//提示相关

    private static String host =  "https://api.travelcompanion.example/services/";
    /**
     * These URLs are concatenated during class initialization in textual order, so host must stay
     * declared above them.
     */
    static String local_date =  host + "guide/getGuideLocalTime.do";
    static String get_greeting_url = host + "im/sendGuideReceptionIm.do";
    private static Toast toast;

    /**
     * Shared mutable list; isHave reports whether an id is already present using equals.
     */
    public static List<String> receive_messageReceipts = new ArrayList<>();

    public static boolean isHave(String uuid) {
        return receive_messageReceipts.contains(uuid);
    }
    public static void showToastShort(Context context, String text) {
        // The first call creates the Toast with that call's context; later calls only replace its
        // text, so the first context is kept.
        if (toast == null)
            toast = Toast.makeText(context,
                    text, Toast.LENGTH_SHORT);
        else
            toast.setText(text);
        toast.show();
    }
}
