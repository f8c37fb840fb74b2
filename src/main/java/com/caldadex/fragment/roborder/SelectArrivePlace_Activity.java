/*
 * Lets the user search a place by keyword and hands the chosen result back to the caller. The tag
 * from the intent picks the history type, the title and the result code. The list starts with
 * stored keywords for this tag; typing waits 800 ms, then doNetWork either saves the keyword and
 * requests matches near the intent's lat/lng, or, on empty input, reloads the history. onPostOk
 * drops responses whose url differs from lastUrl, refills mInfos and signals MyHandler, whose
 * postUI updates the list or placeholder on the main thread. Tapping a history row, which has no
 * address, puts its text in the search box and so starts a new search; tapping a result row
 * finishes with the row under "data".
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.ArrivePlaceInfo;
import com.caldadex.views.CustomTopView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;

/**
 * 输入目的地
 */
public class SelectArrivePlace_Activity extends Activity implements OKHttpHelper.OkHttpListener {
    private ListView listView;
    private EditText etPlace;
    private TextView tvHistory;
    private CommonAdapter<ArrivePlaceInfo> mAdapter;
    private ArrayList<ArrivePlaceInfo> mInfos;
    private LinearLayout linPlace;
    private TextView tvPlace;
    private ImageView ivPlace;
    private ProgressBar progressBar;
    private String inputPlace = "";

    private OKHttpHelper<SelectArrivePlace_Activity> okHttpHelper;
    /**
     * Set to the URL of the latest search and cleared on empty input; onPostOk compares against
     * it, so only the newest request can fill the list.
     */
    private volatile String lastUrl;

    private final MyHandler handler = new MyHandler(this);
    private int tag;    //1-目的地  其他-出发地
    /**
     * Both come from the intent and are appended unencoded to each search URL.
     */
    private String lat = "";
    private String lng = "";

