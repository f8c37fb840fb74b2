/*
 * Lets the user pick an airport from a grouped, searchable list and hands the chosen row back to
 * the caller. onCreate builds the views and the history table, puts stored history rows into
 * mInfosAll, then starts one GET. onPostOk appends the server rows group by group and signals
 * MyHandler, whose postUI copies mInfosAll into mInfos and builds the adapter on the main thread.
 * Typing reschedules an 800 ms runnable that filters mInfosAll into mInfos, and the side bar
 * scrolls to the first row of a tag through getIndex. Tapping a row stores it as 历史 in SQLite and
 * finishes with result code 101 and the row under "data".
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.SelectAirportInfo;
import com.caldadex.views.CustomTopView;
import com.caldadex.views.SiderBar;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择机场
 */
public class SelectAirport_Activity extends Activity implements OKHttpHelper.OkHttpListener, SiderBar.OnSiderTouchedListener, AdapterView.OnItemClickListener {
    private EditText etAirport;
    private TextView tvIndex;
    private ListView listView;
    private CommonAdapter<SelectAirportInfo> mAdapter;
    private ArrayList<SelectAirportInfo> mInfos;    //显示数据
    private ArrayList<SelectAirportInfo> mInfosAll; //全部数据
    /**
     * Tags whose header row is already fixed in the current binding pass; the search runnable
     * empties it so headers are worked out again for the filtered list.
     */
    private StringBuilder builder;
    /**
     * Maps each tag to the name of the first row in mInfos that carries it, which is the only row
     * that shows the tag header.
     */
    private ArrayMap<String, String> map;
    private SiderBar sidBar;
    private LinearLayout linPlace;
    private TextView tvPlace;
    private ImageView ivPlace;
    /**
     * Latest text of the search box, read by the delayed runnable when it runs.
     */
    private String inputAirport = "";

    private OKHttpHelper<SelectAirport_Activity> okHttpHelper;
    private LoadingAnimManager<SelectAirport_Activity> loadingAnimManager;

