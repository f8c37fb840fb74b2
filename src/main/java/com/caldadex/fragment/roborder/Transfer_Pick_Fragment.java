/*
 * Builds an airport pickup request: the user picks a flight, a destination and a car size, sets
 * passenger counts, then moves on to an order screen. Flight and place come back from child
 * activities through onActivityResult, and once both are known a price request (tag 1) fetches a
 * PickUpPriceInfo with the car list, distance, duration and any reason the trip cannot be served.
 * For a logged-in user the confirm button requests the travel fund (tag 2), and its reply packs
 * every chosen value into a PickupOrderInfo for SubmitPickupOrder. Network callbacks only parse
 * and post messages to MyHandler, and postUI makes all the resulting view changes on the handler's
 * thread; the handler holds the fragment weakly and its queue is cleared in onDestroyView.
 */
package com.caldadex.fragment.roborder;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.caldadex.tools.infos.FlightIno;
import com.caldadex.tools.infos.PickUpPriceInfo;
import com.caldadex.tools.infos.PickupOrderInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for its own views and the callback for OKHttpHelper, telling the
 * two requests apart by the int tag passed to doGet.
 */
public class Transfer_Pick_Fragment extends Fragment implements View.OnClickListener, OKHttpHelper.OkHttpListener {
    private View mView;
    private Transfer_Activity mActivity;

    private TextView tvFlightInfo;//航班号
    private TextView tvFlightInfo2;
    private TextView tvArrivePlace;
    private TextView tvArrivePlace2;
    private TextView tvCarType;
    private TextView tvNum1;//大人和大童数量
    private TextView tvNum2;//小人数量
    private TextView tvTotalFee;
    private TextView tvTotalFee2;
    private TextView tvSure;
    private EditText etRemark;

    private LinearLayout linPlace;
    private TextView tvPlace;
    private ImageView ivPlace;

    private LinearLayout linOtherInfo;
    private LinearLayout linBottom;

    private FlightIno flightIno;
    private ArrivePlaceInfo arrivePlaceInfo;
    private SharedPreferences shared;
    private PickUpPriceInfo orderInfo;
    /**
     * Set from the flight's end time, parsed by MyTools.dateToLong with the pattern yyyy-MM-dd
     * HH:mm; it stays 0 until a flight is chosen and is sent with both the price request and the
     * order.
     */
    private long startDate = 0;//航班到场的那一刻

    /**
     * The add buttons bound these counts by carSit. Because carSit is 0 until a car is set,
     * neither count can grow before the first price reply or car choice.
     */
    private int num1 = 1;//人
    private int num2 = 0;//童
    private int carSit = 0;//车座位数
    /**
     * Position of carInfo in the last itemSits list, kept so a later price refresh can reselect
     * the same slot.
     */
    private int carIndex = 0;
    private PickUpPriceInfo.ItemSitsBean carInfo;

