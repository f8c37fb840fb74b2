/*
 * Lets the user pick a guide's card from a list fetched from the server, with a text filter and a
 * letter side bar, and returns the pick to the caller. onResume starts the request. The OkHttp
 * callback parses the letter-grouped JSON off the main thread and posts the list to handler, which
 * installs it on the UI thread. Typing or the search key filters infos into searchInfos, and
 * isSearch tells onItemClick and onSiderTouched which of the two lists the ListView shows. A tap
 * puts the chosen BusinessCard_Info under "data", sets RESULT_OK and finishes.
 */
package com.caldadex.uikit;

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
import com.caldadex.adapter.BusinessCard_ListAdapter;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BusinessCard_Info;
import com.caldadex.views.SiderBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBusinessCard_Activity extends Activity implements View.OnClickListener, SiderBar.OnSiderTouchedListener, AdapterView.OnItemClickListener {

    private EditText etWordSearch;
    private ListView listCountry;
    private TextView tvIndex;
    /**
     * The full list from the last load. It starts empty, so doSearch does nothing until a load
     * arrives.
     */
    private List<BusinessCard_Info> infos = new ArrayList<>();
    /**
     * Null until the first doSearch; getIndex handles the null case.
     */
    private List<BusinessCard_Info> searchInfos = null;
    private LoadingAnimManager<SelectBusinessCard_Activity> loadingAnimManager;
    /**
     * Latest query text, written by the watcher or the search key and read by runnable.
     */
    private String words = "";
    /**
     * True only while the ListView shows searchInfos rather than infos.
     */
    private boolean isSearch = false;

    /**
     * Group keys read from the server result, in this order. The list order follows it (" " first,
     * then A to Z, then "#"). Each card's firstLetter is set to its group key, which is what
     * getIndex matches side-bar letters against.
     */
    private String[] indexs = {" ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_country);
        loadingAnimManager = new LoadingAnimManager<>(this);
        // The loading animation stays up until the first handler message of any kind.
        loadingAnimManager.showAnim(true);
        initViews();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nulling the manager after hiding it means only the first message, success or
            // failure, touches the animation.
            if (loadingAnimManager != null) {
                loadingAnimManager.showAnim(false);
                loadingAnimManager = null;
            }
            switch (msg.what) {
                case 49:
                    isSearch = false;
                    // msg.obj is the list built in getCountryData. Replacing infos and clearing
                    // isSearch makes each reload show the full list, dropping any filter.
                    infos = (List<BusinessCard_Info>) msg.obj;
                    BusinessCard_ListAdapter countryListAdapter = new BusinessCard_ListAdapter(SelectBusinessCard_Activity.this, infos);
                    listCountry.setAdapter(countryListAdapter);
                    break;
                case 98:
                    MyTools.doToastShort(SelectBusinessCard_Activity.this, "当地人列表为空！");
                    break;
                case 147:
                    MyTools.doToastShort(SelectBusinessCard_Activity.this, "请求当地人列表失败！");
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        etWordSearch = (EditText) findViewById(R.id.et_selectCountry_word);
        TextView title = (TextView) findViewById(R.id.tv_selectcountry_title);
        title.setText("当地人名片");
        etWordSearch.setHint("搜索当地人昵称/手机号");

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
                // 3 is EditorInfo.IME_ACTION_SEARCH. The search key filters at once instead of
                // waiting for the watcher's one-second delay.
                if (actionId == 3) {
                    words = etWordSearch.getText().toString();
                    doSearch(words.trim());
                    MyTools.hideKeyBord(SelectBusinessCard_Activity.this);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds searchInfos on each call. The match is a case-sensitive substring test on nickname
     * or mobile: "Li" matches "Lily" but not "lily".
     */
    private void doSearch(String _words) {
        searchInfos = new ArrayList<>();
        // With no cards loaded, the method does nothing, not even the no-match toast.
        if (infos.size() != 0) {
            // An empty or all-space query restores the full list and leaves search mode.
            if (_words.length() == 0) {
                isSearch = false;
                listCountry.setAdapter(new BusinessCard_ListAdapter(this, infos));
            } else {
                for (int i = 0; i < infos.size(); i++) {

                    BusinessCard_Info info = infos.get(i);
                    if (info.getNickname().contains(_words) || info.getMobile().contains(_words)) {
                        searchInfos.add(info);
                    }
                }
                // On no match the ListView and isSearch stay as they were, so the previous list
                // remains usable; only a toast reports the miss.
                if (searchInfos.size() > 0) {
                    isSearch = true;
                    listCountry.setAdapter(new BusinessCard_ListAdapter(this, searchInfos));
                } else {
                    MyTools.doToastShort(this, "未搜索到与‘" + _words + "’相关的当地人");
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
     * 从网络获取当地人名片列表
     */
    private void getCountryData() {
        // Each request fills its own list; infos and the shown list change only when message 49
        // builds a new adapter.
        final List<BusinessCard_Info> newInfos = new ArrayList<>();
        // The OkHttp client comes from MyApplication rather than a new one per request.
        OkHttpClient client = ((MyApplication) getApplication()).getClient();


        // The user id and token from MyTools.userIdAndToken2 are appended to the endpoint.
        Request request = new Request.Builder()
                .url("https://api.travel-guide.example/services/guide/getGuideAvalableAll.do" + MyTools.userIdAndToken2(this))
                .build();
        Log.w("hurry", "网路请求当地人列表  url=https://api.travel-guide.example/services/guide/getGuideAvalableAll.do");
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure posts 147, which hides the loading animation and shows the
                // failure toast.
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing runs on the OkHttp worker thread; the new list is filled there and handed to
                // the UI by message 49.
                String result = response.body().string();
                Log.w("hurry", "返回：" + result);
                try {
                    JSONObject _json = new JSONObject(result);
                    // Only code 200 counts as success. Other codes, and JSON that fails to parse,
                    // post 147.
                    if (_json.getInt("code") == 200) {
                        JSONObject objMap = _json.getJSONObject("result");

                        for (int i = 0; i < indexs.length; i++) {
                            // Groups missing from the result are skipped, and keys in the result
                            // that are not in indexs are never read.
                            if (objMap.has(indexs[i])) {
                                JSONArray countryArray = objMap.getJSONArray(indexs[i]);
                                for (int n = 0; n < countryArray.length(); n++) {
                                    JSONObject obj = countryArray.getJSONObject(n);
                                    Gson gson = new Gson();
                                    BusinessCard_Info info = gson.fromJson(obj.toString(), BusinessCard_Info.class);
                                    info.setFirstLetter(indexs[i]);
                                    newInfos.add(info);
                                }
                            }
                        }
                        // An empty result still posts 49, so the screen shows an empty list rather
                        // than an error.
                        handler.obtainMessage(49, newInfos).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
            }
        });
    }

    /**
     * 监听SiderBar中字母的点击
     *
     * @param s 触摸的字母
     */
    @Override
    public void onSiderTouched(String s) {
        Log.w("hurry", "onSiderTouched:" + getIndex(isSearch ? this.searchInfos : this.infos, s) + "   s=" + s);
        // The position comes from whichever list is shown. With groups " ", A and C, touching "C"
        // selects the first C card.
        listCountry.setSelection(getIndex(isSearch ? this.searchInfos : this.infos, s));
        tvIndex.setVisibility(View.VISIBLE);
        tvIndex.setText(s);
    }

    @Override
    public void onSiderStop() {
        Log.w("hurry", "onSiderStop");
        tvIndex.setVisibility(View.GONE);
    }

    /**
     * A linear scan that returns the position of the first card whose firstLetter equals s, or -1
     * when none matches. A null list also shows a toast.
     */
    public int getIndex(List<BusinessCard_Info> _list, String s) {
        if (_list != null) {
            for (int i = 0; i < _list.size(); i++) {
                BusinessCard_Info info = _list.get(i);
                if (info.getFirstLetter().equals(s)) {
                    return i;
                }
            }
        } else {
            MyTools.doToastLong(this, "暂无信息");
        }
        return -1;
    }

    /**
     * The caller's onActivityResult receives reqCode back with the chosen card.
     */
    public static void startActivityForResult(Activity activity, int reqCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectBusinessCard_Activity.class);

        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes into the list the ListView currently shows, which isSearch tracks.
        if (isSearch) {
            intent.putExtra("data", searchInfos.get(position));
        } else {
            intent.putExtra("data", infos.get(position));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the list and leaves search
        // mode.
        getCountryData();

        MobclickAgent.onPageStart("选择当地人名片"); // 统计页面
        MobclickAgent.onResume(this);          // 统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("选择当地人名片"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Debounces typing: each edit cancels the pending search and reposts it for 1000 ms later.
     * Typing "abc" quickly therefore runs one search, for "abc", a second after the last key.
     */
    class ScenicWather implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            handler.removeCallbacks(runnable);
            words = editable.toString();
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Runs on the main thread through handler, so doSearch can touch the ListView directly.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doSearch(words.trim());
        }
    };
}
