/*
 * Lets the user pick a country from a server-loaded list and returns the country's name and id to
 * the caller. Each onResume fetches the list with OkHttp. The background callback parses it and
 * posts a what-code to MyHandler, whose postUI runs on the main thread, stops the loading
 * animation and swaps the adapter. Typing in the search box is debounced through the same handler
 * before doSearch filters infos into searchInfos. isSearch records which of the two lists the
 * ListView shows, so the side letter bar and item clicks index the right one.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.ListCountry_Adapter;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.CountryInfo;
import com.caldadex.views.SiderBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountry_Activity extends Activity implements View.OnClickListener,
        SiderBar.OnSiderTouchedListener, AdapterView.OnItemClickListener {

    /**
     * Full list from the last successful load, grouped A to Z. It is null until the first
     * getCountryData call and is replaced as a whole by postUI.
     */
    private List<CountryInfo> infos = null;
    /**
     * Last non-empty filter result; it is only read while isSearch is true.
     */
    private List<CountryInfo> searchInfos = null;
    private EditText etWordSearch;
    private String words = "";
    private ListView listCountry;
    /**
     * True while the ListView shows searchInfos rather than infos. onSiderTouched and onItemClick
     * both branch on it, so it must change together with the adapter.
     */
    private boolean isSearch = false;
    private TextView tvIndex;
    /**
     * Keys read from the response's result object, in this order; a country under any other key is
     * never loaded.
     */
    private String[] indexs = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private LoadingAnimManager<SelectCountry_Activity> loadingAnimManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_country);

        loadingAnimManager = new LoadingAnimManager<>(this);
        // Started before any data exists; postUI stops it on the first message of either outcome.
        loadingAnimManager.showAnim(true);

        initViews();
    }

    private void initViews() {
        etWordSearch = (EditText) findViewById(R.id.et_selectCountry_word);
        listCountry = (ListView) findViewById(R.id.lvSel_country);
        ImageView ivBack = (ImageView) findViewById(R.id.ivSel_country_back);
        SiderBar sidBar = (SiderBar) findViewById(R.id.siderbar);
        tvIndex = (TextView) findViewById(R.id.tvCountry_index);

        listCountry.setOnItemClickListener(this);

        ivBack.setOnClickListener(this);
        sidBar.setOnSiderTouchedListener(this);

        etWordSearch.addTextChangedListener(new ScenicWather());
        etWordSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.w("hurry", "监听 回车事件：" + actionId);
                // 3 is EditorInfo.IME_ACTION_SEARCH, so the keyboard's search key searches at once
                // instead of waiting for the one-second debounce. Returning false still lets the
                // platform handle the action.
                switch (actionId) {
                    case 3:
                        words = etWordSearch.getText().toString();
                        doSearch(words.trim());
                        MyTools.hideKeyBord(SelectCountry_Activity.this);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Matching is a case-sensitive substring test on the district name in list order, so a query
     * found in three names yields those three in their A to Z order. An empty query restores the
     * full list and clears isSearch. Nothing happens while infos is empty.
     */
    private void doSearch(String _words) {
        if (infos.size() != 0) {
            if (_words.length() == 0) {
                isSearch = false;
                listCountry.setAdapter(new ListCountry_Adapter(SelectCountry_Activity.this, infos));
            } else {
                // 无结果时保留当前列表对应的搜索结果
                List<CountryInfo> found = new ArrayList<>();
                for (int i = 0; i < infos.size(); i++) {
                    CountryInfo info = infos.get(i);
                    if (info.getDistrictName().contains(_words)) {
                        found.add(info);
                    }
                }
                if (found.size() > 0) {
                    searchInfos = found;
                    isSearch = true;
                    listCountry.setAdapter(new ListCountry_Adapter(SelectCountry_Activity.this, searchInfos));
                } else {
                    MyTools.doToastShort(SelectCountry_Activity.this, "未搜索到与‘" + _words + "’相关的国家");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSel_country_back:
                finish();
                break;
        }
    }

    /**
     * infos is replaced on the main thread once a reload succeeds, so every onResume refills it
     * without emptying the list that is shown.
     */
    private void getCountryData() {
        if (infos == null) infos = new ArrayList<>();
        OkHttpClient client = ((MyApplication) getApplication()).getClient();

        Request request = new Request.Builder().url(
                "https://api.travelapp.example/services/region/getRegionList.do")
                .build();
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp background thread, so they touch no views and only hand
        // results to handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // What-code 147 makes postUI show the request-failed toast.
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "返回：" + result);
                final List<CountryInfo> list = new ArrayList<>();
                try {
                    JSONObject _json = new JSONObject(result);
                    if (_json.getInt("code") == 200) {
                        JSONObject objMap = _json.getJSONObject("result");
                        // Walking indexs in alphabet order, rather than in the object's own key
                        // order, is what groups the list. For example, keys B then A in the
                        // response still put all A countries first. Letters absent from the
                        // response are skipped.
                        for (int i = 0; i < indexs.length; i++) {
                            if (objMap.has(indexs[i])) {
                                JSONArray countryArray = objMap.getJSONArray(indexs[i]);
                                for (int n = 0; n < countryArray.length(); n++) {
                                    JSONObject obj = countryArray.getJSONObject(n);
                                    CountryInfo info = new Gson().fromJson(obj.toString(), CountryInfo.class);
                                    list.add(info);
                                    Log.w("hurry", "返回 guojia：" + obj.toString());
                                }
                            }
                        }
                        // What-code 49 carries the fully built list as obj, so the main thread
                        // only ever receives a complete list.
                        handler.obtainMessage(49, list).sendToTarget();
                    } else {
                        // A code other than 200 ends here. A missing code or result, or malformed
                        // JSON, is caught below and also ends as the failure toast.
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
            }
        });
    }

    private final MyHandler handler = new MyHandler(this);

    /**
     * Static, and holding only a weak reference, so queued messages and the delayed search do not
     * keep a finished activity alive; once the activity is collected, messages are dropped.
     */
    private static final class MyHandler extends Handler {

        private WeakReference<SelectCountry_Activity> mActivity;

        MyHandler(SelectCountry_Activity av) {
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

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doSearch(words.trim());
        }
    };

    class ScenicWather implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Removing first makes this a debounce: four quick keystrokes leave only the last
            // posted runnable, which searches the full text after the final keystroke.
            handler.removeCallbacks(runnable);
            words = editable.toString();
            // 延迟1s搜索
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onSiderTouched(String s) {
        Log.w("hurry", "onSiderTouched:" + getIndex(infos, s));
        // Jumps within whichever list is shown. The index logged above is computed on infos, so
        // during a search it can differ from the one used here.
        listCountry.setSelection(getIndex(isSearch ? searchInfos : infos, s));
        tvIndex.setVisibility(View.VISIBLE);
        tvIndex.setText(s);
    }

    @Override
    public void onSiderStop() {
        Log.w("hurry", "onSiderStop");
        tvIndex.setVisibility(View.GONE);
    }

    /**
     * Returns the first position whose pinyin starts, after upper-casing, with s; for example,
     * pinyin starting with "r" matches "R". With entries grouped by letter, this is the top of
     * that letter's section. It returns -1 when nothing matches, and also when the list is null,
     * after a toast.
     */
    public int getIndex(List<CountryInfo> _list, String s) {
        if (_list != null) {
            for (int i = 0; i < _list.size(); i++) {
                CountryInfo info = _list.get(i);
                if (info.getPinyin().substring(0, 1).toUpperCase().equals(s)) {
                    return i;
                }
            }
        } else MyTools.doToastLong(SelectCountry_Activity.this, "暂无信息");
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the adapter's current list, so the source read here must follow
        // isSearch.
        Intent intent = new Intent();
        if (isSearch) {
            intent.putExtra("country", searchInfos.get(position).getDistrictName());
            intent.putExtra("districtId", searchInfos.get(position).getDistrictId());
        } else {
            intent.putExtra("country", infos.get(position).getDistrictName());
            intent.putExtra("districtId", infos.get(position).getDistrictId());
        }
        // The caller receives result code 11 with the extras country and districtId.
        setResult(11, intent);
        finish();
    }

    private void postUI(Message msg) {
        // Runs only on the first message; nulling the manager keeps later reloads from touching
        // the animation.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
        switch (msg.what) {
            case 49:
                // A reload drops any active filter and shows the full list, while the search box
                // keeps its text.
                isSearch = false;
                infos = (List<CountryInfo>) msg.obj;
                listCountry.setAdapter(new ListCountry_Adapter(SelectCountry_Activity.this, infos));
                break;
            case 98:
                MyTools.doToastShort(this, "国家列表为空！");
                break;
            case 147:
                MyTools.doToastShort(this, "请求国家列表失败！");
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only on creation.
        getCountryData();
        MobclickAgent.onPageStart("注册选择国家");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册选择国家");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending debounced search and any result messages still queued, so none reach
        // postUI after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