    private final MyHandler handler = new MyHandler(this);
    /**
     * Created lazily in doNetWork. It is built from getActivity() cast to Transfer_Activity, so
     * the host must be that activity.
     */
    private OKHttpHelper<Transfer_Activity> okHttpHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.w("hurry", "接机 onCreateView");
        mView = inflater.inflate(R.layout.frag_transfer_pick, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lin_pick_flightInfo://航班信息
                intent = new Intent(getActivity(), FlightInfo_Activity.class);
                // onActivityResult branches on the result code, not this request code, so the
                // flight screen must return result code 11 for the flight branch to run.
                startActivityForResult(intent, 11);
                break;
            case R.id.lin_pick_arrivePlace://到达地点
                if (flightIno == null) {
                    MyTools.doToastShort(getActivity(), "请完善航班信息");
                    return;
                }
                intent = new Intent(getActivity(), SelectArrivePlace_Activity.class);//数据为ArrivePlaceInfo
                // Sends tag 1 and the flight city's coordinates. onActivityResult reads the chosen
                // place back under result code 1.
                intent.putExtra("tag", 1);
                intent.putExtra("lat", flightIno.getCityLat());
                intent.putExtra("lng", flightIno.getCityLng());
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_pick_carType://车型
                intent = new Intent(getActivity(), SelectSits_Activity.class);
                // The car list comes from the most recent price reply stored in orderInfo.
                intent.putExtra("data", orderInfo.getItemSits());
                startActivityForResult(intent, 103);
                break;
            case R.id.iv_pick_reduce1:
                // The adult count never drops below 1, and the child count below never drops below
                // 0.
                if (num1 != 1) {
                    num1 = num1 - 1;
                    tvNum1.setText(num1 + "");
                }
                break;
            case R.id.iv_pick_reduce2:
                if (num2 != 0) {
                    num2 = num2 - 1;
                    tvNum2.setText(num2 + "");
                }
                break;
            case R.id.iv_pick_add1:
                // This keeps num1 + num2 at most carSit - 1. For example, with carSit 5 and num2
                // 1, num1 grows while num1 < 3, so it tops out at 3 and the total is 4.
                if (num1 < carSit - num2 - 1) {
                    num1 = num1 + 1;
                    tvNum1.setText(num1 + "");
                }
                break;
            case R.id.iv_pick_add2:
                if (num2 < carSit - num1 - 1) {
                    num2 = num2 + 1;
                    tvNum2.setText(num2 + "");
                }
                break;
            case R.id.tv_pick_sure:
                if (MyTools.userIsLogin(getActivity())) {
                    // Disabled until the fund request answers. POST_SUC2 and POST_ERR3 in postUI
                    // both turn it back on.
                    tvSure.setClickable(false);
                    doNetWork(2);
                } else {
                    intent = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                    intent.putExtra("type", "return");
                    // Not logged in, so nothing is requested. The login screen is opened with type
                    // "return" instead.
                    startActivity(new Intent(intent));
                }

                break;
        }
    }

    /**
     * Tag 1 asks for the driving price from the flight's city code, start coordinates,
     * three-letter code, startDate and the destination coordinates, so flightIno and
     * arrivePlaceInfo must both be set; the callers check this first. Any other tag asks for the
     * user's travel fund, with the id and token query from MyTools appended.
     */
    private void doNetWork(int tag) {
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>((Transfer_Activity) getActivity());
        }
        if (tag == 1) {
            String url = "https://api.transfer.example/services/orderPickup/calculateDrivingPrice.do?cityCode=" + flightIno.getCityCode()
                    + "&startLat=" + flightIno.getLat() + "&startLng="
                    + flightIno.getLng() + "&startDate=" + startDate + "&endLat="
                    + arrivePlaceInfo.getLat() + "&endLng=" + arrivePlaceInfo.getLng() + "&threeCode=" + flightIno.getThreeCode();
            okHttpHelper.doGet(url, this, 1);
        } else {
            String url = "https://api.transfer.example/services/accountFund/getUserTravelFund.do" + MyTools.userIdAndToken2(getContext());
            okHttpHelper.doGet(url, this, 2);
        }
    }


    /**
     * Runs as the OKHttpHelper callback and touches no views. It parses the "result" object and
     * posts a message, and a missing key or wrong type becomes the matching error message.
     */
    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        // The fund request URL carries the user's token, so it is not logged
        Log.w("hurry", "onPostOk:url = " + (tag == 1 ? url : "getUserTravelFund") + "\nresult = " + result);

        if (tag == 1) {
            try {
                JSONObject obj = result.getJSONObject("result");

                // Gson maps the whole result object onto PickUpPriceInfo. That object is kept in
                // orderInfo for postUI, the car picker and the order.
                orderInfo = new Gson().fromJson(obj.toString(), PickUpPriceInfo.class);
                handler.sendEmptyMessage(MyHandler.POST_UI);

            } catch (JSONException e) {
                handler.sendEmptyMessage(MyHandler.POST_ERR2);
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object1 = result.getJSONObject("result");
                // The double is turned into text and parsed as a float, so 12.5 becomes "12.5" and
                // then 12.5f. It travels to postUI as the boxed msg.obj.
                float fundAmount = Float.valueOf("" + object1.getDouble("fundAmount"));

                Message msg = handler.obtainMessage();
                msg.what = MyHandler.POST_SUC2;
                msg.obj = fundAmount;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                handler.sendEmptyMessage(MyHandler.POST_ERR3);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        // A failed price request shows the network-error placeholder, and a failed fund request
        // shows a toast and re-enables the button.
        Log.w("hurry", "onPostOk:url = " + (tag == 1 ? url : "getUserTravelFund") + "\nresult = " + e);

        if (tag == 1) {
            handler.sendEmptyMessage(MyHandler.POST_ERR2);
        } else {
            handler.sendEmptyMessage(MyHandler.POST_ERR3);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen closed without a result intent leaves every selection as it was.
        if (data == null)
            return;
        switch (resultCode) {
            case 1:
                arrivePlaceInfo = ((ArrivePlaceInfo) data.getSerializableExtra("data"));
                tvArrivePlace.setText(arrivePlaceInfo.getPlaceName());
                tvArrivePlace2.setVisibility(View.VISIBLE);
                tvArrivePlace2.setText(arrivePlaceInfo.getAddress());
                // The price is fetched only when the other half of the route is already known, so
                // the flight and the place can be picked in either order.
                if (flightIno != null)
                    doNetWork(1);
                break;
            case 11:
                flightIno = (FlightIno) data.getSerializableExtra("data");
                // The same end-time string is shown below as local landing time, so the display
                // and startDate always agree.
                startDate = MyTools.dateToLong(flightIno.getEndTime(), "yyyy-MM-dd HH:mm");

                tvFlightInfo.setText(flightIno.getEndAirport());

                tvFlightInfo2.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                builder.append(flightIno.getFlightNo()).append(" ").append(flightIno.getAirline())
                        .append("\n").append("当地时间 ").append(flightIno.getEndTime()).append(" 降落");
                tvFlightInfo2.setText(builder);
                if (arrivePlaceInfo != null)
                    doNetWork(1);
                break;
            case 103:
                // Counts reset to one adult and no children because the new car may have fewer
                // seats than the old counts need.
                num1 = 1;//大人
                num2 = 0;//小童
                tvNum1.setText(num1 + "");
                tvNum2.setText(num2 + "");
                carInfo = (PickUpPriceInfo.ItemSitsBean) data.getSerializableExtra("data");
                // Stored so the next POST_UI picks the same position from the refreshed car list.
                carIndex = data.getIntExtra("index", 0);
                Log.w("hurry", "index2 = " + carIndex);
                tvCarType.setText(carInfo.getItemSit() + "座");
                carSit = carInfo.getItemSit();
                tvTotalFee.setText("￥" + carInfo.getPickupPrice());

                break;
        }
    }

    /**
     * Caches the views used later and registers this fragment as the click listener. It must run
     * before any message reaches postUI.
     */
    private void initViews() {
        tvFlightInfo = (TextView) mView.findViewById(R.id.tv_pick_flightInfo);
        tvFlightInfo2 = (TextView) mView.findViewById(R.id.tv_pick_flightInfo2);
        tvArrivePlace = (TextView) mView.findViewById(R.id.tv_pick_arrivePlace);
        tvArrivePlace2 = (TextView) mView.findViewById(R.id.tv_pick_arrivePlace2);

        LinearLayout linCarType = (LinearLayout) mView.findViewById(R.id.lin_pick_carType);
        tvCarType = (TextView) mView.findViewById(R.id.tv_pick_carType);
        tvNum1 = (TextView) mView.findViewById(R.id.tv_pick_num1);
        tvNum2 = (TextView) mView.findViewById(R.id.tv_pick_num2);
        tvTotalFee = (TextView) mView.findViewById(R.id.tv_pick_totalFee);
        tvTotalFee2 = (TextView) mView.findViewById(R.id.tv_pick_totalFee2);

        tvSure = (TextView) mView.findViewById(R.id.tv_pick_sure);
        etRemark = (EditText) mView.findViewById(R.id.et_pick_remark);

        // The placeholder block replaces the form and bottom bar when the trip cannot be served or
        // a request fails.
        linPlace = (LinearLayout) mView.findViewById(R.id.lin_load_placeholder);
        tvPlace = (TextView) mView.findViewById(R.id.tv_load_placeholder);
        ivPlace = (ImageView) mView.findViewById(R.id.iv_load_placeholder);
        linOtherInfo = (LinearLayout) mView.findViewById(R.id.lin_pick_otherInfo);
        linBottom = (LinearLayout) mView.findViewById(R.id.lin_pick_bottom);


        mView.findViewById(R.id.iv_pick_reduce1).setOnClickListener(this);
        mView.findViewById(R.id.iv_pick_reduce2).setOnClickListener(this);
        mView.findViewById(R.id.iv_pick_add1).setOnClickListener(this);
        mView.findViewById(R.id.iv_pick_add2).setOnClickListener(this);
        linCarType.setOnClickListener(this);

        tvSure.setOnClickListener(this);
        mView.findViewById(R.id.lin_pick_flightInfo).setOnClickListener(this);
        mView.findViewById(R.id.lin_pick_arrivePlace).setOnClickListener(this);
    }

    /**
     * Handles every message from MyHandler, and only this method updates views after a network
     * reply.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case MyHandler.POST_UI:
                String reason = orderInfo.getUnreachReason();
                // An empty unreach reason means the route is served. In that case the form is
                // shown and filled from the first or the reused car entry.
                if (TextUtils.isEmpty(reason)) {
                    linPlace.setVisibility(View.GONE);
                    linOtherInfo.setVisibility(View.VISIBLE);
                    linBottom.setVisibility(View.VISIBLE);

                    List<PickUpPriceInfo.ItemSitsBean> itemSits = orderInfo.getItemSits();
                    // This reuses the index picked earlier, so changing the flight or place keeps
                    // the same car size and refreshes its price, or falls back to the first car
                    // when the new list is shorter.
                    if (carIndex >= itemSits.size())
                        carIndex = 0;
                    carInfo = itemSits.get(carIndex);
                    tvCarType.setText(carInfo.getItemSit() + "座");
                    carSit = carInfo.getItemSit();
                    tvTotalFee.setText("￥" + carInfo.getPickupPrice());
                    StringBuilder builder = new StringBuilder();
                    // Distance and duration are joined as given by the server, separated by a
                    // comma.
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

            case MyHandler.POST_SUC2:
                tvSure.setClickable(true);
                Intent intent = new Intent(getActivity(), SubmitPickupOrder.class);
                // Every field the order screen needs is copied here from the current selections,
                // the last price reply and the fund amount.
                PickupOrderInfo data = new PickupOrderInfo<>();
                data.setFlightIno(flightIno);
                data.setArrivePlaceInfo(arrivePlaceInfo);
                data.setManNum(num1);
                data.setChildNum(num2);
                data.setRemark(etRemark.getText().toString());
                data.setItemSit(carSit);
                data.setRefundPolicy(orderInfo.getRefundPolicy());
                data.setFeeDescription(orderInfo.getFeeDescription());
                data.setPickupPrice(carInfo.getPickupPrice());
                // A missing fund amount counts as 0.
                float outPrice = (float) (msg.obj == null ? 0 : msg.obj);
                data.setRefundPrice(outPrice);
                data.setOrderType(6);
                data.setDistance(orderInfo.getDistance());
                data.setDuration(orderInfo.getDuration());
                data.setStartTime(startDate);
                intent.putExtra("data", data);
                startActivity(intent);
                break;
            case MyHandler.POST_ERR2:
                // Shares the placeholder with the unreachable case but uses the network-error text
                // and image.
                linOtherInfo.setVisibility(View.GONE);
                linBottom.setVisibility(View.GONE);
                linPlace.setVisibility(View.VISIBLE);
                tvPlace.setText(R.string.net_err);
                ivPlace.setImageResource(R.drawable.net_error);
                break;
            case MyHandler.POST_ERR3:
                tvSure.setClickable(true);
                MyTools.doToastShort(getActivity(), "网络出错，请检查网络后重试");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages already queued so postUI does not run against a view hierarchy that has
        // been torn down.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The what codes are only compared
     * with each other in postUI.
     */
    private static final class MyHandler extends Handler {
        public static final int POST_UI = 49;
        public static final int POST_ERR2 = 147;
        public static final int POST_SUC2 = 216;
        public static final int POST_ERR3 = 2220;


        /**
         * Holds the fragment weakly so a queued message does not keep it alive. A message that
         * arrives after the fragment is collected is ignored.
         */
        private WeakReference<Transfer_Pick_Fragment> mActivity;

        MyHandler(Transfer_Pick_Fragment fragment) {
            mActivity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

}
