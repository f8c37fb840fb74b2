/*
 * Shows the signed-in user's coupons. onCreate builds the views and starts an asynchronous
 * request, and the OkHttp callback thread parses the JSON result into Coupon_Info objects. The
 * callback never touches views: it posts an integer code to a handler, which calls postUI on the
 * main thread. postUI hides the progress bar and then attaches the list adapter, shows the
 * network-error placeholder, or shows the plain placeholder for an empty result. The adapter reads
 * the shared mInfos list directly, so the callback fills that list completely before posting code
 * 49, and onResume and onPause bracket the page for analytics.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Coupon_Info;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */

public class Coupon_Activity extends Activity implements View.OnClickListener {
    private LinearLayout linLoad;
    private ImageView ivLoad;
    private TextView tvLoad;
    private ListView listCoupon;
    private ProgressBar progressBar;
    /**
     * Holds the activity only through a weak reference, so a pending message does not keep a
     * finished activity alive, and messages that arrive after it has been collected are dropped.
     */
    private final MyHandler handler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private WeakReference<Coupon_Activity> mContent;
        MyHandler(Coupon_Activity act) {
            mContent = new WeakReference<>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContent.get() != null) {
                mContent.get().postUI(msg);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_coupon);
        // initViews must run before getCouponList, because the response ends in postUI, which
        // dereferences the view fields set there.
        initViews();
        getCouponList();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_coupon:
                finish();
                break;
            case R.id.tv_coupon_explane:
                startActivity(new Intent(this,CouponExplain_Activity.class));
                break;
        }

    }

    /**
     * Filled by the network callback and read by the adapter; getCouponList replaces it with a
     * fresh empty list on each call.
     */
    private List<Coupon_Info> mInfos;
    /**
     * A new adapter is built on each call; it holds no copy of the data and reads mInfos in every
     * getCount, getItem and getView.
     */
    private void setListView(){
        CouponListAdapter cAdapter = new CouponListAdapter();
        listCoupon.setAdapter(cAdapter);
    }

    /**
     * 获取优惠券列表
     */
    private void getCouponList(){
        mInfos = new ArrayList<>();
        String path = "https://api.travel-guide.example/services/order/getUserCouponList.do";
        // The query string returned by MyTools.userIdAndToken2 is appended to the path; only the
        // bare path is logged.
        String url = path+ MyTools.userIdAndToken2(this);
        Log.w("hurry","获取优惠券列表="+path);
        Request request = new Request.Builder().url(url).build();
        Call mCall = ((MyApplication) getApplication()).getClient().newCall(request);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures share code 147 with non-200 server codes and unparsable bodies,
                // so all three show the same error placeholder.
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.w("hurry","获取优惠券列表 onResponse:"+s);
                try {
                    JSONObject js = new JSONObject(s);
                    int code = js.getInt("code");
                    if(code==200){
                        JSONArray jsonArray = js.getJSONArray("result");
                        // An empty result array posts 98 without adding to mInfos, so only the
                        // placeholder appears and no adapter is attached.
                        if(jsonArray.length()==0){
                            handler.sendEmptyMessage(98);//暂无数据
                        }else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into a string and mapped by Gson
                                // onto Coupon_Info fields by name, with a new Gson built per
                                // element.
                                Coupon_Info info = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),Coupon_Info.class);
                                mInfos.add(info);
                            }
                            // Posted only after every element has been added, so postUI sees the
                            // complete list.
                            handler.sendEmptyMessage(49);
                        }
                    }else {
                        // A code other than 200 is reported with what 147, the same as a network
                        // failure, and the server's message travels in msg.obj.
                        Message msg = Message.obtain();
                        msg.obj = js.getString("message");
                        msg.what = 147;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // A missing code or result key, or a body that is not JSON, also ends here,
                    // because getInt, getJSONArray and the JSONObject constructor all throw
                    // JSONException.
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews(){
        linLoad = (LinearLayout) findViewById(R.id.linLoad_coupon);
        ivLoad = (ImageView) findViewById(R.id.ivLoad_coupon);
        tvLoad = (TextView) findViewById(R.id.tvLoad_coupon);
        listCoupon = (ListView) findViewById(R.id.listview_coupon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_coupon);
        findViewById(R.id.ivBack_coupon).setOnClickListener(this);
        findViewById(R.id.tv_coupon_explane).setOnClickListener(this);
    }
    private void postUI(Message msg){
        // The progress bar is hidden for every message code, including any that the switch does
        // not handle.
        progressBar.setVisibility(View.GONE);
        switch (msg.what){
            case 49:
                if(mInfos!=null&&mInfos.size()>0){
                    setListView();
                }
                break;
            case 147:
                linLoad.setVisibility(View.VISIBLE);
                ivLoad.setImageResource(R.drawable.net_error);
                tvLoad.setText(R.string.net_err);
                break;
            // Shows the placeholder with the image and text it has in the layout, since only case
            // 147 changes them.
            case 98:
                linLoad.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**列表Adapter*/
    private class CouponListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CouponHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if(convertView==null){
                convertView = LayoutInflater.from(Coupon_Activity.this).inflate(R.layout.item_list_coupon,viewGroup,false);
                holder = new CouponHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (CouponHolder) convertView.getTag();
            }
            Coupon_Info info = mInfos.get(i);
            holder.tvPrice.setText(info.getFaceValue());
            holder.tvTitle.setText(info.getCouponName());
            holder.tvCondition.setText("• "+info.getAvailableDesc());
            holder.tvUseplace.setText("• "+info.getOrderTypeDesc());
            holder.tvDate.setText("• "+info.getValidDateDesc());
            int valid = info.getExpireFlag();
            int useState = info.getUseState();
            // A row is greyed when getExpireFlag is 0 or getUseState is 1; any other combination
            // is drawn in the active colours.
            if(valid==0||useState==1){
                holder.ivState.setVisibility(View.VISIBLE);
                if(valid==0){
                    holder.ivState.setImageResource(R.drawable.icon_coupon_outdate);
                }
                // Checked after the expire flag, so a coupon matching both conditions ends up
                // showing the use icon.
                if(useState==1){
                    holder.ivState.setImageResource(R.drawable.icon_coupon_use);
                }
                // Every text colour and the background are set in both branches, because a
                // recycled row may still carry the other state's styling.
                holder.tvPrice.setTextColor(Color.parseColor("#bcbdc3"));
                holder.tvUnit.setTextColor(Color.parseColor("#bcbdc3"));
                holder.tvTitle.setTextColor(Color.parseColor("#bcbdc3"));
                holder.tvCondition.setTextColor(Color.parseColor("#bcbdc3"));
                holder.tvUseplace.setTextColor(Color.parseColor("#bcbdc3"));
                holder.tvDate.setTextColor(Color.parseColor("#bcbdc3"));
                holder.linItem.setBackgroundResource(R.drawable.icon_coupon_list_gray);
            }else {
                // Hiding the icon here clears one left over when a greyed row is recycled for an
                // active coupon.
                holder.ivState.setVisibility(View.GONE);
                holder.tvPrice.setTextColor(Color.parseColor("#3399ff"));
                holder.tvUnit.setTextColor(Color.parseColor("#3399ff"));
                holder.tvTitle.setTextColor(Color.parseColor("#333333"));
                holder.tvCondition.setTextColor(Color.parseColor("#666666"));
                holder.tvUseplace.setTextColor(Color.parseColor("#666666"));
                holder.tvDate.setTextColor(Color.parseColor("#666666"));
                holder.linItem.setBackgroundResource(R.drawable.icon_coupon_list);
            }

            return convertView;
        }
    }

    private static class CouponHolder{
        private TextView tvTitle,tvCondition,tvUseplace,tvDate,tvPrice,tvUnit;
        private ImageView ivState;
        private LinearLayout linItem;
        CouponHolder(View v){
            tvPrice = (TextView) v.findViewById(R.id.tvItem_coupon_price);
            tvTitle = (TextView) v.findViewById(R.id.tvItem_coupon_title);
            tvCondition = (TextView) v.findViewById(R.id.tvItem_coupon_condition);
            tvUseplace = (TextView) v.findViewById(R.id.tvItem_coupon_useplace);
            tvDate = (TextView) v.findViewById(R.id.tvItem_coupon_date);
            ivState = (ImageView) v.findViewById(R.id.ivItem_coupon_state);
            tvUnit = (TextView) v.findViewById(R.id.tvItem_coupon_unit);
            linItem = (LinearLayout) v.findViewById(R.id.linItem_coupon);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so each resume and pause brackets
        // one visit of this page.
        MobclickAgent.onPageStart("优惠券页面");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("优惠券页面");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages so that postUI does not run on a destroyed activity's views.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
    }


}