    private static final int POST_OK = 49;
    private static final int POST_ERR = 147;
    private static final int ERR_ZERO = 98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_select_arriveplace);
        // With no "tag" extra the screen acts as destination, type 1.
        tag = getIntent().getIntExtra("tag", 1);
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        // initViews runs first because it creates the history table that setViews queries and sets
        // the title from tag.
        initViews();
        setViews();
    }

    private void setViews() {
        // Replaces mInfos with a fresh list from the database, so an adapter built earlier no
        // longer sees it.
        mInfos = DBTools.queryArriveplaceHistory(((MyApplication) getApplication()).getSqlite(), tag);
        if (mInfos != null && mInfos.size() > 0)
            tvHistory.setVisibility(View.VISIBLE);

        mAdapter = new CommonAdapter<ArrivePlaceInfo>(this, R.layout.item_list_arriveplace, mInfos) {
            @Override
            public void convert(ViewHolder holder, final ArrivePlaceInfo arrivePlaceInfo) {
                ImageView ivIcon = (ImageView) holder.getView(R.id.ivItem_arriveplace_icon);
                TextView tvPlace = (TextView) holder.getView(R.id.tvItem_arriveplace_place);
                TextView tvAddress = (TextView) holder.getView(R.id.tvItem_arriveplace_address);
                // An empty address marks a stored keyword rather than a search result, and the row
                // is drawn without an address line.
                if (TextUtils.isEmpty(arrivePlaceInfo.getAddress())) {
                    ivIcon.setVisibility(View.VISIBLE);
                    tvPlace.setText(arrivePlaceInfo.getPlaceName());
                    tvAddress.setVisibility(View.GONE);
                } else {
                    tvAddress.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.GONE);
                    tvPlace.setText(arrivePlaceInfo.getPlaceName());
                    tvAddress.setText(arrivePlaceInfo.getAddress());
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String place = arrivePlaceInfo.getPlaceName();
                        if (TextUtils.isEmpty(arrivePlaceInfo.getAddress())) {
                            //历史搜索点击后进入搜索文本框
                            etPlace.setText(place);
                            etPlace.setSelection(place.length());
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("data", arrivePlaceInfo);
                            // The result code is the tag itself, so the caller can tell
                            // destination from departure.
                            setResult(tag, intent);
                            finish();
                        }
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
    }

    private void doNetWork(String words) {
        if (!TextUtils.isEmpty(words)) {
            // Old rows vanish at once while the progress bar shows for the new search.
            mInfos.clear();
            mAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);

            // Every non-empty keyword is saved as history before the request is sent, whatever its
            // outcome.
            DBTools.insertArrivePlace(words, tag, ((MyApplication) getApplication()).getSqlite());
            String url = "https://api.service.example/services/orderPickup/getSitePositionByKeyword.do?keyword=" + Uri.encode(words)
                    + "&cityLat=" + lat + "&cityLng=" + lng;
            if (okHttpHelper == null)
                okHttpHelper = new OKHttpHelper<>(this);
            lastUrl = HttpUrl.parse(url).toString(); // the form OkHttp hands back to onPostOk
            okHttpHelper.doGet(url, this, 1);
        } else {
            // With lastUrl null, no URL can match it, so any response still outstanding is
            // ignored.
            lastUrl = null;
            mInfos.clear();
            mInfos = DBTools.queryArriveplaceHistory(((MyApplication) getApplication()).getSqlite(), tag);
            if (mInfos != null && mInfos.size() > 0)
                tvHistory.setVisibility(View.VISIBLE);
            else
                tvHistory.setVisibility(View.GONE);
            // setViews reloads the history again and binds a new adapter to the new list.
            setViews();
        }
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        Log.w("AppLog", "onPostOk:url = " + url + "\nresult = " + result);
        try {
            // Responses for a keyword that has since been replaced are dropped without touching
            // the list.
            if (!url.equals(lastUrl))
                return;
            // Rows of the latest request replace the contents of mInfos. An empty
            // array gives the "nothing found" placeholder rather than an empty list.
            JSONArray array = result.getJSONArray("result");
            if (array.length() == 0)
                handler.sendEmptyMessage(ERR_ZERO);
            else {
                mInfos.clear();
                for (int i = 0; i < array.length(); i++) {
                    ArrivePlaceInfo info = new Gson().fromJson(array.getJSONObject(i).toString(), ArrivePlaceInfo.class);
                    mInfos.add(info);
                }
                Log.w("AppLog", "mInfos.size = " + mInfos.size());
                handler.sendEmptyMessage(POST_OK);
            }
        } catch (JSONException e) {
            // The same placeholder as a failed request is used when the response cannot be parsed.
            handler.sendEmptyMessage(POST_ERR);
            e.printStackTrace();
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        handler.sendEmptyMessage(POST_ERR);
        Log.w("AppLog", "onPostOk:url = " + url + "\nresult = " + e);
    }

    private void initViews() {
        mInfos = new ArrayList<>();
        etPlace = (EditText) findViewById(R.id.et_arriveplace);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_arriveplace);
        tvHistory = (TextView) findViewById(R.id.tv_arriveplace_history);
        listView = (ListView) findViewById(R.id.list_arriveplace);
        linPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPlace = (TextView) findViewById(R.id.tv_load_placeholder);
        ivPlace = (ImageView) findViewById(R.id.iv_load_placeholder);

        CustomTopView topView = (CustomTopView) findViewById(R.id.topview_arriveplace);
        topView.setTitleText(tag == 1 ? "目的地" : "出发地");
        topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        etPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacks(runnable);
                // Trimmed, so input of spaces only counts as empty and brings the history back.
                inputPlace = editable.toString().trim();
                handler.postDelayed(runnable, 800);
            }
        });

        ((MyApplication) getApplication()).getSqlite().execSQL("create TABLE IF NOT EXISTS history_arriveplace_search" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "search_place TEXT," +
                "type INTEGER" +
                ")");
    }

    /**
     * Runs on the main thread once typing has paused for 800 ms.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doNetWork(inputPlace);
        }
    };

    /**
     * Every message hides the progress bar, the history label and the keyboard before showing the
     * outcome.
     */
    private void postUI(Message msg) {
        progressBar.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
        MyTools.hideInput(this, etPlace);
        switch (msg.what) {
            case POST_OK:
                linPlace.setVisibility(View.GONE);
                // mInfos was refilled in place, so notifying the existing adapter is enough.
                mAdapter.notifyDataSetChanged();
                break;
            case POST_ERR:
                linPlace.setVisibility(View.VISIBLE);
                tvPlace.setText(R.string.net_err);
                ivPlace.setImageResource(R.drawable.net_error);
                break;
            case ERR_ZERO:
                linPlace.setVisibility(View.VISIBLE);
                tvPlace.setText("该目的地为录入");
                ivPlace.setImageResource(R.drawable.search_city_null);
                break;
            default:
                break;
        }
    }

    /**
     * 避免内存泄密
     */
    private static final class MyHandler extends Handler {
        /**
         * Weak reference so a finished activity can be collected; messages for it are then
         * dropped.
         */
        private WeakReference<SelectArrivePlace_Activity> mActivity;

        MyHandler(SelectArrivePlace_Activity av) {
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
        // Cancels the pending search runnable and any queued messages.
        handler.removeCallbacksAndMessages(null);
    }
}
