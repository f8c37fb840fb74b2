/*
 * Process-wide holder created once when the app starts: onCreate stores the static instance,
 * builds one shared OkHttpClient and sets up the NIM SDK and its UI kit. Other code reaches the
 * shared HTTP client, a lazily opened SQLite database and a lazily registered WeChat API through
 * getInstance(). The IM setup wires user and contact lookups to the SDK's caches and applies the
 * saved ring setting to status-bar notifications. It also adds each incoming batch to a shared
 * unread counter, the launcher badge and a broadcast.
 */
package com.caldadex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.uikit.CustomAttachParser;
import com.caldadex.uikit.DemoCache;
import com.caldadex.uikit.SessionHelper;
import com.caldadex.uikit.UserPreferences;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    // The app id WXEntryActivity answers the WeChat login with.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Set in onCreate; getInstance() returns null before the Application has been created.
     */
    private static MyApplication instance;
    private OkHttpClient client;
    private SQLiteDatabase sqlite;
    private IWXAPI wxapi;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // One client for the whole process, handed out by getClient().
        client = new OkHttpClient();
        initIM();
    }

    /** IM once per start: the saved user signs in again (as the SDK does at init), then the UI kit. */
    private void initIM() {
        DemoCache.setContext(this);
        if (MyTools.userIsLogin(this)) {
            LoginInfo info = MyTools.loginInfo(this);
            // DemoCache holds the account from here on, whether or not the login call later
            // succeeds.
            DemoCache.setAccount(info.getAccount());
            NIMClient.getService(AuthService.class).login(info);
        }
        // The two providers are field initializers, so they already exist by the time onCreate
        // runs and can be handed to the UI kit here.
        NimUIKit.init(this, infoProvider, contactProvider);
        SessionHelper.init();
        // Messages with custom attachments are decoded through CustomAttachParser.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        // A stored config is reused; when none is stored, a default one is created.
        if (config == null) {
            config = new StatusBarNotificationConfig();
        }
        // The ring flag always comes from the "setting_ring" preference, default true, overwriting
        // what the stored config held; the config is then saved back and pushed to the SDK.
        config.ring = getSharedPreferences("shared_caldadex", MODE_PRIVATE).getBoolean("setting_ring", true);
        UserPreferences.setStatusConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config);
        // true registers the observer.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
    }

    /** An incoming message raises the unread count that MainActivity's tab badge shows. */
    private final Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Only the first message's type is checked: if it is a tip, the whole batch is
            // skipped; otherwise every message in the batch is counted.
            if (messages.get(0).getMsgType().name().equals("tip")) {
                return;
            }
            SharedPreferences shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
            // Example: a stored count of 3 and a batch of 2 gives 5, which is written back, put on
            // the launcher icon by ShortcutBadger and announced with the SEND_RECEIVEMSG_ACTION
            // broadcast.
            int unread = shared.getInt(MyConstant.UNREAD_MSGNUM, 0) + messages.size();
            shared.edit().putInt(MyConstant.UNREAD_MSGNUM, unread).apply();
            ShortcutBadger.applyCount(MyApplication.this, unread);
            sendBroadcast(new Intent(MyConstant.SEND_RECEIVEMSG_ACTION));
        }
    };

    /**
     * Names come from NimUserInfoCache; team icons and notifier avatars return null, and the
     * notifier's display name is the cached alias.
     */
    private final UserInfoProvider infoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NimUserInfoCache.getInstance().getUserInfo(account);
        }

        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            return null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            return NimUserInfoCache.getInstance().getAlias(account);
        }
    };

    /**
     * Friend data for the UI kit: a new ArrayList built from the cached friends, the count from
     * FriendDataCache and display names from NimUserInfoCache.
     */
    private final ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
            return new ArrayList<UserInfoProvider.UserInfo>(NimUserInfoCache.getInstance().getAllUsersOfMyFriend());
        }

        @Override
        public int getMyFriendsCount() {
            return FriendDataCache.getInstance().getMyFriendCounts();
        }

        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }
    };

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * synchronized so two threads asking at once open only one database. The first call creates
     * the tables through DBHelper.onCreate if the file is new; later calls return the same handle.
     */
    public synchronized SQLiteDatabase getSqlite() {
        if (sqlite == null) {
            sqlite = new DBHelper(this).getWritableDatabase();
        }
        return sqlite;
    }

    /**
     * Created and registered with WX_APP_ID on first use only; later calls return the same
     * instance.
     */
    public synchronized IWXAPI getWXAPI() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
            wxapi.registerApp(WX_APP_ID);
        }
        return wxapi;
    }

    /** Creates every history table that DBTools and the search screens use. */
    private static class DBHelper extends SQLiteOpenHelper {
        /**
         * Database file "caldadex_user" at version 1; onCreate runs only when that file does not
         * exist yet.
         */
        DBHelper(Context context) {
            super(context, "caldadex_user", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS keeps each statement harmless when its table is already present.
            db.execSQL("create TABLE IF NOT EXISTS history_search"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,search_words TEXT,city_code TEXT)");
            db.execSQL("create TABLE IF NOT EXISTS history_flightinfo_query"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,flight_code TEXT,flight_date TEXT)");
            db.execSQL("create TABLE IF NOT EXISTS history_arriveplace_search"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,search_place TEXT,type INTEGER)");
            db.execSQL("create TABLE IF NOT EXISTS history_airport_search"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,city_airportname TEXT,airport_name TEXT,"
                    + "city_code TEXT,lat TEXT,lng TEXT,tag TEXT,three_code TEXT,citylat TEXT,"
                    + "citylng TEXT,city_name TEXT)");
            db.execSQL("create TABLE IF NOT EXISTS table_flightinfo_landingplace"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,cityname TEXT,firstletter TEXT,"
                    + "three_code TEXT,cityname2 TEXT,firstletter2 TEXT,three_code2 TEXT,fly_date TEXT)");
            db.execSQL("create TABLE IF NOT EXISTS table_history_threecodecity"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,cityName TEXT,firstLetter TEXT,threeCode TEXT)");
        }

        /**
         * Empty: a higher version number in the constructor leaves existing tables as they are,
         * and tables added to onCreate are only created on fresh installs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
