/*
 * Shows the details of a custom airport-transfer order and lets the user pay, request a refund,
 * confirm a refund or contact support. onCreate reads the order code, status and custom id from
 * the intent, starts the loading animation and calls getPlaneDetail. The OkHttp callbacks run off
 * the main thread, so they only store parsed data and post message codes to MyHandler, which
 * forwards them to postUI on the main thread: 49 fills the page through setViews, 147 shows the
 * placeholder, 80 ends the screen after a confirmed refund, and 2960 shows an error toast. The pay
 * button's action depends on the text setViews wrote into it.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.RecyclerPlaneorder_Adapter;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.PlaneOrder_Info;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * name： 定制订单接机接送详情页面
 */
public class MycustomOrder_Plane_Activity extends Activity implements View.OnClickListener {

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a finished
     * screen alive; onDestroy also empties its queue.
     */
    private final MyHandler handler = new MyHandler(this);
    private ScrollView scrollView;
    private LinearLayout linLoad;
    private RecyclerView recyclerPlane;
    private ListView listPersons;
    private TextView tvOrderCode, tvTravelDate, tvExplane,
            tvRefundPolicy, tvPrice, tvPay, tvState;
    private LoadingAnimManager<MycustomOrder_Plane_Activity> loadingAnimManager;
    /**
     * Written on the OkHttp callback thread just before message 49 is sent, and read on the main
     * thread only after that message arrives.
     */
    private PlaneOrder_Info mAllInfo;
    /**
     * Stays null until message 49 is handled; the "确认退款" branch in onClick reads it, and that text
     * is only set once the data is loaded.
     */
    private PlaneOrder_Info.OrderCustomFlightRspBean firstInfo;
    private List<PlaneOrder_Info.OrderApplicantRspsBean> personsInfo;
    private String orderCode;
    private int orderStatus;
    private int customId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plane_order);
        // Set to null once the animation is hidden, so the null checks in setViews and postUI hide
        // it at most once, whichever path runs first.
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);
        initViews();
        orderCode = getIntent().getStringExtra("orderCode");
        // Defaults to -1 when the caller gives no status; the value is only passed on to the
        // payment screen.
        orderStatus = getIntent().getIntExtra("orderStatus", -1);
        customId = getIntent().getIntExtra("customId",0);
        getPlaneDetail();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ivBack_plane_order :
                finish();
                break;

            case R.id.iv_plane_order_kefu :
                contactKefu();
                break;

            case R.id.tv_plane_pay :
                // Picks the action by the button's current text, which setViews chose from the
                // order status, so those strings must match exactly. An empty label (statuses 3,
                // 5, 6) matches no case and does nothing.
                String pay = tvPay.getText().toString();
                Log.w("hurry", "pay:" + pay);
                switch (pay) {
                    case "确认退款":
                        showPop(this,firstInfo.getOrderCode());
                        break;
                    case "去付款":
                        doPay();
                        break;
                    case "申请退款" :
                        cancelOrder("refund_plane");
                        break;
                }
                break;
        }
    }

    private void setViews(){
        tvOrderCode.setText(firstInfo.getOrderCode());
        tvTravelDate.setText(MyTools.initDate("yyyy-MM-dd",firstInfo.getCreateDate()));
        tvExplane.setText(firstInfo.getContent());
        tvRefundPolicy.setText(firstInfo.getRefundPolicy());
        tvPrice.setText("￥"+firstInfo.getAmount());
        OrderCancelBriefRsp cancelInfo =mAllInfo.getOrderCancelBriefRsp();

        // Status 0 offers payment, 1 and 2 both show paid with a refund request, 3 and 5 show
        // completed, 4 depends on the cancel record, and 6 shows closed. Statuses 3, 5 and 6 hide
        // the button.
        int t = firstInfo.getOrderStatus();
        String _pay="",_state="";
        if(t==0){//0=待付款
            _pay="去付款";
            _state="待付款";
        }else if(t==1){
            _state="已付款";
            _pay="申请退款";
        }else if(t==2){
            _state="已付款";
            _pay="申请退款";
        }else if(t==3){
            _state="已完成";
            tvPay.setVisibility(View.GONE);
        }else if(t==4){//退款中
            // Builds the refund reason from two optional parts. For example, a reason of "行程变更"
            // and a remark of "无" give "退款原因：行程变更,无"; with an empty reason only the remark follows
            // the label.
            String reason = cancelInfo.getCancelReason();
            String reason2 = cancelInfo.getRemark();
            if (reason != null && reason.length() != 0) {
                reason = reason+",";
            }else {
                reason="";
            }
            if (reason2 == null || reason2.length() == 0) {

                reason2="";
            }
            // Cancel status 1 shows the refund amount and makes the button visible as "确认退款". Any
            // other cancel status shows only "退款中" and hides the button.
            if(cancelInfo.getCancelStatus()==1){
                _state="退款中，退款金额 "+cancelInfo.getActualRefundAmount()+" 元\n"+"退款原因："+reason+reason2;
                _pay = "确认退款";
                tvPay.setVisibility(View.VISIBLE);
            }else {
                _state="退款中";
                tvPay.setVisibility(View.GONE);
            }

        }else if(t==5) {
            _state="已完成";
            tvPay.setVisibility(View.GONE);
        }else if(t==6) {
            _state="已关闭";
            tvPay.setVisibility(View.GONE);
        }
        // For statuses 3, 5 and 6, _pay is still "", so the hidden button gets an empty label. An
        // unknown status leaves both labels empty and keeps the button's current visibility.
        tvPay.setText(_pay);
        tvState.setText(_state);

        personsInfo = mAllInfo.getOrderApplicantRsps();

        // The adapter is only replaced when there are passengers. An empty or null list keeps
        // whatever adapter the view already had.
        if(personsInfo!=null && personsInfo.size()>0){
            listPersons.setAdapter(new PersonsAdapter());
        }

        List<PlaneOrder_Info.CustomItemFlightRspListBean> planesInfo = mAllInfo.getCustomItemFlightRspList();
        if(planesInfo!=null && planesInfo.size()>0){
            RecyclerPlaneorder_Adapter rvAdapter = new RecyclerPlaneorder_Adapter(planesInfo);
            recyclerPlane.setAdapter(rvAdapter);
        }

        // The scroll reset is posted 200 ms later, after the adapters set above have had a chance
        // to lay out, so the page opens at the top.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        },200);
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
    }

    //跳转到支付方式界面
    private void doPay(){
        Intent intent = new Intent(this,PayType_Activity.class);
        intent.putExtra("orderCode",orderCode);
        // The payment screen receives the amount as a string built by concatenation, not as a
        // number.
        intent.putExtra("totalFee",""+firstInfo.getAmount());
        intent.putExtra("guideId",2);
        intent.putExtra("orderStatus",orderStatus);
        intent.putExtra("customId",customId);
        startActivity(intent);
    }

    //跳转到取消订单界面
    private void cancelOrder(String type){
        Intent intent = new Intent(this,CancelOrder_Activity.class);
        intent.putExtra("orderCode",orderCode);
        intent.putExtra("decorId",0);
        intent.putExtra("showDesc",false);
        intent.putExtra("type",type);
        // The child is started with request code 17. onActivityResult only checks for a result
        // code of 17 before it reloads the details.
        startActivityForResult(intent,17);
    }

    //确认退款单
    public void sureRefund(String code){
        String url = "https://api.travel.example/services/cancelOrder/confirmOrderOfUser.do?orderCode="+code;
        Log.w("hurry","确认退款单url="+url);
        // MyTools.userIdAndToken is appended directly after the orderCode query value, and the
        // code itself is not URL-encoded.
        Request request = new Request.Builder().url(url + MyTools.userIdAndToken(this)).build();

        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure="+e.getMessage());
                // Sent without an obj, so postUI falls back to its generic network-failure text.
                handler.sendEmptyMessage(2960);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp thread, so no view is touched here; every outcome is handed
                // to the handler.
                String res = response.body().string();
                Log.w("hurry","onResponse="+res);
                try{
                    JSONObject object = new JSONObject(res);
                    // A code of 200 sends 80. Any other code sends 2960 carrying the server's
                    // message. If the "code" or "message" key is missing, a JSONException ends up
                    // as 2960 with the generic text.
                    if(object.getInt("code") == 200){
                        handler.sendEmptyMessage(80);
                    }else{
                        Message msg = new Message();
                        msg.what=2960;
                        msg.obj=object.getString("message");
                        handler.sendMessage(msg);
                    }
                }catch (JSONException e){
                    handler.sendEmptyMessage(2960);
                    e.printStackTrace();
                }
            }
        });
    }

    //弹出确认退款的对话框
    private void showPop(Context mContext, final String code){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        // Not cancelable, so only the two buttons can close it, and no refund is confirmed by
        // accident through back or outside taps.
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        // Sets the window width to 280 dp converted to pixels after show(), on the dialog's own
        // window attributes.
        params.width = MyTools.dip2px(280, mContext);
        _dialog.getWindow().setAttributes(params);

        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText("确认退款金额无误？");
        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the request; success or failure comes back later through the handler
                // as 80 or 2960.
                sureRefund(code);
                _dialog.dismiss();
            }
        });
    }

    //查询接机接送订单详情信息
    private void getPlaneDetail(){
        // Used both for the first load and for the reload after a successful cancel in
        // onActivityResult.
        String url ="https://api.travel.example/services/orderCustom/getOrderCustomOfFlight.do?orderCode=" + orderCode;
        Log.w("hurry","获取定制单  机票详情：url="+url);
        Request request = new Request.Builder().url(url + MyTools.userIdAndToken(this)).build();

        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reslut =response.body().string();
                Log.w("hurry","机票详情 onResponse:"+reslut);
                try {
                    JSONObject object =new JSONObject(reslut);

                    if(object.getInt("code")==200){
                        JSONObject objResult = object.getJSONObject("result");
                        // mAllInfo is assigned before the message is queued, so postUI always sees
                        // the parsed object when it handles 49.
                        mAllInfo =new Gson().fromJson(objResult.toString(), PlaneOrder_Info.class);
                        handler.sendEmptyMessage(49);
                    }else {
                        // Any non-200 code is treated like a network failure and leads to the
                        // placeholder view.
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    //Views的绑定以及相关监听事件的绑定
    private void initViews(){
        scrollView = (ScrollView) findViewById(R.id.scroll_plane_order);
        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        recyclerPlane = (RecyclerView) findViewById(R.id.recycler_plane_order);
        MyTools.setRecyclerLin(this,recyclerPlane);

        listPersons = (ListView) findViewById(R.id.list_plane_order);
        tvOrderCode = (TextView) findViewById(R.id.tv_plane_ordercode);
        tvTravelDate = (TextView) findViewById(R.id.tv_plane_traveldate);
        tvExplane = (TextView) findViewById(R.id.tv_plane_explain);
        tvRefundPolicy = (TextView) findViewById(R.id.tv_plane_refundpolicy);
        tvPrice = (TextView) findViewById(R.id.tv_plane_price);
        tvPay = (TextView) findViewById(R.id.tv_plane_pay);
        tvState = (TextView) findViewById(R.id.tv_plane_state);

        findViewById(R.id.ivBack_plane_order).setOnClickListener(this);
        findViewById(R.id.iv_plane_order_kefu).setOnClickListener(this);
        // The back icon, the support icon and the pay button all go through this activity's
        // onClick switch.
        tvPay.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //取消订单成功，就刷新详情
        if(resultCode==17){
            getPlaneDetail();
        }
    }

    //联系客服
    private void contactKefu(){
        StatusCode status = NIMClient.getStatus();
        // Compares the enum constant's name as a string. Any status other than LOGINED logs in
        // again before the chat opens.
        if(status.toString().equals("LOGINED")){
            Log.w("hurry","云信用户登录状态："+status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P,null,null,false);
        }else {
            doLogin(""+MyConstant.kefu_1);
        }

    }

    //重新登录云信的方法
    public void doLogin(final String id) {
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry","从新登陆：onSuccess");
                        NimUIKit.startChatting(MycustomOrder_Plane_Activity.this, id, SessionTypeEnum.P2P,null,null,false);
                    }

                    @Override
                    public void onFailed(int i) {
                        Log.w("hurry","从新登陆：onFailed");
                        MyTools.doToastShort(MycustomOrder_Plane_Activity.this,"联系客服失败，请稍后重试！");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry","从新登陆：onException");
                        MyTools.doToastShort(MycustomOrder_Plane_Activity.this,"联系客服失败，请稍后重试！");
                    }
                };
        // Logs in with the credentials from MyTools.loginInfo. On success the chat with the given
        // id opens; a failure or exception shows the same retry toast.
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }

    private static class MyHandler extends Handler {
        private WeakReference<MycustomOrder_Plane_Activity > mActivity;

        MyHandler( MycustomOrder_Plane_Activity  av) {
            mActivity = new WeakReference< MycustomOrder_Plane_Activity >(av);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is silently dropped.
            if(mActivity.get()!=null){
                mActivity.get().postUI(msg);
            }
        }
    }

    private void postUI(Message msg){
        switch (msg.what){
            case 147:
                // A failed load hides the animation and shows the placeholder layout instead of
                // the empty detail views.
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                linLoad.setVisibility(View.VISIBLE);
                break;

            case 49:
                firstInfo=mAllInfo.getOrderCustomFlightRsp();
                // If the result has no flight block, nothing is filled in and 147 hides the
                // loading animation and shows the placeholder.
                if(firstInfo!=null){
                    setViews();
                    linLoad.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessage(147);
                }
                break;

            case 80:
                MyTools.doToastShort(this,"退款成功！");
                // After a confirmed refund the screen closes with result code 18, so the caller
                // can tell that outcome from a plain back press.
                setResult(18);
                finish();
                break;

            case 2960:
                // Shows the server's message when the failure carried one, otherwise a generic
                // network hint.
                MyTools.doToastShort(this, msg.obj instanceof String ? (String) msg.obj : "确认退款失败，请检查网络后重试！");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("定制订单>接送机订单页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("定制订单>接送机订单页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending messages and the delayed scroll runnable. Requests still in flight
        // are not cancelled; a late reply only reaches the handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * View holder for a passenger row, kept in the row's tag so recycled rows skip findViewById.
     */
    static class PersonHolder{
        TextView tvName,tvCode;
    }
    //定制详情的旅客
    class PersonsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reads the activity's personsInfo field at call time. The adapter is only created
            // when that list is non-empty.
            return personsInfo.size();
        }

        @Override
        public Object getItem(int i) {
            return personsInfo.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            PersonHolder holder;
            if(view==null){
                // New rows are inflated only when the ListView offers no recycled view to reuse.
                view = getLayoutInflater().inflate(R.layout.item_plane_persons,null);
                holder = new PersonHolder();
                holder.tvName =(TextView)view.findViewById(R.id.tvItem_plane_persons_name);
                holder.tvCode = (TextView) view.findViewById(R.id.tvItem_plane_persons_code);
                view.setTag(holder);
            }else {
                holder = (PersonHolder) view.getTag();
            }
            holder.tvName.setText(personsInfo.get(i).getApplicantName());
            // Concatenating with "" turns the passport value into text, whatever its type.
            holder.tvCode.setText(""+personsInfo.get(i).getPassport());
            return view;
        }
    }
}
