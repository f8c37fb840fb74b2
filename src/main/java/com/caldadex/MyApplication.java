package com.caldadex;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    // The app id WXEntryActivity answers the WeChat login with.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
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
        client = new OkHttpClient();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public synchronized SQLiteDatabase getSqlite() {
        if (sqlite == null) {
            sqlite = new DBHelper(this).getWritableDatabase();
        }
        return sqlite;
    }

    public synchronized IWXAPI getWXAPI() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
            wxapi.registerApp(WX_APP_ID);
        }
        return wxapi;
    }

    /** Creates every history table that DBTools and the search screens use. */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "caldadex_user", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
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

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