    /**
     * Both the side bar labels and the order in which onPostOk reads groups from the response, so
     * this order sets the group order of the list after any history rows.
     */
    private final String[] jsonKeys = {"", "历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J"
            , "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final MyHandler handler = new MyHandler(this);
    /**
     * postUI only compares these codes with each other, so only their being distinct matters.
     */
    private static final int POST_OK = 49;
    private static final int POST_ERR = 147;
    private static final int ERR_ZERO = 98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_select_airport);
        initViews();
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);

        //优先显示历史搜索记录
        ArrayList<SelectAirportInfo> infos = DBTools.queryAirportHistory(((MyApplication) getApplication()).getSqlite());
        // History rows go in before the request, so they come first in the list once the server
        // rows are appended.
        if (infos != null)
            mInfosAll.addAll(infos);
        // mInfos stays empty and no adapter exists until POST_OK is handled.
        doNetWork();
    }

    /**
     * 设置界面数据
     */
    private void setViews() {
        builder = new StringBuilder();
        map = new ArrayMap<>(mInfos.size());
        mAdapter = new CommonAdapter<SelectAirportInfo>(this, R.layout.item_list_airport, mInfos) {
            @Override
            public void convert(final ViewHolder holder, final SelectAirportInfo info) {
                ImageView ivIcon = (ImageView) holder.getView(R.id.ivItem_airport_icon);
                TextView tvTag = (TextView) holder.getView(R.id.tvItem_airport_tag);
                TextView tvName = (TextView) holder.getView(R.id.tvItem_airport_name);

                switch (info.getTag()) {
                    case "热门":
                        ivIcon.setImageResource(R.drawable.icon_host);
                        ivIcon.setVisibility(View.VISIBLE);
                        break;
                    case "历史":
                        ivIcon.setImageResource(R.drawable.icon_history);
                        ivIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ivIcon.setVisibility(View.GONE);
                        break;
                }
                // The first binding of a tag records the name of the group's first row. The tag
                // header is then shown only on the row with that name, so each group gets a single header.
                if (builder.indexOf(info.getTag()) == -1) {
                    builder.append(info.getTag());
                    // getIndex returns the first row in mInfos with this tag, so the header lands
                    // on that row whichever row is bound first. Example: with mInfos [历史 X, 热门 Y,
                    // 热门 Z], binding Z first records Y for 热门, and only Y shows the 热门 header.
                    map.put(info.getTag(), mInfos.get(getIndex(info.getTag())).getCityAndAirportName());
                }
                // The match is by name, not by position, so the header follows the recorded row
                // when views are recycled.
                if (!TextUtils.isEmpty(map.get(info.getTag())) && map.get(info.getTag()).equals(info.getCityAndAirportName())) {
                    tvTag.setText(info.getTag());
                    tvTag.setVisibility(View.VISIBLE);
                } else
                    tvTag.setVisibility(View.GONE);
                tvName.setText(info.getCityAndAirportName());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mInfos != null) {
            // position indexes mInfos directly because the adapter is backed by that same list.
            SelectAirportInfo _info = mInfos.get(position);
            // mInfos and mInfosAll hold the same objects, so this tag change is also seen in
            // mInfosAll for the rest of this screen.
            _info.setTag("历史");
            //搜索记录存储
            DBTools.insertAirport(_info, ((MyApplication) getApplication()).getSqlite());
            Log.w("AppLog", "历史 : lat = " + _info.getCityLat() + "    lng  = " + _info.getCityLng());

            Intent intent = new Intent();
            intent.putExtra("data", mInfos.get(position));
            // Callers read the chosen airport from extra "data" under result code 101.
            setResult(101, intent);
            finish();
        }
    }

    private void doNetWork() {
        if (okHttpHelper == null)
            okHttpHelper = new OKHttpHelper<>(this);
        Log.w("AppLog", "查询机场列表");
        // The tag 1 comes back in both callbacks and is not used here.
        okHttpHelper.doGet("https://api.service.example/services/orderPickup/getAirportInfoList.do", this, 1);
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        Log.w("AppLog", "onPostOk:url = " + url + "\nresult = " + result);
        try {
            JSONObject object = result.getJSONObject("result");
            for (int i = 0; i < jsonKeys.length; i++) {
                // Keys absent from the response are skipped, and response keys not in jsonKeys are
                // never read.
                if (!object.has(jsonKeys[i]))
                    continue;
                JSONArray array = object.getJSONArray(jsonKeys[i]);
                for (int j = 0; j < array.length(); j++) {
                    SelectAirportInfo info = new Gson().fromJson(array.getJSONObject(j).toString(), SelectAirportInfo.class);
                    info.setTag(jsonKeys[i]);
                    mInfosAll.add(info);
                }
            }
            handler.sendEmptyMessage(POST_OK);
        } catch (JSONException e) {
            // A parse error part way through leaves the groups already appended in mInfosAll but
            // shows the error placeholder.
            handler.sendEmptyMessage(POST_ERR);
            e.printStackTrace();
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        Log.w("AppLog", "onPostOk:url = " + url + "\nresult = " + e);
        // A failed request only shows the placeholder; no retry is made.
        handler.sendEmptyMessage(POST_ERR);
    }

    private void initViews() {
        etAirport = (EditText) findViewById(R.id.et_airport);
        tvIndex = (TextView) findViewById(R.id.tv_airport_index);
        listView = (ListView) findViewById(R.id.list_airport);
        linPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPlace = (TextView) findViewById(R.id.tv_load_placeholder);
        ivPlace = (ImageView) findViewById(R.id.iv_load_placeholder);
        sidBar = (SiderBar) findViewById(R.id.siderbar);
        // The side bar labels come from the same keys, so a touched label can be matched against
        // row tags in getIndex.
        sidBar.setSiders(jsonKeys);
        sidBar.setOnSiderTouchedListener(this);
        CustomTopView topView = (CustomTopView) findViewById(R.id.topview_airport);
        topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        etAirport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change cancels the pending search and schedules a new one, so filtering
                // runs once, 800 ms after the last change.
                handler.removeCallbacks(runnable);
                inputAirport = editable.toString();
                handler.postDelayed(runnable, 800);
            }
        });

        // An existing table without the city_name column is dropped, discarding stored history,
        // and is recreated below with the full column set.
        if (haveTable() && !checkColumnExist("history_airport_search", "city_name")) {
            Log.w("AppLog", "有表且没有citylat字段，删除重建");
            ((MyApplication) getApplication()).getSqlite().execSQL("drop table history_airport_search");
        }

        ((MyApplication) getApplication()).getSqlite().execSQL("create TABLE IF NOT EXISTS history_airport_search" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "city_airportname TEXT," +
                "airport_name TEXT," +
                "city_code TEXT," +
                "lat TEXT," +
                "lng TEXT," +
                "tag TEXT," +
                "three_code TEXT," +
                "citylat TEXT," +
                "citylng TEXT," +
                "city_name TEXT" +
                ")");

        // Both lists must exist before onCreate adds the history rows, which is why initViews runs
        // first.
        mInfos = new ArrayList<>();
        mInfosAll = new ArrayList<>();
    }

    /**
     * Scans every table name in sqlite_master and reports whether history_airport_search is among
     * them.
     */
    private boolean haveTable() {
        String sql = "select name from sqlite_master where type='table'";
        Cursor cursor = null;
        try {
            cursor = ((MyApplication) getApplication()).getSqlite().rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0).equals("history_airport_search"))
                    return true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * A LIMIT 0 query returns no rows but still exposes the column names; any exception, such as a
     * missing table, leaves the result false.
     */
    private boolean checkColumnExist(String tableName, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = ((MyApplication) getApplication()).getSqlite().rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                Log.w("AppLog", "checkColumnExist   columnName = " + columnName);
                if (cursor.getColumnIndex(columnName) != -1)
                    result = true;
                else
                    result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 侧边栏回调
     */
    @Override
    public void onSiderTouched(String text) {
        // The row found is the first one carrying the touched tag in the list as currently
        // filtered.
        listView.setSelection(getIndex(text));
        tvIndex.setVisibility(View.VISIBLE);
        tvIndex.setText(text);
    }

    /**
     * 侧边栏回调
     */
    @Override
    public void onSiderStop() {
        tvIndex.setVisibility(View.GONE);
    }

    /**
     * 获取position
     */
    public int getIndex(String index) {
        if (mInfos != null) {
            for (int i = 0; i < mInfos.size(); i++) {
                SelectAirportInfo info = mInfos.get(i);
                if (info.getTag().equals(index))
                    return i;
            }
        } else {
            MyTools.doToastLong(this, "暂无信息");
        }
        return -1;
    }

    /**
     * 搜索机场
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter == null)
                return;
            mInfos.clear();
            builder.delete(0, builder.length());
            map.clear();

            // Empty input restores every row; otherwise a row is kept when its city-and-airport
            // name contains the input as a case-sensitive substring.
            if (TextUtils.isEmpty(inputAirport))
                mInfos.addAll(mInfosAll);
            else
                for (int i = 0; i < mInfosAll.size(); i++) {
                    if (mInfosAll.get(i).getCityAndAirportName().contains(inputAirport))
                        mInfos.add(mInfosAll.get(i));
                }
            // No match hides the side bar and shows the "not found" placeholder through the
            // handler.
            if (mInfos.size() == 0)
                handler.sendEmptyMessage(ERR_ZERO);
            else {
                sidBar.setVisibility(View.VISIBLE);
                linPlace.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
            MyTools.hideInput(SelectAirport_Activity.this, etAirport);
        }
    };

    /**
     * The first message of any kind hides the loading animation; nulling the manager keeps later
     * messages from touching it again.
     */
    private void postUI(Message msg) {
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
        switch (msg.what) {
            case ERR_ZERO:
                sidBar.setVisibility(View.GONE);
                linPlace.setVisibility(View.VISIBLE);
                tvPlace.setText("未搜索到该机场");
                ivPlace.setImageResource(R.drawable.bg_airport_null);
                break;
            case POST_OK:
                // mInfos is still empty here, so it becomes the full list of history and server
                // rows.
                mInfos.addAll(mInfosAll);
                setViews();
                linPlace.setVisibility(View.GONE);
                sidBar.setVisibility(View.VISIBLE);
                break;
            case POST_ERR:
                sidBar.setVisibility(View.GONE);
                linPlace.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 避免内存泄密
     */
    private static final class MyHandler extends Handler {
        private WeakReference<SelectAirport_Activity> mActivity;

        MyHandler(SelectAirport_Activity av) {
            mActivity = new WeakReference<>(av);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending search runnable and any queued messages so none run after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
