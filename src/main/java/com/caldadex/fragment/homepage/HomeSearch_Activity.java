/*
 * Lets the user search destination cities through a remote service and shows grouped results, plus
 * a grid of past searches read from SQLite. Typing is debounced by 600 ms through the handler; the
 * posted runnable logs an analytics event and calls searchCity. searchCity cancels any call in
 * flight and enqueues an OkHttp request. Its callback runs off the main thread, fills a fresh list
 * and posts a message code, which MyHandler maps to getLocalListInfoResult so the views are
 * updated on the main thread. onCreate runs one search with an empty word to load the initial
 * groups, and onResume reloads the history grid each time the screen returns.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.ListSearch_adapter;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.SearchAllInfo;
import com.caldadex.tools.infos.SearchCityInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearch_Activity extends Activity implements View.OnClickListener{
    private EditText etSearch;
    private List<SearchCityInfo> searchInfo;
    private List<SearchAllInfo> allInfos;
    private LinearLayout linNull;
    private TextView tvSearchOrCancel;
    private ListView lvCity;
    private SQLiteDatabase db;
    /**
     * Static and therefore shared; it is reloaded from the database in onResume and read by
     * HistoryAdapter.
     */
    public static List<SearchCityInfo> words;
    private GridView gridHistory;
    private LinearLayout linHistory;
    private OkHttpClient client;

    /**
     * Holds the latest text from the watcher; the runnable reads it, and it is also passed to the
     * list adapter.
     */
    private String searchWords = "";
    /**
     * These are the codes for getLocalListInfoResult; the handler maps messages 49, 147 and 98
     * onto them.
     */
    private static final int LOAD_OK = 0;
    private static final int LOAD_FALSE = 1;
    private static final int LOAD_NULL = 2;
    /**
     * The most recent request, kept so that a new search or onDestroy can cancel it.
     */
    private Call mCall;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_search);
        initViews();
        // db and client must be set before searchCity, which uses client right away.
        db = ((MyApplication) getApplication()).getSqlite();
        client = ((MyApplication)getApplication()).getClient();
        searchCity("");
    }

    private void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch_search_city);
        tvSearchOrCancel = (TextView) findViewById(R.id.tv_cancel_search_city);
        lvCity = (ListView) findViewById(R.id.lv_city_search_city);
        linNull = (LinearLayout) findViewById(R.id.lin_search_null);
        gridHistory = (GridView) findViewById(R.id.grid_searchList_history);
        linHistory = (LinearLayout)findViewById(R.id.lin_searchList_history);


        findViewById(R.id.iv_del_search_city).setOnClickListener(this);
        tvSearchOrCancel.setOnClickListener(this);

        etSearch.addTextChangedListener(new MyWatcher());
    }

    class MyWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Removing the pending runnable before reposting it means the search runs only once
            // typing pauses for 600 ms; three keystrokes 200 ms apart cause one search, 600 ms
            // after the last.
            handler.removeCallbacks(runnable);
            searchWords = editable.toString();
            handler.postDelayed(runnable,600);
        }



    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity; messages that
     * arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HomeSearch_Activity> mActivity;
        MyHandler(HomeSearch_Activity activity) {
            mActivity = new WeakReference<HomeSearch_Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null){
                switch (msg.what){
                    case 49:
                        mActivity.get().getLocalListInfoResult(LOAD_OK);
                        break;
                    case 147:
                        mActivity.get().getLocalListInfoResult(LOAD_FALSE);
                        break;
                    case 98:
                        mActivity.get().getLocalListInfoResult(LOAD_NULL);
                        break;
                }
            }
        }
    };

    /**
     * Runs on the main thread through the handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HashMap<String,String> map = new HashMap<>();
            map.put("search_words",searchWords);
            MobclickAgent.onEventValue(getApplicationContext(),"event_click_searchwords",map,1);
            searchCity(searchWords);
        }
    };
    /**
     * The adapter receives the current allInfos, which searchCity replaced with the list its
     * callback filled.
     */
    private void setListView(){
        ListSearch_adapter adapter = new ListSearch_adapter(allInfos,HomeSearch_Activity.this,db,searchWords);
        lvCity.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_del_search_city:
                etSearch.setText("");
                break;
            case R.id.tv_cancel_search_city:
                Log.w("hurry","取消");
                // The activity finishes only when the label reads exactly this text; any other
                // label text does nothing.
                if (tvSearchOrCancel.getText().toString().equals("取消")){
                    finish();
                }
                break;
        }
    }

    private void searchCity(final String word) {
        // Each search makes a new list, and the callback writes into infos, the list made here, so
        // a late result from an older call never adds to the newer list.
        allInfos = new ArrayList<>();
        final List<SearchAllInfo> infos = allInfos;
        if (mCall != null){
            mCall.cancel();
        }
        // The word stays empty if encoding fails, and the request then searches with no city name.
        String _word = "";
        try {
            _word = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.guide-app.example/services/home/searchDestCity.do")
                .append("?cityName=").append(_word).append("&appId=1");
        String url = builder.toString();
        Log.w("hurry", "查询目的地：" + url);
        Request request = new Request.Builder().url(url).build();
        mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and JSON errors send the failure message, and the screen keeps
                // its previous list.
                Log.w("hurry", "onFailure=" + e.getMessage());
                // A cancelled call was replaced by a newer one or the screen closed, so no message
                // is posted.
                if (!call.isCanceled()) {
                    handler.sendEmptyMessage(147);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "查询目的地返回：" + res);
                // This check comes after the body is read, so a call cancelled while in flight
                // posts nothing.
                if (call.isCanceled()) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(res);
                    // Any code other than 200 posts the failure message, and an empty result array
                    // posts the empty message.
                    if (object.getInt("code") == 200) {
                        JSONArray arrayData = object.getJSONArray("result");
                        if (arrayData.length() == 0) {
                            handler.sendEmptyMessage(98);
                        } else {
                            for (int i=0;i<arrayData.length();i++){
                                // Each inner array becomes one group. Its title is the country of
                                // its last item, or a fixed heading when the search word was
                                // empty.
                                JSONArray arr = arrayData.getJSONArray(i);
                                List<SearchCityInfo> searchInfo = new ArrayList<>();
                                String name = "";
                                for (int a=0;a<arr.length();a++){
                                    SearchCityInfo info = new Gson().fromJson(arr.getJSONObject(a).toString(),SearchCityInfo.class);
                                    searchInfo.add(info);
                                    name = info.getCountry();
                                }
                                if (word.length()==0){
                                    name = "热门城市";
                                }
                                infos.add(new SearchAllInfo(name,searchInfo));
                            }
                            // Success is posted only if the call is still not cancelled, because a
                            // newer search may have started while infos was being filled.
                            if (!call.isCanceled()) {
                                handler.sendEmptyMessage(49);
                            }
                        }
                    }else {
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!call.isCanceled()) {
                        handler.sendEmptyMessage(147);
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread. Success hides the empty view and rebuilds the list, failure only
     * shows a toast, and the empty case shows the empty view without replacing the list.
     */
    private void getLocalListInfoResult(int result){
        switch (result){
            case LOAD_OK:
                linNull.setVisibility(View.GONE);
                setListView();
                break;
            case LOAD_FALSE:
                MyTools.doToastShort(HomeSearch_Activity.this,"搜索失败");
                break;
            case LOAD_NULL:
                linNull.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索目的地"); //统计页面
        // Reloaded on every resume, so searches saved from other screens appear here.
        words = DBTools.queryHistoryWords(db);
        if (words!=null && words.size()>0){
            gridHistory.setAdapter(new HistoryAdapter());
            linHistory.setVisibility(View.VISIBLE);
        }else {
            linHistory.setVisibility(View.GONE);
        }
        MobclickAgent.onResume(this);          //统计时长

        Log.w("hurry", "搜索页面 计数事件");
        MobclickAgent.onEvent(getApplicationContext(),"event_page_search");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("搜索目的地");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending search runnable and any undelivered result messages; cancelling the
        // call makes the callback's isCanceled checks skip posting.
        handler.removeCallbacksAndMessages(null);
        if (mCall != null){
            mCall.cancel();
        }
    }

    /**
     * Builds the history grid from words, inflating a new view on every call without reusing old
     * ones.
     */
    class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return words==null?0:words.size();
        }

        @Override
        public Object getItem(int i) {
            return words.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View view1 = getLayoutInflater().inflate(R.layout.item_serachcity, null);
            TextView tvCity = (TextView)view1.findViewById(R.id.tvItem_search_cityName);
            tvCity.setText(words.get(i).getCity());
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("city",words.get(i).getCity());
                    MobclickAgent.onEventValue(getApplicationContext(),"event_click_searchcity",map,1);
                    String whereCause = "search_words=?";
                    // Removes every history_search row whose search_words equals this city before
                    // DBTools inserts the city again with its code.
                    int deletaNum = db.delete("history_search",whereCause,new String[]{words.get(i).getCity()});

                    Log.w("hurry","删除条数："+deletaNum);
                    DBTools.insertSearchWords(words.get(i).getCity(),words.get(i).getCode(),db);
                    // Opens the guide list for the chosen city with the search flag set to true.
                    Intent intent = new Intent(HomeSearch_Activity.this,GuideList_Activity.class);
                    intent.putExtra("cityName",words.get(i).getCity());
                    intent.putExtra("cityCode",words.get(i).getCode());
                    intent.putExtra("search",true);
                    startActivity(intent);
                }
            });
            return view1;
        }
    }
}
