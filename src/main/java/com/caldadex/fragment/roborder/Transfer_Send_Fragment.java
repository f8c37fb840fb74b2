/*
 * Books an airport drop-off ride: the user picks an airport, a start place and a departure time,
 * and once all three are set a GET request fetches a price quote listing car sizes. Clicks open
 * picker activities whose results return through onActivityResult, which stores the choice and
 * re-requests the quote when the other two inputs already exist. Network callbacks post numbered
 * messages to a weakly held Handler, and postUI applies them to the views: 49 and 147 for the
 * quote, 216 and 2220 for the travel-fund lookup that comes before the order submission screen.
 * The confirm step relies on orderInfo and carInfo having been filled by a successful quote.
 */
package com.caldadex.fragment.roborder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.ArrivePlaceInfo;
import com.caldadex.tools.infos.PickUpPriceInfo;
import com.caldadex.tools.infos.PickupOrderInfo;
import com.caldadex.tools.infos.SelectAirportInfo;
import com.caldadex.views.wheeldatetimepicker.DateChooseWheelViewDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送机
 */

public class Transfer_Send_Fragment extends Fragment implements View.OnClickListener, OKHttpHelper.OkHttpListener {

    private View mView;
    private OKHttpHelper<Transfer_Activity> okHttpHelper;
    /**
     * Departure time in epoch milliseconds, sent as the startDate query parameter and copied into
     * the submitted order; 0 until a time is chosen.
     */
    private long startDate;
    /**
     * num1 and num2 are the two passenger counters, carSit is the seat count of the chosen car,
     * and carIndex is the position of the chosen car in the quoted list. While carSit is 0, no car
     * is known and both add buttons do nothing.
     */
    private int num1, num2, carSit, carIndex;


    private LinearLayout linOtherInfo, linBottom, linPlace;
    private TextView tvAirport, tvStartPlace, tvStartPlace2, tvGoTime;
    private TextView tvCarType, tvNum1, tvNum2, tvTotalFee, tvTotalFee2;
    private TextView tvSure, tvPlace;

    private ImageView ivPlace;

    private SelectAirportInfo airportInfo;
    private ArrivePlaceInfo arrivePlaceInfo;
    /**
     * Latest price quote, replaced on every successful quote response.
     */
    private PickUpPriceInfo orderInfo;
    private PickUpPriceInfo.ItemSitsBean carInfo;

    private EditText etRemark;

