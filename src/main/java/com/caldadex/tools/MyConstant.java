/*
 * Collects the app's shared constants in one class: action and key strings, integer status,
 * request and result codes, table and preference names, share-menu labels with icons, a permission
 * list and tag labels. Most members are final, but several String fields and two lists are plain
 * statics, so any code in the process can reassign or change them. The two lists and isHave are
 * the only state and logic here. Every integer code below has a different value, so they can serve
 * as distinct switch cases.
 */
package com.caldadex.tools;

import android.Manifest;

import com.caldadex.R;

import java.util.ArrayList;
import java.util.List;

/** 存放常量 **/
public class MyConstant {
    /**
     * These strings are matched by exact value wherever they are sent and received, so changing
     * one value breaks the pairing unless every user changes with it.
     */
    public static final String RECEIVE_CLOSE_WIFI_H5 = "receive_close_wifi_h5";
    public static final String RECEIVE_WECHAT_OK = "receive_wechat_ok";
    public static final String RECEIVE_WECHAT_FALSE = "receive_wechat_false";
    public static final String RECEIVE_WECHAT_CANCEL = "receive_wechat_cancel";
    public static final String RECEIVE_CLOSE_ORDERPAGE = "receive_close_orderpage";
    public static final String RECEIVE_REFLESH_ORDERDETAIL = "receive_reflesh_orderdetail";
    public static final String RECEIVE_REFLESH_ORDERLIST = "receive_reflesh_orderlist";
    public static final String RECEIVE_VISA_ADDRESS = "receive_visa_address";
    public static final String RECEIVE_NEW_MSG = "receive_new_msg";
    public static final String COMMENT_TOTAL_ACTION = "comment_total";
    public static final String ACTION_SELECT_FLIGHT = "action_select_flight";
    public static final String ACTION_PLAY_VIDEO = "action_play_video";
    public static final String ACTION_PAUSE_VIDEO = "action_pause_video";
    public static final String ACTION_STOP_VIDEO = "action_stop_playvideo";
    public static final String ACTION_FINISH_ACTIVITY = "action_finish_activity";
    public static final String ACTION_SHARE_ACTIVE = "action_share_active";
    public static final String ACTION_TAB_CHANGED_SERVICE = "action_tab_changed_service";
    public static final String ACTION_FINISH_VERIFYLOGIN = "action_finish_verifylogin";
    public static final String ACTION_ACTIVE_BACK = "action_active_back";
    public static final String SHARED_KEY_LOOKACTIVE = "lookactive_time";
    public static final String ORDER_TRAVEL_DATE = "order_travel_date";
    public static final String USER_TRAVEL_DATE = "user_travel_date";
    public static final String USER_TRAVEL_DATE_LOACL = "user_travel_date_loacl";
    public static final String USER_SELECT_DATE_CALENDAR = "user_select_date_calendar";
    public static final String GOTO_AWARD_PAGE = "goto_award_page";

    /**
     * A pair of text fragments used together: the first ends with an opening bracket and the
     * second begins with the matching closing bracket.
     */
    public static final String IGNORE_MSG = "当地人[";
    public static final String IGNORE_MSG2 = "]未能及时答复";
    /**
     * Int codes with no relation between their values. SdkDemo_Activity sends the literal 147,
     * which equals NET_FALSE. A new code should differ from every code listed here.
     */
    public static final int NET_OK = 49;
    public static final int NET_OK2 = 216;
    public static final int NET_OK3 = 324;
    public static final int NET_OK4 = 432;//预约保险
    public static final int CODE_OK = 196;
    public static final int CODE_OK2 = 245;
    public static final int UPLOAD_PIC_OK = 299;
    public static final int UPLOAD_PIC_FALSE = 322;
    public static final int NET_FALSE = 147;
    public static final int NET_FALSE2 = 2220;
    public static final int NET_FALSE3 = 2960;
    public static final int NET_NULL = 98;
    public static final int TOKEN_OK = 138;
    public static final int TOKEN_FALSE = 161;
    public static final int RESULT_CALANDER = 96;//日历返回码
    // 请求码
    public final static int REQUEST_CODE_ONE = 101;//登录页面后的请求码
    public final static int REQUEST_CODE_TWO = 102;//游技车查询保险返回
    public final static int REQUEST_CODE_THREE = 103;//预约保险
    //返回码
    public static final int RESULT_GUIDE_LIST = 540;// 金牌导游改变返回的code
    public static final int RESULT_RESERVE_TRAVELDATE = 560;//改变出游日期返回code
    public static final int RESULT_RESERVE_INSURANCE = 580;//预约保险返回code
    public static final int USERINFO_ICON = 572;//个人信息页面修改头像后返回码

