/*
 * Lets the user pick at most one coupon for an order and returns the choice to the caller.
 * onCreate reads the order type, the total fee and any previously chosen couponId from the intent.
 * getCouponList then fetches the available coupons through OkHttp and fills mInfos on the network
 * thread, pre-marking the first coupon whose id matches couponId. It posts a code to handler,
 * which updates the views on the main thread. A tap on a usable row toggles a single selection.
 * The back arrow and the back key both call getSelectCoupon and return price and couponId with
 * result code 560.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  选择优惠券
 */

public class CouponSelect_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivLoad;
    private TextView tvLoad;
    private LinearLayout linLoad;
    private ListView listCoupon;
    private ProgressBar progressBar;

    private List<Coupon_Info>mInfos;
    private CouponListAdapter adapter;

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread; 147
     * means error, 98 means no coupons and 49 means the list is ready.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is hidden for every outcome before the specific view is shown.
            progressBar.setVisibility(View.GONE);
            switch (msg.what){
                // Sent for network failures, non-200 server codes and JSON errors alike, so all
                // three show the same network-error image and text.
                case 147://网络出错
                    linLoad.setVisibility(View.VISIBLE);
                    ivLoad.setImageResource(R.drawable.net_error);
                    tvLoad.setText(R.string.net_err);
                    break;
                case 98://无优惠券
                    // Shows the load area with whatever image and text the layout defines by
                    // default.
                    linLoad.setVisibility(View.VISIBLE);
                    break;
                case 49://设置列表
                    // Guards against building an adapter over an empty list.
                    if (mInfos != null && mInfos.size()>0){
                        setListView();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coupon);

        initViews();

        // A missing type becomes -1 and still goes into the request as orderType=-1.
        int type = getIntent().getIntExtra("type", -1);
        String fee = getIntent().getStringExtra("totalFee");
        // Must be set before getCouponList, because its callback compares each coupon id against
        // it; with the default 0, nothing is preselected unless a coupon has id 0.
        couponId = getIntent().getIntExtra("couponId", 0);

        getCouponList(type,fee);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack_coupon:
                // The back arrow returns exactly the same result as onBackPressed.
                getSelectCoupon();
                Intent intent = new Intent();
                intent.putExtra("price", price);
                intent.putExtra("couponId", couponId);
                setResult(560, intent);
                finish();
                break;
        }
    }
    private int price = 0;//选择的优惠券金额
    private int couponId = 0;//选择的优惠券id
    /**
     * Takes the first selected coupon. faceValue must parse as an integer, or Integer.valueOf
     * throws. With nothing selected, couponId is 0 and price keeps its current value.
     */
    private void getSelectCoupon(){
        couponId = 0;
        for (int i=0;i<mInfos.size();i++){
            if (mInfos.get(i).isSelect()){
                price = Integer.valueOf(mInfos.get(i).getFaceValue());
                couponId = mInfos.get(i).getCouponId();
                break;
            }
        }
    }

    private void setListView() {
        if (listCoupon == null) {
            return;
        }
        adapter = new CouponListAdapter();
        listCoupon.setAdapter(adapter);

    }

    /**
     * 获取优惠券列表
     */
    private void getCouponList(int type,String fee){
        mInfos = new ArrayList<Coupon_Info>();
		// The query is built by plain concatenation: type 2 with fee "100" gives
		// orderType=2&totalAmount=100, followed by the text that MyTools.userIdAndToken returns,
		// and a null fee is inserted as "null".
		String url="https://api.shop.example/services/order/getOrderAvailableCouponList.do?"+"orderType="+type+"&totalAmount="+fee+MyTools.userIdAndToken(this);
        Log.w("hurry", "选择优惠券列表="+"orderType="+type+"&totalAmount="+fee);
        // 新建一个Request对象
        Request request = new Request.Builder().url(url).build();

        // Get方式提交,创建回调方法
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
            // 失败的方法
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so it only posts a code and never touches views.
                handler.sendEmptyMessage(147);
            }

            // 成功方法,onResponse回调的参数response就是服务器返回的信息
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 打印服务器返回的信息
                String str = response.body().string();
                Log.w("hurry", "选择优惠券列表 onResponse:" + str);
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("code");
                    // Only code 200 leads to reading "result"; any other code goes to the error
                    // branch.
                    if (code==200){
                        JSONArray array = object.getJSONArray("result");
                        if (array.length() == 0){
                            handler.sendEmptyMessage(98);
                        }else{
                            // Serves as a flag that moves from -1 to 0 on the first match, so if
                            // two entries share couponId 7, only the first one is marked.
                            int SelectPosition = -1;//默认没有选中
                            Coupon_Info mInfo;
                            for(int i=0;i<array.length();i++){
                                mInfo = new Gson().fromJson(array.getJSONObject(i).toString(), Coupon_Info.class);
                                if (mInfo.getCouponId() == couponId && SelectPosition == -1){//选中优惠券
                                    mInfo.setSelect(true);
                                    SelectPosition++;
                                }
                                // The list is filled off the main thread, and message 49 is posted
                                // only after the loop, so the adapter is created over the complete
                                // list.
                                mInfos.add(mInfo);
                            }
                            handler.sendEmptyMessage(49);
                        }
                    }else{
                        Message msg=Message.obtain();
                        msg.obj=object.getString("message");
                        msg.what=147;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        TextView tvTitle=(TextView)findViewById(R.id.tvTitle_coupon);
        linLoad = (LinearLayout)findViewById(R.id.linLoad_coupon);
        ivLoad = (ImageView)findViewById(R.id.ivLoad_coupon);
        tvLoad = (TextView) findViewById(R.id.tvLoad_coupon);
        listCoupon = (ListView) findViewById(R.id.listview_coupon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_coupon);

        findViewById(R.id.ivBack_coupon).setOnClickListener(this);
        listCoupon.setOnItemClickListener(this);

        tvTitle.setText("选择优惠券");
        // The usage-explanation link is hidden on this screen.
        findViewById(R.id.tv_coupon_explane).setVisibility(View.GONE);
    }

    /**
     * 选择优惠券，只能单选
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows with validFlag 0 ignore taps. For the others, the loop makes selection exclusive
        // and toggles: with A selected, tapping B clears A and selects B, and tapping B again
        // clears every row.
        if (mInfos.get(i).getValidFlag() != 0 ) {//是否可用
            for (int j = 0; j < mInfos.size(); j++) {
                Coupon_Info cInfo = mInfos.get(j);
                if (j == i && !cInfo.isSelect()) {
                    cInfo.setSelect(true);
                } else {
                    cInfo.setSelect(false);
                }
                // Writes back the same object the list already holds.
                mInfos.set(j, cInfo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据不可用原因获取类型
     */
    private int getType(String reason) {
        // Maps the field name given in invalidReason to a code: 1, 2 or 3 for the three known
        // names and 0 for anything else, which highlights nothing.
        int type = 0;
        switch (reason) {
            case "availableDesc":
                type = 1;
                break;
            case "orderTypeDesc":
                type = 2;
                break;
            case "validDateDesc":
                type = 3;
                break;
        }
        return type;
    }

    /**
     * Reads the activity's shared mInfos directly, so changes made in onItemClick show up after
     * notifyDataSetChanged.
     */
    private  class CouponListAdapter extends BaseAdapter {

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
        public View getView(int i, View view, ViewGroup viewGroup) {
            CouponHolder holder;
            // Reuses recycled rows and caches their child views in a CouponHolder kept as the view
            // tag.
            if (view == null) {
                view = LayoutInflater.from(CouponSelect_Activity.this).inflate(R.layout.item_list_coupon,viewGroup,false);
                holder = new CouponHolder(view);
                view.setTag(holder);
            } else {
                holder = (CouponHolder) view.getTag();
            }
            Coupon_Info mInfo = mInfos.get(i);
                holder.tvPrice.setText(mInfo.getFaceValue());
                holder.tvTitle.setText(mInfo.getCouponName());
                holder.tvCondition.setText("• " + mInfo.getAvailableDesc());
                holder.tvUseplace.setText("• " + mInfo.getOrderTypeDesc());
                holder.tvDate.setText("• " + mInfo.getValidDateDesc());

                int itemType = mInfo.getValidFlag();
                // The select icon appears only when validFlag is 1, and its image follows the
                // isSelect state.
                holder.ivSelect.setVisibility(itemType==1? View.VISIBLE:View.GONE);//显示选中按钮
                holder.ivSelect.setImageResource(mInfo.isSelect() ? R.drawable.icon_coupon_selected : R.drawable.icon_coupon_unselect);
                holder.ivState.setVisibility(View.GONE);//隐藏状态按钮

                // Text is in the active colours only when validFlag is 1; any other value greys it
                // out.
                holder.tvPrice.setTextColor(itemType==1 ? getResources().getColor(R.color.blue_main) : getResources().getColor(R.color.gray_shen2));
                holder.tvUnit.setTextColor(itemType==1 ? getResources().getColor(R.color.blue_main) : getResources().getColor(R.color.gray_shen2));
                holder.tvTitle.setTextColor(itemType==1 ? getResources().getColor(R.color.black_title) : getResources().getColor(R.color.gray_shen2));
                holder.tvCondition.setTextColor(itemType==1 ? getResources().getColor(R.color.black_666) : getResources().getColor(R.color.gray_shen2));
                holder.tvUseplace.setTextColor(itemType==1 ? getResources().getColor(R.color.black_666) : getResources().getColor(R.color.gray_shen2));
                holder.tvDate.setTextColor(itemType==1 ? getResources().getColor(R.color.black_666) : getResources().getColor(R.color.gray_shen2));
                // Only validFlag 0 gets the grey background; every other value gets the normal
                // one.
                holder.linItem.setBackgroundResource(itemType==0 ? R.drawable.icon_coupon_list_gray : R.drawable.icon_coupon_list);

                // For an unusable coupon, the line that matches the reason is set back to dark
                // text: invalidReason "validDateDesc" gives 3, so only tvDate stands out from the
                // grey.
                if (itemType == 0 ) {//不可用时突出显示原因
                    int reason = getType(mInfo.getInvalidReason());
                    if (reason == 1) {//availableDesc
                        holder.tvCondition.setTextColor(getResources().getColor(R.color.black_666));
                    } else if (reason == 2) {//orderTypeDesc
                        holder.tvUseplace.setTextColor(getResources().getColor(R.color.black_666));
                    } else if (reason == 3) {//validDateDesc
                        holder.tvDate.setTextColor(getResources().getColor(R.color.black_666));
                    }
                }

            return view;
        }
    }


    /**
     * Holds the child views of one row so getView avoids repeated findViewById calls.
     */
    private static class CouponHolder {
        private TextView tvPrice;
        private TextView tvTitle;
        private TextView tvCondition;
        private TextView tvUseplace;
        private TextView tvDate;
        private ImageView ivState;
        private ImageView ivSelect;
        private TextView tvUnit;
        private LinearLayout linItem;
        CouponHolder(View v) {
            this.tvPrice = (TextView) v.findViewById(R.id.tvItem_coupon_price);
            this.tvTitle = (TextView) v.findViewById(R.id.tvItem_coupon_title);
            this.tvCondition = (TextView) v.findViewById(R.id.tvItem_coupon_condition);
            this.tvUseplace = (TextView) v.findViewById(R.id.tvItem_coupon_useplace);
            this.tvDate = (TextView) v.findViewById(R.id.tvItem_coupon_date);
            this.ivState = (ImageView) v.findViewById(R.id.ivItem_coupon_state);
            this.ivSelect = (ImageView) v.findViewById(R.id.ivItem_coupon_select);
            this.tvUnit = (TextView) v.findViewById(R.id.tvItem_coupon_unit);
            this.linItem = (LinearLayout) v.findViewById(R.id.linItem_coupon);
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择优惠券");
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择优惠券");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With listCoupon null, a late message 49 after destruction returns early in setListView.
        listCoupon=null;
        setContentView(R.layout.view_null);
    }
    @Override
    public void onBackPressed(){
        Log.w("hurry", "选择优惠券：onBackPressed");
        getSelectCoupon();
        Intent intent = new Intent();
        intent.putExtra("price", price);
        intent.putExtra("couponId", couponId);
        setResult(560, intent);
        finish();
    }

}
