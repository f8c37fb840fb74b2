/*
 * Static helpers that save and read the app's recent-search history in several SQLite tables,
 * using a database the caller opens and closes. Most insert methods first delete any row with the
 * same key, so repeating a search moves it to the newest _id instead of duplicating it. Each query
 * orders rows by _id descending with a small limit, so the newest entries come first. Most queries
 * turn an exception during reading into a null result, so callers must handle both null and an
 * empty list.
 */
package com.caldadex.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.caldadex.tools.infos.ArrivePlaceInfo;
import com.caldadex.tools.infos.LandingCityInfo;
import com.caldadex.tools.infos.SearchCityInfo;
import com.caldadex.tools.infos.SelectAirportInfo;
import com.caldadex.tools.infos.ThreecodeCityInfo;

import java.util.ArrayList;
import java.util.List;

public class DBTools {

    // 插入搜索关键字
    public static long insertSearchWords(String words, String city_code, SQLiteDatabase db) {
        Log.w("hurry", "插入搜索关键字:  " + words);
        // Unlike the other inserts, nothing is deleted first, so the same keyword can show up
        // several times in the query results.
        ContentValues values = new ContentValues();

        values.put("search_words", words);
        values.put("city_code", city_code);
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return db.insert("history_search", "", values);
    }

    // 查询搜索关键字
    public static List<SearchCityInfo> queryHistoryWords(SQLiteDatabase db) {
        List<SearchCityInfo> words = new ArrayList<>();
        // "limit 0,6" means offset 0 and at most 6 rows, so only the six most recently inserted
        // keywords come back.
        String sql = "select * from history_search order by _id desc limit 0,6";
        Cursor cs = null;
        // There is no catch here, so a query or column error reaches the caller, while finally
        // still closes the cursor.
        try {
            cs = db.rawQuery(sql, null);
            // cs is tested in the loop condition, so a null cursor just gives an empty list.
            while (cs != null && cs.moveToNext()) {
                Log.w("hurry", "查询线路  有的");
                SearchCityInfo info = new SearchCityInfo();
                info.setCity(cs.getString(cs.getColumnIndex("search_words")));
                info.setCode(cs.getString(cs.getColumnIndex("city_code")));
                words.add(info);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return words;
    }

    // 插入航班查询历史数据
    public static long insertFlightHistory(String code, String date, SQLiteDatabase db) {
        Log.w("hurry", "插入航班查询历史:  " + code);
        // Deleting the code first keeps one row per flight code, and the new insert gets the
        // largest _id so it sorts first.
        delFlightHistory(code, db);
        ContentValues values = new ContentValues();

        values.put("flight_code", code);
        // The date is stored, but queryFlightHistory reads back only the codes.
        values.put("flight_date", date);
        return db.insert("history_flightinfo_query", "", values);
    }

    // 查询航班查询历史数据
    public static ArrayList<String> queryFlightHistory(SQLiteDatabase db) {
        String sql = "select * from history_flightinfo_query order by _id desc limit 0,3";
        Cursor cs = null;
        try {
            cs = db.rawQuery(sql, null);
            ArrayList<String> codes = new ArrayList<>();
            while (cs != null && cs.moveToNext()) {
                codes.add(cs.getString(cs.getColumnIndex("flight_code")));
            }
            return codes;
        } catch (Exception e) {
            // If reading fails after the cursor opened, it is closed and null is returned. If
            // rawQuery itself throws, cs stays null, this branch is skipped and the method falls
            // through to the final return null.
            if (cs != null) {
                cs.close();
                return null;
            }
        } finally {
            // Runs after the returns above as well, so the cursor is also closed on the normal
            // path.
            if (cs != null) {
                cs.close();
            }
        }
        return null;
    }

    // 删除航班查询历史数据
    public static void delFlightHistory(String code, SQLiteDatabase db) {
        String whereClause = "flight_code=?";
        // Removes every row with this code. insertFlightHistory relies on this, and it can also be
        // called on its own to drop one code.
        db.delete("history_flightinfo_query", whereClause, new String[]{code});
    }

    // 插入到达地搜索历史数据
    public static long insertArrivePlace(String place, int type, SQLiteDatabase db) {
        // Removes any row with the same place and type first, so each pair is stored once and a
        // repeat becomes the newest.
        delArriveplace(place, type, db);
        ContentValues values = new ContentValues();
        values.put("search_place", place);
        values.put("type", type);
        return db.insert("history_arriveplace_search", "", values);
    }

    // 查询到达地搜索历史数据
    public static ArrayList<ArrivePlaceInfo> queryArriveplaceHistory(SQLiteDatabase db, int type) {
        // type is an int, so only a number is concatenated; the three newest places of that type
        // are returned.
        String sql = "select * from history_arriveplace_search"
                + " where type = " + type + " order by _id desc limit 0,3";
        Cursor cs = null;
        try {
            cs = db.rawQuery(sql, null);
            ArrayList<ArrivePlaceInfo> places = new ArrayList<>();
            while (cs != null && cs.moveToNext()) {
                ArrivePlaceInfo info = new ArrivePlaceInfo();
                // Only the place name is read back, since the type is already known from the
                // argument.
                info.setPlaceName(cs.getString(cs.getColumnIndex("search_place")));
                places.add(info);
            }
            return places;
        } catch (Exception e) {
            if (cs != null) {
                cs.close();
                return null;
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return null;
    }

    // 删除到达地搜索历史数据
    private static void delArriveplace(String place, int type, SQLiteDatabase db) {
        String where = "search_place=? and type=?";
        // The int type is bound as a string argument.
        db.delete("history_arriveplace_search", where, new String[]{place, type + ""});
    }

    //插入机场搜索历史数据
    public static long insertAirport(SelectAirportInfo info, SQLiteDatabase db) {
        // Deduplicates on the combined city-and-airport name alone, so two entries with the same
        // name but different codes replace each other.
        delAirort(info.getCityAndAirportName(), db);
        ContentValues values = new ContentValues();
        values.put("city_airportname", info.getCityAndAirportName());
        values.put("airport_name", info.getAirportName());
        values.put("city_code", info.getCityCode());
        values.put("lat", info.getLat());
        values.put("lng", info.getLng());
        values.put("tag", info.getTag());
        values.put("three_code", info.getThreeCode());
        values.put("citylat", info.getCityLat());
        values.put("citylng", info.getCityLng());
        values.put("city_name", info.getCityName());
        return db.insert("history_airport_search", "", values);
    }

    //查询机场搜索历史数据
    public static ArrayList<SelectAirportInfo> queryAirportHistory(SQLiteDatabase db) {
        String sql = "select * from history_airport_search"
                + " order by _id desc limit 0,3";
        Cursor cs = null;

        try {
            cs = db.rawQuery(sql, null);
            // The initial capacity of 3 matches the query limit.
            ArrayList<SelectAirportInfo> info = new ArrayList<>(3);
            while (cs != null && cs.moveToNext()) {
                SelectAirportInfo i = new SelectAirportInfo();
                i.setCityAndAirportName(cs.getString(cs.getColumnIndex("city_airportname")));
                i.setAirportName(cs.getString(cs.getColumnIndex("airport_name")));
                i.setCityCode(cs.getString(cs.getColumnIndex("city_code")));
                i.setLat(cs.getString(cs.getColumnIndex("lat")));
                i.setLng(cs.getString(cs.getColumnIndex("lng")));
                i.setTag(cs.getString(cs.getColumnIndex("tag")));
                i.setThreeCode(cs.getString(cs.getColumnIndex("three_code")));
                i.setCityLat(cs.getString(cs.getColumnIndex("citylat")));
                i.setCityLng(cs.getString(cs.getColumnIndex("citylng")));
                i.setCityName(cs.getString(cs.getColumnIndex("city_name")));
                info.add(i);
            }
            return info;
        } catch (Exception e) {
            if (cs != null) {
                cs.close();
                return null;
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return null;
    }

    //删除机场搜索历史数据
    private static void delAirort(String city_airportname, SQLiteDatabase db) {
        String where = "city_airportname=?";
        db.delete("history_airport_search", where, new String[]{city_airportname});
    }

    // 插入起降地数据
    public static long insertLandingCity(ThreecodeCityInfo info1, ThreecodeCityInfo info2, SQLiteDatabase db) {
        // The pair is matched in order, start city then end city, so a trip from A to B and one
        // from B to A stay as separate rows.
        delLandingCity(info1.getCityName(), info2.getCityName(), db);
        ContentValues values = new ContentValues();
        values.put("cityname", info1.getCityName());
        values.put("firstletter", info1.getFirstLetter());
        values.put("three_code", info1.getThreeCode());
        values.put("cityname2", info2.getCityName());
        values.put("firstletter2", info2.getFirstLetter());
        values.put("three_code2", info2.getThreeCode());
        values.put("fly_date", "");
        return db.insert("table_flightinfo_landingplace", "", values);
    }

    // 查询起降地历史数据
    public static ArrayList<LandingCityInfo> queryLandingCity(SQLiteDatabase db) {
        String sql = "select * from table_flightinfo_landingplace order by _id desc limit 0,3";
        Cursor cs = null;
        try {
            cs = db.rawQuery(sql, null);
            // An empty table yields an empty list, not null.
            ArrayList<LandingCityInfo> citys = new ArrayList<>();
            while (cs != null && cs.moveToNext()) {
                LandingCityInfo info = new LandingCityInfo();
                // Each row holds both ends of a route. Columns without a suffix fill the start
                // city, and those ending in 2 fill the end city.
                ThreecodeCityInfo info1 = new ThreecodeCityInfo();
                info1.setThreeCode(cs.getString(cs.getColumnIndex("three_code")));
                info1.setFirstLetter(cs.getString(cs.getColumnIndex("firstletter")));
                info1.setCityName(cs.getString(cs.getColumnIndex("cityname")));

                ThreecodeCityInfo info2 = new ThreecodeCityInfo();
                info2.setThreeCode(cs.getString(cs.getColumnIndex("three_code2")));
                info2.setFirstLetter(cs.getString(cs.getColumnIndex("firstletter2")));
                info2.setCityName(cs.getString(cs.getColumnIndex("cityname2")));

                info.setStartInfo(info1);
                info.setEndInfo(info2);

                citys.add(info);
            }
            return citys;
        } catch (Exception e) {
            if (cs != null) {
                cs.close();
                return null;
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return null;
    }

    // 删除起降地数据
    public static void delLandingCity(String sCity, String eCity, SQLiteDatabase db) {
        String where = "cityname=? and cityname2=?";
        // Unlike the other deletes, a SQLiteException here is swallowed, so insertLandingCity
        // still goes on to its insert.
        try {
            db.delete("table_flightinfo_landingplace", where,
                    new String[]{sCity, eCity});
        } catch (SQLiteException e) {
        }


    }

    // 插入三字码城市数据
    public static long insertThreecodeCity(ThreecodeCityInfo info,SQLiteDatabase db){
        // Keyed on city name alone, so looking up the same city again moves it to the newest
        // position.
        delThreecodeCity(info.getCityName(),db);
        ContentValues values = new ContentValues();
        // This table uses camelCase column names, unlike the snake_case columns of the other
        // tables.
        values.put("cityName",info.getCityName());
        values.put("firstLetter",info.getFirstLetter());
        values.put("threeCode",info.getThreeCode());
        return db.insert("table_history_threecodecity","",values);
    }

    // 查询三字码城市数据
    public static ArrayList<ThreecodeCityInfo> queryThreecodeCity(SQLiteDatabase db){
        String sql = "select * from table_history_threecodecity order by _id desc limit 0,3";
        Cursor cs = null;
        try {
            cs = db.rawQuery(sql,null);
            ArrayList<ThreecodeCityInfo> citys = new ArrayList<>();
            while (cs!= null && cs.moveToNext()){
                ThreecodeCityInfo info = new ThreecodeCityInfo();
                info.setCityName(cs.getString(cs.getColumnIndex("cityName")));
                info.setFirstLetter(cs.getString(cs.getColumnIndex("firstLetter")));
                info.setThreeCode(cs.getString(cs.getColumnIndex("threeCode")));
                citys.add(info);
            }
            return citys;
        } catch (Exception e) {
            // Same null-on-failure handling as the other queries; a failing rawQuery falls through
            // to the final return null.
            if (cs!=null){
                cs.close();
                return null;
            }
        }finally {
            if (cs!=null){
                cs.close();
            }
        }
        return null;
    }
    // 删除三字码城市数据
    private static void delThreecodeCity(String city,SQLiteDatabase db){
        String where = "cityName=?";
        db.delete("table_history_threecodecity",where,new String[]{city});
    }

}