    /**
     * Not final: this field and the other plain static Strings down to SEND_LOGINOKMSG_ACTION can
     * be reassigned at run time, and readers then see the new value.
     */
    public static String db_name = "caldadex_user";
    public static String kefu_1 = "kf10000";
    public static String kefu_2 = "kf10001";
    public static String UNREAD_MSGNUM = "unRead_msgNum";//未读消息数量
    public static String SEND_RECEIVEMSG_ACTION = "send_receivemsg_action";//广播，接收当前消息
    public static String SEND_HIDEMSG_ACTION = "send_hidemsg_action";//广播
    public static String SEND_LOGINOKMSG_ACTION = "send_loginokmsg_action";//广播:登陆成功

    // 分享
    public static final String[] shareTypes = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间",
            "新浪微博", "短信邀请", "复制链接"};
    /**
     * Parallel to shareTypes: index i in one array belongs to index i in the other, and both hold
     * seven entries. For example, index 5 pairs the SMS invite label with
     * R.drawable.icon_share_msg. Add or reorder entries in both arrays together.
     */
    public static final int[] shareIcons = {R.drawable.icon_wx,
            R.drawable.icon_wx_circle, R.drawable.icon_qq,
            R.drawable.icon_qzone, R.drawable.icon_sina, R.drawable.icon_share_msg, R.drawable.icon_share_link};

    // 历史数据表 区分不同的页面不同的表
    public static final String table_history_arriveplace_search = "history_arriveplace_search";// 所有页面的目的地搜索历史
    /**
     * Each value is used as a table name exactly as written.
     */
    public static final String table_history_search = "history_search";// 机票页面的行程搜索历史
    public static final String table_history_airport_search = "history_airport_search";// 所有页面的出发地搜索历史，包括机票和接送机
    public static final String table_history_flightinfo_query = "history_flightinfo_query";// 航班动态的行程查询历史
    public static final String table_history_flightinfo_landingplace = "table_flightinfo_landingplace";// 航班动态的目的地查询历史
    public static final String table_history_threecodecity = "table_history_threecodecity";// 城市三字代码缓存

    /**
     * SdkDemo_Activity passes this id to WXAPIFactory.createWXAPI. WX_TYPE below is not final and
     * starts as "login".
     */
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";// 微信APPid
    public static String WX_TYPE = "login";
    // 客服电话
    public final static String kefu_phone_in = "4000000000";
    public final static String kefu_phone_out = "+86 10000000000";

     /**
      * Process-wide mutable lists backed by plain ArrayLists. They have no locking, so callers on
      * different threads must coordinate access themselves. They live as long as the process.
      */
     public static List<String> send_accounts = new ArrayList<String>();//多端登陆时发过消息的账号
     public static List<Integer> down_times = new ArrayList<Integer>();//多端登陆时发过消息的账号(用于计时)

    /**
     * Linear scan using equals. It returns true for a null key only if null was added to
     * send_accounts. It does not look at down_times.
     */
    public static boolean isHave(String key){
        return send_accounts.contains(key);
    }

    // 类型
    public static final int TYPE_ARRIVEPLACE = 1;// 目的地
    public static final int TYPE_SENDPLACE = 2;// 出发地

    /**
     * shared_name names the preference store, and shared_start_count is a key inside it.
     */
    public final static String shared_name = "shared_caldadex";// 缓存的名字
    public final static String shared_start_count = "caldadex_start_count";// 缓存数据的第一次启动字段
    /**
     * Lists storage read, storage write and camera, in that order. Code that reads permission
     * results by index depends on this order.
     */
    public static final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    //预定项目的标签
    public static final String[] customTags = {"亲子", "蜜月", "孝心", "滑雪", "旅拍", "高尔夫", "户外运动", "自驾"};
}