    /**
     * The counters start at 1 and 0, the lowest values the reduce buttons allow.
     */
    public Transfer_Send_Fragment() {
        startDate = 0;
        num1 = 1;
        num2 = 0;
        carSit = 0;
        carIndex = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.w("hurry", "送机 onCreateView");
        mView = inflater.inflate(R.layout.frag_transfer_send, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pick_reduce1:
                if (num1 != 1){
                    num1--;
                    tvNum1.setText("" + num1);
                }
                break;
            case R.id.iv_pick_add1:
                // Keeps num1 + num2 at most carSit - 1. With carSit 5 and num2 1, adding stops
                // once num1 reaches 3, for a total of 4.
                if (num1 < carSit - num2 - 1){
                    num1++;
                    tvNum1.setText("" + num1);
                }
                break;
            case R.id.iv_pick_reduce2:
                if (num2 != 0){
                    num2--;
                    tvNum2.setText("" + num2);
                }
                break;
            case R.id.iv_pick_add2:
                if (num2 < carSit - num1 - 1) {
                    num2++;
                    tvNum2.setText("" + num2);
                }
                break;
            case R.id.lin_pick_carType:
                Intent intent3 = new Intent(getActivity(), SelectSits_Activity.class);
                // Passes the quoted car list to the picker, so orderInfo must already hold a
                // completed quote.
                intent3.putExtra("data", orderInfo.getItemSits());
                startActivityForResult(intent3, 103);
                break;
            case R.id.tv_pick_sure:
                //判断是否登录，已登陆就提交，没登陆就去登录
                if (MyTools.userIsLogin(getActivity())) {
                    // Stays disabled until postUI handles 216 or 2220, so repeated taps cannot
                    // start overlapping fund requests.
                    tvSure.setClickable(false);
                    doNetWork(2);
                } else {
                    Intent intentLogin = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                    intentLogin.putExtra("type","return");
                    // The login intent, with its "return" type extra, is copied into a new Intent
                    // before it is started.
                    startActivity(new Intent(intentLogin));
                }
                break;
            case R.id.lin_send_airport:
                Intent intent = new Intent(getActivity(), SelectAirport_Activity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.lin_send_startPlace:
                // The start-place picker is centred on the airport's city coordinates, so an
                // airport has to be chosen first.
                if (airportInfo == null) {
                    MyTools.doToastShort(getActivity(), "请选择送达机场");
                }else {
                    Intent intent2 = new Intent(getActivity(), SelectArrivePlace_Activity.class);
                    intent2.putExtra("tag", 2);
                    intent2.putExtra("lat",airportInfo.getCityLat());
                    intent2.putExtra("lng",airportInfo.getCityLng());
                    startActivityForResult(intent2, 2);
                }
                break;
            case R.id.lin_send_goTime:
                showDatePick();
                break;
        }
    }

    /**
     * Opens the wheel picker; its callback checks the chosen time and requests a quote when the
     * airport and start place are both known.
     */
    private void showDatePick() {
        Log.w("hurry", "showDatePick");
        DateChooseWheelViewDialog startDateChooseDialog = new DateChooseWheelViewDialog(getActivity(),
                new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String date) {
                        // Hidden on every pick; only message 49 with no unreach reason shows it
                        // again.
                        linOtherInfo.setVisibility(View.GONE);
                        Log.w("hurry","date = "+date);
                        if (!TextUtils.isEmpty(date)) {
                            long pickedDate = MyTools.dateToLong(date, "yyyy年MM月dd日 HH:mm");
                            // 2 * 60 * 60 * 1000 = 7,200,000 ms. So a time picked at 10:00 for
                            // 11:30 is rejected, while 12:00 or later passes.
                            long now = System.currentTimeMillis() +  2 * 60 * 60 * 1000;
                            if (pickedDate < now) {
                                MyTools.doToastLong(getActivity(), "出发时间须在当前时间两小时之后！");
                                // Returning here skips setText, so the label keeps the previous
                                // time and startDate is unchanged.
                                return;
                            }
                            startDate = pickedDate;
                            if (arrivePlaceInfo != null && airportInfo != null) {
                                doNetWork(1);
                            }
                        }
                        tvGoTime.setText(date);
                    }
                });
        startDateChooseDialog.showDateChooseDialog();
    }

    /**
     * Type 1 requests the price quote and needs airportInfo and arrivePlaceInfo set. Any other
     * type requests the user's travel fund, with the user id and token appended to the URL.
     */
    private void doNetWork(int type) {
        if (okHttpHelper == null) {
            // Created lazily and cast to Transfer_Activity, so this fragment has to be hosted by
            // that activity or the cast throws ClassCastException.
            okHttpHelper = new OKHttpHelper<>((Transfer_Activity) getActivity());
        }
        if (type == 1) {
            String url = "https://api.transfer-service.example/services/orderPickup/calculateDrivingPrice.do?cityCode=" + airportInfo.getCityCode() +
                    "&startLat=" + arrivePlaceInfo.getLat() +"&startLng=" + arrivePlaceInfo.getLng() +"&startDate=" + startDate +
                    "&endLat=" + airportInfo.getLat() + "&endLng=" + airportInfo.getLng() + "&threeCode=" + airportInfo.getThreeCode();
            // The tag given here comes back in onPostOk or onPostFalse and tells the quote reply
            // from the fund reply.
            okHttpHelper.doGet(url, this, 1);
        } else {
            String url = "https://api.transfer-service.example/services/accountFund/getUserTravelFund.do" + MyTools.userIdAndToken2(getContext());
            okHttpHelper.doGet(url, this, 2);
        }
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        Log.w("hurry", "onPostOk:tag = " + tag + "\nresult = " + result);
        if (tag == 1) {
            try {
                JSONObject obj = result.getJSONObject("result");
                // Gson maps the "result" object onto PickUpPriceInfo. A missing "result" key
                // raises JSONException, which leads to the network-error placeholder through
                // message 147.
                orderInfo = new Gson().fromJson(obj.toString(), PickUpPriceInfo.class);
                handler.sendEmptyMessage(49);
            } catch (JSONException e) {
                handler.sendEmptyMessage(147);
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object1 = result.getJSONObject("result");
                // The double is turned into a string and parsed as a Float, so msg.obj holds a
                // Float that postUI casts back.
                float fundAmount = Float.valueOf("" + object1.getDouble("fundAmount"));
                Message msg = handler.obtainMessage();
                msg.what = 216;
                msg.obj = fundAmount;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                handler.sendEmptyMessage(2220);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        Log.w("hurry", "onPostOk:tag = " + tag + "\nresult = " + e);
        if (tag == 1) {
            handler.sendEmptyMessage(147);
        } else {
            handler.sendEmptyMessage(2220);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Branches on resultCode, so each picker has to finish with 101, 103 or 2 as its
            // result code for its choice to be read here.
            switch (resultCode) {
                case 101:
                    airportInfo = (SelectAirportInfo) data.getSerializableExtra("data");
                    tvAirport.setText(airportInfo.getAirportName());
                    Log.w("hurry","历史 : onActivityResult = " + airportInfo.getLat() + "    lng  = " + airportInfo.getLng());
                    String date = tvGoTime.getText().toString();
                    // A quote is requested only if a start place and a departure label already
                    // exist; the label text is parsed back into startDate first.
                    if (arrivePlaceInfo != null && !TextUtils.isEmpty(date)) {
                        startDate = MyTools.dateToLong(date, "yy年MM月dd日 HH:mm");
                        doNetWork(1);
                    }
                    break;
                case 103:
                    carInfo = (PickUpPriceInfo.ItemSitsBean) data.getSerializableExtra("data");
                    // Remembered so that postUI picks the same car position again when a new quote
                    // arrives.
                    carIndex = data.getIntExtra("index", 0);
                    tvCarType.setText(carInfo.getItemSit() + "座");
                    // Updating carSit changes the limits that the add buttons check for both
                    // counters.
                    carSit = carInfo.getItemSit();
                    tvTotalFee.setText("￥" + carInfo.getPickupPrice());
                    break;
                case 2://出发地点
                    arrivePlaceInfo = (ArrivePlaceInfo) data.getSerializableExtra("data");
                    tvStartPlace.setText(arrivePlaceInfo.getPlaceName());
                    tvStartPlace2.setVisibility(View.VISIBLE);
                    tvStartPlace2.setText(arrivePlaceInfo.getAddress());
                    String date2 = tvGoTime.getText().toString();
                    if (airportInfo != null && !TextUtils.isEmpty(date2)) {
                        startDate = MyTools.dateToLong(date2, "yy年MM月dd日 HH:mm");
                        doNetWork(1);
                    }
                    break;
            }
        }
    }

    /**
     * Binds the view fields and registers this fragment as the click listener for the nine
     * clickable views that onClick handles.
     */
    private void initViews() {
        tvAirport = mView.findViewById(R.id.tv_send_airport);
        tvStartPlace = mView.findViewById(R.id.tv_send_startPlace);
        tvGoTime = mView.findViewById(R.id.tv_send_goTime);
        tvStartPlace2 = mView.findViewById(R.id.tv_send_startPlace2);
        LinearLayout linCarType = mView.findViewById(R.id.lin_pick_carType);
        tvCarType = mView.findViewById(R.id.tv_pick_carType);
        tvNum1 = mView.findViewById(R.id.tv_pick_num1);
        tvNum2 = mView.findViewById(R.id.tv_pick_num2);
        tvTotalFee = mView.findViewById(R.id.tv_pick_totalFee);
        tvTotalFee2 = mView.findViewById(R.id.tv_pick_totalFee2);
        tvSure = mView.findViewById(R.id.tv_pick_sure);
        etRemark = mView.findViewById(R.id.et_pick_remark);
        linPlace = mView.findViewById(R.id.lin_load_placeholder);
        tvPlace = mView.findViewById(R.id.tv_load_placeholder);
        ivPlace = mView.findViewById(R.id.iv_load_placeholder);
        linOtherInfo = mView.findViewById(R.id.lin_pick_otherInfo);
        linBottom = mView.findViewById(R.id.lin_pick_bottom);

        mView.findViewById(R.id.iv_pick_reduce1).setOnClickListener(this);
        mView.findViewById(R.id.iv_pick_reduce2).setOnClickListener(this);
        mView.findViewById(R.id.iv_pick_add1).setOnClickListener(this);
        mView.findViewById(R.id.iv_pick_add2).setOnClickListener(this);
        linCarType.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        mView.findViewById(R.id.lin_send_airport).setOnClickListener(this);
        mView.findViewById(R.id.lin_send_goTime).setOnClickListener(this);
        mView.findViewById(R.id.lin_send_startPlace).setOnClickListener(this);
    }

    /**
     * Created together with the fragment; a no-argument Handler delivers its messages on the
     * looper of the thread that constructed it.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed fragment
     * reachable.
     */
    private static final class MyHandler extends Handler {
        private WeakReference<Transfer_Send_Fragment> mActivity;

        MyHandler(Transfer_Send_Fragment fragment) {
            this.mActivity = new WeakReference<Transfer_Send_Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message if the fragment has already been collected.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Applies network results to the UI; the message codes are set only in onPostOk and
     * onPostFalse.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case 49: {
                // An empty unreach reason means the route can be served. Otherwise the reason text
                // and a sad image are shown in the placeholder instead of the order section.
                String reason = orderInfo.getUnreachReason();
                if (TextUtils.isEmpty(reason)) {
                    linPlace.setVisibility(View.GONE);
                    linOtherInfo.setVisibility(View.VISIBLE);
                    linBottom.setVisibility(View.VISIBLE);
                    List<PickUpPriceInfo.ItemSitsBean> itemSits = orderInfo.getItemSits();
                    // carIndex is kept from an earlier car choice and applied to the newly quoted
                    // list; the first car is used when that list is shorter.
                    if (carIndex >= itemSits.size())
                        carIndex = 0;
                    carInfo = itemSits.get(carIndex);
                    tvCarType.setText(carInfo.getItemSit() + "座");
                    carSit = carInfo.getItemSit();
                    tvTotalFee.setText("￥" + carInfo.getPickupPrice());
                    StringBuilder builder = new StringBuilder();
                    // Shows the quoted distance and duration, joined by a comma, in the second fee
                    // label.
                    builder.append("全程预估：").append(orderInfo.getDistance()).append(",").append(orderInfo.getDuration());
                    tvTotalFee2.setText(builder);
                } else {
                    linOtherInfo.setVisibility(View.GONE);
                    linBottom.setVisibility(View.GONE);
                    linPlace.setVisibility(View.VISIBLE);
                    tvPlace.setText(reason);
                    ivPlace.setImageResource(R.drawable.bg_sad);
                }
                break;
            }
            case 147:
                linOtherInfo.setVisibility(View.GONE);
                linBottom.setVisibility(View.GONE);
                linPlace.setVisibility(View.VISIBLE);
                tvPlace.setText(R.string.net_err);
                ivPlace.setImageResource(R.drawable.net_error);
                break;
            case 216: {
                tvSure.setClickable(true);
                // Gathers the current selections, the quote's refund policy, fee description,
                // distance and duration, and the fund amount into a PickupOrderInfo, then hands it
                // to the submission screen; the order type is fixed at 7.
                Intent intent4 = new Intent(getActivity(), SubmitPickupOrder.class);
                PickupOrderInfo info = new PickupOrderInfo();
                info.setFlightIno(airportInfo);
                info.setArrivePlaceInfo(arrivePlaceInfo);
                info.setManNum(num1);
                info.setChildNum(num2);
                info.setRemark(etRemark.getText().toString());
                info.setItemSit(carSit);
                info.setRefundPolicy(orderInfo.getRefundPolicy());
                info.setFeeDescription(orderInfo.getFeeDescription());
                info.setPickupPrice(carInfo.getPickupPrice());
                // Falls back to 0 when no fund value was attached to the message.
                info.setRefundPrice((Float) (msg.obj == null ? 0 : msg.obj));
                info.setOrderType(7);
                info.setDistance(orderInfo.getDistance());
                info.setDuration(orderInfo.getDuration());
                info.setStartTime(startDate);
                intent4.putExtra("data", info);
                startActivity(intent4);
                break;
            }
            case 2220:
                tvSure.setClickable(true);
                MyTools.doToastShort(getActivity(), "网络出错，请检查网络后重试");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending messages so that postUI does not run against views that no longer exist.
        handler.removeCallbacksAndMessages(null);
    }
}
