/*
 * Shows one custom travel order. onCreate reads the order ID and caller code from the intent,
 * starts a loading animation and fetches the detail over HTTP. The OkHttp callback parses the JSON
 * into mAllInfo on a background thread, then signals the main-thread handler with 49 on success or
 * 147 on failure. The handler stops the animation, and setViews fills the requirement fields and
 * binds the sub-order list through MyTypeAdapter. Tapping a deposit, ticket or itinerary row opens
 * its screen, and a result code of 18 from that screen re-fetches the detail; the support icon
 * opens an IM chat, logging in first when needed.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Mycustom_Detail_Info;
import com.caldadex.tools.infos.Mycustom_Orderdetail_Info;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定制订单--详情
 */
public class MycustomOrder_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Covers the page until a successful load with a brief; it is hidden only in the handler's 49
     * branch, so on failure it stays visible under the error icon and text.
     */
    private LinearLayout linLoad;   //加载中布局容器
    private ImageView ivErr;        //网络错误图标
    private TextView tvErr;        //网络加载失败

    /**
     * Lists the sub-orders of this custom order; it gets an adapter only when the server returns
     * at least one row.
     */
    private ListView listViewType; //订单类型容器

    private TextView tvName, tvAddress, tvMobile,
            tvDays, tvPersons, tvTag, tvStartAddress, tvStartDate,
            tvFlight, tvHotel, tvMeals, tvCars, tvOtherWant, tvTrustFee;   //定制订单详情

    /**
     * Filled in setViews from mAllInfo and read by both MyTypeAdapter and onItemClick, so the list
     * and the click handler always index the same data.
     */
    private List<Mycustom_Orderdetail_Info.OrderCustomBriefRspsBean> typeInfos;   //列表的数据源

    private LoadingAnimManager<MycustomOrder_Activity> loadingAnimManager; //加载动画
    /**
     * Written by the OkHttp callback on a background thread and read by the handler only after
     * message 49 is posted, which orders the write before the read.
     */
    private Mycustom_Orderdetail_Info mAllInfo = null;
    /**
     * The brief taken out of mAllInfo; setViews reads every detail field from it and runs only
     * when it is non-null.
     */
    private Mycustom_Detail_Info.CustomOrderBriefRspBean firstInfo = null;
    private int customId;   //详情页查询的定制单的ID
    /**
     * Only the value 2 changes behaviour: both back paths then start MyOrders_Activity with from=2
     * before finishing.
     */
    private int from;   //详情页来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycustom_order);
        initViews();
        // A missing extra yields 0, and only IDs above 0 start the animation and the request.
        customId = getIntent().getIntExtra("customId", 0);
        from = getIntent().getIntExtra("from", 0);

        if (customId > 0) {
            //加载动画
            loadingAnimManager = new LoadingAnimManager<>(MycustomOrder_Activity.this);
            // The manager is cleared by the first handler message, so later refreshes from
            // onActivityResult load without an animation.
            loadingAnimManager.showAnim(true);
            getMyCustomOrderDetail();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_mycustom_order:
                // Back icon and hardware back key share this rule: when opened with from 2, the
                // orders list is started again before this screen closes.
                if (from == 2) {
                    Intent intent = new Intent(this, MyOrders_Activity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.iv_mycustom_order_kefu:
                contactKefu();
                break;
        }
    }


    /**
     * Builds one row per sub-order: its item type as a label, its amount with a yuan sign and its
     * status text. A new row view is inflated on every getView call.
     */
    class MyTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return typeInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = getLayoutInflater().inflate(R.layout.item_mycustom_orderdetail, viewGroup, false);
            TextView tvType = (TextView) view.findViewById(R.id.tvItem_mycustom_order_type);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvItem_mycustom_order_deposit);
            TextView tvState = (TextView) view.findViewById(R.id.tvItem_mycustom_order_state);
            Mycustom_Orderdetail_Info.OrderCustomBriefRspsBean _info = typeInfos.get(i);

            int type = _info.getItemType();
            String _itemType = "";
            // Types 0 to 5 map to deposit, air ticket, itinerary, tips, album and other; any other
            // value leaves the label empty.
            switch (type) {
                case 0:
                    _itemType = "定金";
                    break;
                case 1:
                    _itemType = "机票";
                    break;
                case 2:
                    _itemType = "行程方案";
                    break;
                case 3:
                    _itemType = "锦囊";
                    break;
                case 4:
                    _itemType = "纪念册";
                    break;
                case 5:
                    _itemType = "其他";
                    break;
            }
            tvType.setText(_itemType);
            tvPrice.setText("￥" + _info.getAmount());
            int state = _info.getOrderStatus();
            String _state = "";
            Log.w("hurry", "state=" + state);
            // Several codes share a label: 1 and 2 both show paid, 3 and 5 both show completed;
            // codes outside 0 to 6 show an empty status.
            if (state == 0) {
                _state = "待付款";
            } else if (state == 1) {
                _state = "已付款";
            } else if (state == 2) {
                _state = "已付款";
            } else if (state == 3) {
                _state = "已完成";
            } else if (state == 4) {
                _state = "退款中";
            } else if (state == 5) {
                _state = "已完成";
            } else if (state == 6) {
                _state = "已关闭";
            }

            tvState.setText(_state);

            return view;
        }
    }

    /**
     * Copies the brief into the text views, using the word for none when a value is empty; a start
     * date of 0 counts as empty, any other value is formatted as yyyy-MM-dd. Requires firstInfo
     * and mAllInfo to be non-null, which the handler checks for firstInfo before calling.
     */
    private void setViews() {
        tvName.setText(firstInfo.getCustomerName());
        tvAddress.setText(firstInfo.getDestination());
        tvMobile.setText(firstInfo.getMobile());
        tvDays.setText(firstInfo.getPlayDay() + "天");
        tvPersons.setText(firstInfo.getAdultNum() + "个成人," + firstInfo.getChildrenNum() + "个儿童");
        tvTag.setText(TextUtils.isEmpty(firstInfo.getTag()) ? "无" : firstInfo.getTag());
        tvStartAddress.setText(TextUtils.isEmpty(firstInfo.getStartAddress()) ? "无" : firstInfo.getStartAddress());
        tvStartDate.setText(firstInfo.getStartDate() == 0L ? "无" : MyTools.initDate("yyyy-MM-dd", firstInfo.getStartDate()));
        String flightRequire = firstInfo.getFlightRequire();       //航班要求
        int isTransfer = firstInfo.getIsTransfer();    //是否接受转机
        // A comma follows the flight requirement only when it is present: "morning" with
        // isTransfer 0 gives "morning, " plus the no-transfer text, while an empty requirement
        // gives the transfer text alone.
        tvFlight.setText((TextUtils.isEmpty(flightRequire) ? "" : flightRequire) + (TextUtils.isEmpty(flightRequire) ? "" : ", ")
                + (isTransfer == 0 ? "不接受转机" : "接受转机"));


        String hotelStar = firstInfo.getHotelStar();            //酒店星级
        String appointHotel = firstInfo.getAppointHotel();      //指定酒店
        String hotelAddress = firstInfo.getHotelAddress();      //酒店地址
        // Commas are added only between non-empty parts: star "5", hotel "H", address "A", type
        // "T" builds "5 (H),A,T"; with no star it becomes " (H)A,T". The appointed hotel sits in
        // parentheses and takes no part in the comma rule.
        if (!TextUtils.isEmpty(hotelStar) && !TextUtils.isEmpty(hotelAddress)) {
            hotelAddress = "," + hotelAddress;
        }
        String hotelHomeType = firstInfo.getHotelHomeType();  //住宿方式
        // Tests hotelAddress after its possible comma prefix, so any non-empty address, with or
        // without the prefix, still earns the type its comma.
        if (!TextUtils.isEmpty(hotelHomeType) && (!TextUtils.isEmpty(hotelStar) || !TextUtils.isEmpty(hotelAddress))) {
            hotelHomeType = "," + hotelHomeType;
        }
        StringBuilder _hotelRequire = new StringBuilder();
        _hotelRequire.append(hotelStar == null ? "" : hotelStar)
                .append((TextUtils.isEmpty(appointHotel) ? "" : " (" + appointHotel + ")"))
                .append(hotelAddress == null ? "" : hotelAddress)
                .append(hotelHomeType == null ? "" : hotelHomeType);
        // TextUtils.isEmpty accepts the builder as a CharSequence, so the none text is shown only
        // when all four hotel parts were empty or null.
        tvHotel.setText(TextUtils.isEmpty(_hotelRequire) ? "无" : _hotelRequire);

        tvMeals.setText(TextUtils.isEmpty(firstInfo.getDinnerRequire()) ? "无" : firstInfo.getDinnerRequire());
        tvCars.setText(TextUtils.isEmpty(firstInfo.getCarRequire()) ? "无" : firstInfo.getCarRequire());

        String guideRequire = firstInfo.getGuideRequire();           //导游要求
        String journeyRequire = firstInfo.getJourneyRequire();      //行程要求

        // Same comma rule as the hotel line: guide "G", journey "J" and remark "R" give "G,J,R",
        // and with no guide they give "J,R".
        if (!TextUtils.isEmpty(guideRequire) && !TextUtils.isEmpty(journeyRequire)) {
            journeyRequire = "," + journeyRequire;
        }
        String remark = firstInfo.getRemark();    //其他要求
        if (!TextUtils.isEmpty(remark) && (!TextUtils.isEmpty(guideRequire) || !TextUtils.isEmpty(journeyRequire))) {
            remark = "," + remark;
        }

        StringBuilder _otherRequire = new StringBuilder();
        _otherRequire.append(guideRequire == null ? "" : guideRequire)
                .append(journeyRequire == null ? "" : journeyRequire)
                .append(remark == null ? "" : remark);
        tvOtherWant.setText(TextUtils.isEmpty(_otherRequire) ? "无" : _otherRequire);
        // The budget arrives with & between entries; each & becomes a line break, so "a&b" shows
        // on two lines.
        tvTrustFee.setText(TextUtils.isEmpty(firstInfo.getBudget()) ? "无" : firstInfo.getBudget().replaceAll("&", "\n"));

        //列表遍历不同类型订单
        typeInfos = mAllInfo.getOrderCustomBriefRsps();
        if (typeInfos != null && typeInfos.size() > 0) {
            listViewType.setAdapter(new MyTypeAdapter());
        }
    }

    /**
     * Appends the user ID and token from MyTools to the query and sends the request
     * asynchronously; it is called from onCreate and again after a child screen returns result 18.
     */
    private void getMyCustomOrderDetail() {
        String url = "https://api.travel.example/services/orderCustom/getOrderCustomDetail.do?customId=" + customId
                + MyTools.userIdAndToken(this);
        Log.w("hurry", "获取定制单  订单详情：customId=" + customId);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reslut = response.body().string();
                Log.w("hurry", "订单详情 onResponse:" + reslut);

                try {
                    JSONObject object = new JSONObject(reslut);
                    // Only a JSON code of 200 counts as success; any other code, invalid JSON or a
                    // missing code or result key ends in message 147.
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        mAllInfo = new Gson().fromJson(objResult.toString(), Mycustom_Orderdetail_Info.class);

                        handler.sendEmptyMessage(49);
                    } else {
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the main thread as a field, so its messages run where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message ends the loading animation, and nulling the manager makes that happen
            // only once.
            if (loadingAnimManager != null) {
                loadingAnimManager.showAnim(false);
                loadingAnimManager = null;
            }

            switch (msg.what) {
                case 49:
                    firstInfo = mAllInfo.getCustomOrderBriefRsp();
                    // A success reply without a brief stops the animation but leaves the loading
                    // layout shown and fills no fields.
                    if (firstInfo != null) {
                        setViews();
                        linLoad.setVisibility(View.GONE);
                    }
                    break;
                case 98:
                    ivErr.setVisibility(View.VISIBLE);
                    tvErr.setVisibility(View.VISIBLE);
                    break;
                case 147:   //加载失败
                    ivErr.setVisibility(View.VISIBLE);
                    tvErr.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Looks up every view once and wires the back icon, the support icon and list rows to this
     * activity's listeners.
     */
    private void initViews() {
        linLoad = (LinearLayout) findViewById(R.id.linLoad_mycustom_order);
        ivErr = (ImageView) findViewById(R.id.ivNetErr_mycustom_order);
        tvErr = (TextView) findViewById(R.id.tvNetErr_mycustom_order);
        listViewType = (ListView) findViewById(R.id.list_mycustom_order_type);
        listViewType.setFocusable(false);
        tvName = (TextView) findViewById(R.id.tv_mycustom_order_name);
        tvAddress = (TextView) findViewById(R.id.tv_mycustom_order_address);
        tvMobile = (TextView) findViewById(R.id.tv_mycustom_order_mobile);
        tvDays = (TextView) findViewById(R.id.tv_mycustom_order_days);
        tvPersons = (TextView) findViewById(R.id.tv_mycustom_order_persons);
        tvTag = (TextView) findViewById(R.id.tv_mycustom_order_tag);
        tvStartAddress = (TextView) findViewById(R.id.tv_mycustom_order_startAddress);
        tvStartDate = (TextView) findViewById(R.id.tv_mycustom_order_startDate);
        tvFlight = (TextView) findViewById(R.id.tv_mycustom_order_flight);
        tvHotel = (TextView) findViewById(R.id.tv_mycustom_order_hotel);
        tvMeals = (TextView) findViewById(R.id.tv_mycustom_order_meals);
        tvCars = (TextView) findViewById(R.id.tv_mycustom_order_cars);
        tvOtherWant = (TextView) findViewById(R.id.tv_mycustom_order_otherwant);
        tvTrustFee = (TextView) findViewById(R.id.tv_mycustom_order_trustFee);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_mycustom_order);
        ImageView iv_kefu = (ImageView) findViewById(R.id.iv_mycustom_order_kefu);

        ivBack.setOnClickListener(this);
        iv_kefu.setOnClickListener(this);
        listViewType.setOnItemClickListener(this);
    }

    //联系客服
    private void contactKefu() {
        // The status is matched by its enum name; when the IM client is already logged in the P2P
        // chat with kefu_1 opens at once, otherwise doLogin logs in and opens it on success.
        StatusCode status = NIMClient.getStatus();
        if (status.toString().equals("LOGINED")) {
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
        } else {
            doLogin(MyConstant.kefu_1 + "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        Mycustom_Orderdetail_Info.OrderCustomBriefRspsBean _info = typeInfos.get(i);
        int _type = _info.getItemType();
        // Only deposit, air ticket and itinerary rows open a screen; taps on other types do
        // nothing.
        if (_type == 0 || _type == 1 || _type == 2) {
            Intent intent = new Intent();
            switch (_type) {
                case 0:
                    intent.setClass(this, MycustomOrder_Deposit_Activity.class);    //定金
                    break;
                case 1:
                    intent.setClass(this, MycustomOrder_Plane_Activity.class);      //机票
                    break;
                case 2:
                    intent.setClass(this, MycustomOrder_Trip_Activity.class);      //行程方案
                    break;
            }
            // The child screen gets the sub-order code, its status and the parent customId, enough
            // to load its own data and identify this order.
            intent.putExtra("orderCode", _info.getOrderCode());              //加载哪个类型的订单信息
            intent.putExtra("orderStatus", _info.getOrderStatus());         //加载哪个类型的订单的状态信息
            intent.putExtra("customId", customId);       //要查询哪个定制单
            startActivityForResult(intent, 18);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Tests resultCode, not requestCode, so a child that finishes with result 18 causes a full
        // re-fetch of this page.
        if (resultCode == 18) {
            //刷新当前页面
            getMyCustomOrderDetail();
        }
    }

    /**
     * Logs into the IM service with the credentials from MyTools.loginInfo, then opens a P2P chat
     * with id; login failure or an exception shows a short retry toast instead.
     */
    public void doLogin(final String id) {
        // 登录
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.w("hurry", "从新登陆：onSuccess");
                NimUIKit.startChatting(MycustomOrder_Activity.this, id, SessionTypeEnum.P2P, null, null, false);
            }

            @Override
            public void onFailed(int errorCode) {
                Log.w("hurry", "从新登陆：onFailed");
                MyTools.doToastShort(MycustomOrder_Activity.this, "联系客服失败，请稍后重试！");
            }

            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry", "从新登陆：onException");
                MyTools.doToastShort(MycustomOrder_Activity.this, "联系客服失败，请稍后重试！");
            }
        };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this))
                .setCallback(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are ignored, so one press closes the screen just once,
        // with the same from-2 rule as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.w("hurry", "订单详情退出");
            if (from == 2) {
                Intent intent = new Intent(this, MyOrders_Activity.class);
                intent.putExtra("from",2);
                startActivity(intent);
            }
            finish();
        }
        // False is returned for every key, including the handled back press.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name, so the analytics agent
        // can pair them into one visit.
        MobclickAgent.onPageStart("定制订单页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("定制订单页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swaps the content view for the empty view_null layout after teardown, so the detail
        // views are no longer the window's content.
        setContentView(R.layout.view_null);
    }
}
