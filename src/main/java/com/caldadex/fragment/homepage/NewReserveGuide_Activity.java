/*
 * Lets a user book one of a guide's services: pick the service, an airport and car where needed,
 * dates and party size, then check the price and submit. onCreate builds views, registers the date
 * receiver and reads the intent, which builds the deduplicated service grid. Service, airport and
 * car grid clicks share clickType, totalPrice, servicePrice and the selection flags in the list
 * fields, and each click resets or recomputes the shown total. The confirm button runs
 * getOrderData to check input and fill orderInfo, then fetches the travel fund over the network.
 * MyHandler brings that result back so postUI can open SubmitOrder.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.AirportInfo;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.caldadex.tools.infos.MyOrderInfo;
import com.caldadex.tools.infos.ReserveInfo;
import com.caldadex.tools.infos.ReserveServiceInfo;
import com.caldadex.tools.infos.ServiceCar_Info;
import com.caldadex.views.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 预定导游详情界面
 */

public class NewReserveGuide_Activity extends Activity implements OnClickListener {
	//  Intent 传值
	private ReserveInfo reserveInfo = null;  // 预定导游Info
	/**
	 * Raw service items from the "info" extra. sInfos, playCarInfos, airPortInfos and
	 * planeCarInfos are all rebuilt from this list, so it must be set before any of the init
	 * methods run.
	 */
	private ArrayList<GuideServicesInfo> servicesInfos = null;  // 某导游可提供的服务

	private LinearLayout linPlane;
	private LinearLayout linPlaneCode;
	private TextView tvPlaneType;
	private TextView tvJieji;
	private TextView tvSongji;
	private MyGridView gridPlaneCars;
	private MyGridView gridAirport;
	private EditText etFlightNo;
	private TextView tvSetDate;
	private TextView tvDate;
	private MyGridView gridService;
	private MyGridView gridCars;
	private LinearLayout linCars;
	private LinearLayout linPlaneCars;
	private TextView tvManNum;
	private TextView tvChildNum;
	private EditText etRemark;
	private TextView tvTotalFee;

	private MyOrderInfo orderInfo;  // 订单信息

	/**
	 * Each item type from servicesInfos appears here once, except type 5, which gets one entry per
	 * item. After a grid click at most one entry has isClick set.
	 */
	private List<ReserveServiceInfo> sInfos;          // 某导游的可用服务
	/**
	 * Built from type 3 items by initServiceCars. When it holds exactly one car, that car is
	 * preselected.
	 */
	private List<ServiceCar_Info> playCarInfos;       // 陪玩包车可用车型
	/**
	 * Type 1 items for the airport chosen last. It stays null until initPlaneCars runs, and
	 * getSelectIndex and getOrderData allow for that.
	 */
	private List<ServiceCar_Info> planeCarInfos;      // 接送机包车可用车型
	/**
	 * Distinct pick places for the type passed to initServiceCars. It is empty after
	 * initServiceCars(-1), because no item has type -1.
	 */
	private List<AirportInfo> airPortInfos;           // 可接送机场

	/**
	 * Shown as the order price and copied into the order. getOrderData treats a value of 0 as an
	 * unfinished selection.
	 */
	private double totalPrice = 0.00;  // 总价
	/**
	 * Per-day price for types 3 and 4. The date receiver multiplies it by travelDays, so 300 per
	 * day over 3 days gives 900.
	 */
	private double servicePrice = 0.00;  // 服务 单价
	private String start_date = "";    // 选中的开始/结束 时间
	private String end_date = "";
	private int manNum = 1;  // 大人数
	private int childNum = 0;  // 小孩数
	/**
	 * Epoch seconds. Every place that formats it multiplies by 1000 first, and 0 means no date has
	 * been chosen.
	 */
	private long mStartDate = 0; // 开始时间
	private long mEndDate = 0;   // 结束时间
	private int travelDays = 0;  // 旅行天数
	/**
	 * Sent to the calendar screen. It is 1 for airport services, the item's own day count for type
	 * 5, and 0 otherwise.
	 */
	private int typeDays = 0;    // 服务中包含的天数

	private BroadcastReceiver receiver = null;  // 广播

	/**
	 * Created during field initialisation on the main thread, so it uses the main looper. Messages
	 * sent from the OkHttp callback thread are therefore handled in postUI on the UI thread.
	 */
	private final MyHandler handler = new MyHandler(this);

	/**
	 * 获取一个账户的的旅行基金，不可超使用过该额度金额
	 */
	private float fundAmount = -1;

	/**
	 * 用户选择的接送机类型
	 * -1：未选；0：接机；1：送机
	 */
	private int planeType = -1;

	/**
	 * 当前选中的服务类型
	 * 0：没有选中
	 * 1：接送机包车
	 * 2：接送机徒步
	 * 3：陪玩包车
	 * 4：陪玩徒步
	 * 5：其他
	 */
	private int clickType = 0;

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished screen alive.
	 * If the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<NewReserveGuide_Activity> mActivity;

		MyHandler(NewReserveGuide_Activity activity) {
			mActivity = new WeakReference<>(activity);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.act_reserveguide_new);
		// initViews must run first, because getIntentData writes tvDate and initServiceData sets
		// the adapter on gridService.
		initViews();
		initReceiver();
		getIntentData();
	}

	/**
	 * 获取传递过来的重要数据
	 */
	private void getIntentData() {
		servicesInfos = (ArrayList<GuideServicesInfo>) getIntent().getSerializableExtra("info"); // 导游服务信息
		reserveInfo = getIntent().getParcelableExtra("reserveInfo");
		// Both dates arrive in seconds. A positive day count means the caller already chose a
		// range, which is then shown.
		mStartDate = getIntent().getLongExtra("start_date", 0); // 选中的旅行日期 start_date
		mEndDate = getIntent().getLongExtra("end_date", 0);
		travelDays = getIntent().getIntExtra("days", 0);     // 旅行天数days
		if (travelDays > 0)
			tvDate.setText(MyTools.initDate("yyyy.MM.dd", mStartDate * 1000) + " - " + MyTools.initDate("yyyy.MM.dd", mEndDate * 1000));
		initServiceData();
		// Here this only fills playCarInfos. The airport list stays empty until a service is
		// clicked.
		initServiceCars(-1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack_newReserve:   //返回上个界面
				MyTools.UMengPoint(getApplicationContext(), "event_click_cancelreserve");
				finish();
				break;

			case R.id.tv_newReserve_jieji:  // 接机
				if (planeType != 0) {
					planeType = 0;
					changePlaneType();
				}
				break;

			case R.id.tv_newReserve_songji: // 送机
				if (planeType != 1) {
					planeType = 1;
					changePlaneType();
				}
				break;

			case R.id.lin_newReserve_date:
				// Counts the selected services. The calendar opens only when at least one is
				// selected, because the allowed range depends on typeDays.
				int a = 0;
				for (int i = 0; i < sInfos.size(); i++) {
					if (sInfos.get(i).isClick())
						a++;
				}
				if (a == 0)
					MyTools.doToastShort(this, "请至少选择一项服务");
				else
					intoCalendar();
				break;

			case R.id.iv_newReserve_reduce1:
				// The adult count is kept between 1 and 99 and the child count (below) between 0
				// and 99. Each change redraws both numbers.
				if (manNum != 1) {
					manNum--;
					refleshPersonNum();
				}
				break;

			case R.id.iv_newReserve_reduce2:
				if (childNum != 0) {
					childNum--;
					refleshPersonNum();
				}
				break;

			case R.id.iv_newReserve_add1:
				if (manNum != 99) {
					manNum++;
					refleshPersonNum();
				}
				break;

			case R.id.iv_newReserve_add2:
				if (childNum != 99) {
					childNum++;
					refleshPersonNum();
				}
				break;

			case R.id.tv_newReserve_sure:
				MyTools.UMengPoint(getApplicationContext(), "event_click_surereserve");
				// orderInfo must be complete before the fund request, because postUI reads it once
				// the fund arrives.
				if (getOrderData())     //获取订单数据成功
					queryTripfee();     //获取一个账户的的旅行基金，不可超使用过该额度金额
				break;

			default:
				break;
		}
	}

	//接送机切换
	private void changePlaneType() {
		// The selected button turns blue and the other gray. With planeType -1 both buttons are
		// gray.
		tvJieji.setTextColor(planeType == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black_title));
		tvJieji.setBackgroundResource(planeType == 0 ? R.drawable.text_blue_3 : R.drawable.btn_gray3);
		tvSongji.setTextColor(planeType == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black_title));
		tvSongji.setBackgroundResource(planeType == 1 ? R.drawable.text_blue_3 : R.drawable.btn_gray3);
	}

	// 进入日历界面 选择时间
	private void intoCalendar() {
		Intent intent = new Intent(this, SelectDate_Calender.class);
		// The string "0" stands for no date yet. A set date is sent formatted as yyyy.MM.dd from
		// its seconds value.
		intent.putExtra("start_date", mStartDate > 0 ? MyTools.initDate("yyyy.MM.dd", mStartDate * 1000) : "0"); // 开始时间
		intent.putExtra("end_date", mEndDate > 0 ? MyTools.initDate("yyyy.MM.dd", mEndDate * 1000) : "0");   // 结束时间
		intent.putExtra("restTime", reserveInfo.getRestTime());     // 导游 休息时间
		intent.putExtra("restType", reserveInfo.getRestType());     // 休息类型
		intent.putExtra("bookDate", reserveInfo.getBookDate());     // 可预定日期
		intent.putExtra("workState", reserveInfo.getWorkState());   // 导游工作状态
		intent.putExtra("typeDays", typeDays);                       // 服务中包含的天数
		intent.putExtra("intent", "order_travel_date");  //传入的标识符
		// The chosen range comes back through the "order_travel_date" broadcast that initReceiver
		// handles.
		startActivityForResult(intent, 0x230);
	}

	//获取一个账户的的旅行基金，不可超使用过该额度金额
	private void queryTripfee() {
		// The user id and token suffix from MyTools is appended to the request URL.
		String url = "https://api.travel.example/services/accountFund/getUserTravelFund.do" + MyTools.userIdAndToken2(this);
		Log.w("ReserveGuide", "联网获取旅行基金");
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(0x93);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.w("ReserveGuide", "联网获取旅行基金  result = " + result);
				try {
					JSONObject object = new JSONObject(result);
					// Only a reply with code 200 and a result object counts as success. For
					// example, {"code":200,"result":{"fundAmount":12.5}} sets fundAmount to 12.5.
					// Any other code, a JSON error or a failed call shows the network toast.
					if (object.getInt("code") == 200) {
						JSONObject result1 = object.getJSONObject("result");
						// The double is turned into a String and then parsed as a float.
						fundAmount = Float.valueOf("" + result1.getDouble("fundAmount"));
						handler.sendEmptyMessage(0x31);   // 进入提交订单界面
					} else {
						handler.sendEmptyMessage(0x93);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(0x93);
					e.printStackTrace();
				}
			}
		});
	}


	/** 控件初始化 */
	private void initViews() {
		linPlane = (LinearLayout) findViewById(R.id.lin_newReserve_plane);
		linPlaneCode = (LinearLayout) findViewById(R.id.lin_newReserve_planeCode);
		tvPlaneType = (TextView) findViewById(R.id.tv_newReserve_planeType);
		tvJieji = (TextView) findViewById(R.id.tv_newReserve_jieji);
		tvSongji = (TextView) findViewById(R.id.tv_newReserve_songji);
		gridAirport = (MyGridView) findViewById(R.id.grid_newReserve_airport);
		etFlightNo = (EditText) findViewById(R.id.et_newReserve_flightNo);
		tvSetDate = (TextView) findViewById(R.id.tv_newReserve_setData);
		tvDate = (TextView) findViewById(R.id.tv_newReserve_date);
		gridService = (MyGridView) findViewById(R.id.grid_newReserve_service);
		gridCars = (MyGridView) findViewById(R.id.grid_newReserve_cars);
		gridPlaneCars = (MyGridView) findViewById(R.id.grid_newReserve_planeCars);
		linCars = (LinearLayout) findViewById(R.id.lin_newReserve_cars);
		linPlaneCars = (LinearLayout) findViewById(R.id.lin_newReserve_planeCars);
		tvManNum = (TextView) findViewById(R.id.tv_newReserve_man);
		tvChildNum = (TextView) findViewById(R.id.tv_newReserve_child);
		etRemark = (EditText) findViewById(R.id.et_newReserve_remark);
		tvTotalFee = (TextView) findViewById(R.id.tv_newReserve_allFee);

		findViewById(R.id.ivBack_newReserve).setOnClickListener(this);
		findViewById(R.id.lin_newReserve_date).setOnClickListener(this);
		findViewById(R.id.iv_newReserve_reduce1).setOnClickListener(this);
		findViewById(R.id.iv_newReserve_reduce2).setOnClickListener(this);
		findViewById(R.id.iv_newReserve_add1).setOnClickListener(this);
		findViewById(R.id.iv_newReserve_add2).setOnClickListener(this);
		findViewById(R.id.tv_newReserve_sure).setOnClickListener(this);
		tvJieji.setOnClickListener(this);
		tvSongji.setOnClickListener(this);

		// Shows the starting counts of 1 adult and 0 children.
		refleshPersonNum();
	}

	/** 刷新人数信息 */
	private void refleshPersonNum() {
		tvManNum.setText(String.valueOf(manNum));
		tvChildNum.setText(String.valueOf(childNum));
	}

	/** 广播初始化 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				// The action is checked again here even though the filter only admits this action.
				// The receiver replaces both dates, the shown range and travelDays.
				if (data != null && data.getAction().equals("order_travel_date")) { // 获取服务日期广播
					mStartDate = data.getLongExtra("int_start_date", 0);
					mEndDate = data.getLongExtra("int_end_date", 0);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");    //格式化为年月日
					Date dt = new Date(mStartDate * 1000);
					Date dt2 = new Date(mEndDate * 1000);
					start_date = sdf.format(dt);
					end_date = sdf.format(dt2);

					tvDate.setText(start_date + " - " + end_date);
					tvSetDate.setText(R.string.change_service_date);
					travelDays = data.getIntExtra("days", 0);
					// Only the daily services are priced by date: with servicePrice 250 and 4
					// days, the total becomes 1000. Other types only redisplay the total they
					// already have.
					if (clickType == 3 || clickType == 4) {   //若为陪玩包车或者陪玩徒步，根据日期重新计算金额
						totalPrice = servicePrice * travelDays;
						tvTotalFee.setText("￥" + totalPrice);
					} else {
						tvTotalFee.setText("￥" + totalPrice);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("order_travel_date");
		// On Tiramisu and later the receiver is registered as not exported, so broadcasts sent by
		// other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 获取包车类型的选中项下标
	 *
	 * @param type 1：接送机  2：陪玩
	 * @return : 返回数据项的下标（0开始），若没有 返回-1
	 */
	private int getSelectIndex(int type) {
		// Returns the index of the first clicked entry in the chosen list. For example, with cars
		// [off, on, off] it returns 1; an empty list, a null list or an unknown type gives -1.
		int index = -1;
		switch (type) {
			case 1:
				if (planeCarInfos == null)
					break;
				for (int i = 0; i < planeCarInfos.size(); i++) {
					if (planeCarInfos.get(i).isClick()) {
						index = i;
						break;
					}
				}
				break;
			case 2:
				if (playCarInfos == null)
					break;
				for (int i = 0; i < playCarInfos.size(); i++) {
					if (playCarInfos.get(i).isClick()) {
						index = i;
						break;
					}
				}
				break;

			default:
				break;
		}
		return index;
	}

	/** 获取订单数据 */
	private boolean getOrderData() {
		// A new orderInfo is created on every call, even one that fails. Checks run in this order:
		// a service is selected, a direction is chosen for airport types, the total is non-zero, a
		// car is chosen where needed, an end date is set, and the adult count is non-zero. The
		// first failure shows a toast and returns false.
		orderInfo = new MyOrderInfo();
		List<ReserveServiceInfo> selectServices = new ArrayList<ReserveServiceInfo>();
		for (int i = 0; i < sInfos.size(); i++) {
			if (sInfos.get(i).isClick())
				selectServices.add(sInfos.get(i));
		}
		if (selectServices.size() == 0) {
			MyTools.doToastShort(this, "请至少选择一项服务");
			return false;
		}

		// 接送机时，需判断是接机还是送机
		if (clickType == 1 || clickType == 2) {
			if (planeType == -1) {
				MyTools.doToastLong(this, "请选择接机 或 送机");
				return false;
			}
		}

		// Every path in this branch returns false. The inner checks only decide which prompt is
		// shown.
		if (totalPrice == 0) {   // 订单金额为0时给出警告 & 判断用户是否选择了机场或车型
			if (clickType == 1 || clickType == 2) {   // 接送机
				if (airPortInfos != null) {
					boolean select = false;
					for (int i = 0; i < airPortInfos.size(); i++) {
						if (airPortInfos.get(i).isClick()) {
							select = true;
							break;
						}
					}
					if (!select) {
						MyTools.doToastLong(this, "请选择机场");
						return false;
					}
				}
				if (planeCarInfos != null) {
					boolean select = false;
					for (int i = 0; i < planeCarInfos.size(); i++) {
						if (planeCarInfos.get(i).isClick()) {
							select = true;
							break;
						}
					}
					if (!select) {
						MyTools.doToastLong(this, "请选择车型");
						return false;
					}
				}
			} else if (clickType == 3) {
				MyTools.doToastLong(this, "请选择车型");
				return false;
			} else {
				MyTools.doToastLong(this, "订单价格为0，无法提交");
				return false;
			}
			return false;
		} else {
			Log.w("ReserveGuide", "已选服务数：" + selectServices.size());
			// Both indexes are -1 when nothing is selected or the list is null. The loop below
			// copies the chosen car's id, price, model and seats, and the chosen airport's place
			// (for walking pickups also its item id), into the matching service before it goes into
			// the order.
			int indexPlane = getSelectIndex(1);  // 接送机车型选中项下标
			int indexPlay = getSelectIndex(2);   // 陪玩车型选中项下标
			AirportInfo airport = null;          // 选中的机场
			for (int i = 0; airPortInfos != null && i < airPortInfos.size(); i++)
				if (airPortInfos.get(i).isClick()) airport = airPortInfos.get(i);

			for (int i = 0; i < selectServices.size(); i++) {
				ReserveServiceInfo info = selectServices.get(i);
				// Type 4 and type 5 entries pass through unchanged and keep the price set by
				// initServiceData.
				if (info.getType() == 1) {  //接送机
					if (indexPlane == -1) {
						MyTools.doToastShort(this, "接送机包车未选择车型！");
						return false;
					} else {
						info.setItemId(planeCarInfos.get(indexPlane).getItemId());
						info.setPrice(planeCarInfos.get(indexPlane).getPrice());
						info.setCar(planeCarInfos.get(indexPlane).getCar());
						info.setSits(planeCarInfos.get(indexPlane).getSits());
						info.setPickPlace(airport.getPickPlace());
						// info is the same object already in the list, so set() just puts it back
						// in place.
						selectServices.set(i, info);
					}
				} else if (info.getType() == 2) {  //接送机徒步
					info.setItemId(airport.getItemId());
					info.setPickPlace(airport.getPickPlace());
				} else if (info.getType() == 3) {  //陪玩包车
					if (indexPlay == -1) {
						MyTools.doToastShort(this, "陪玩包车未选择车型！");
						return false;
					} else {
						info.setItemId(playCarInfos.get(indexPlay).getItemId());
						info.setPrice(playCarInfos.get(indexPlay).getPrice());
						info.setCar(playCarInfos.get(indexPlay).getCar());
						info.setSits(playCarInfos.get(indexPlay).getSits());
						selectServices.set(i, info);
					}
				}
			}

			// The submit screen uses the day count to price the daily services.
			orderInfo.setPlayDays(travelDays); // 需要将days保存下来 提交订单界面用
			orderInfo.setServicesInfos(selectServices);    // 服务
			orderInfo.setGuideId(reserveInfo.getGuideId());    // 导游id
			orderInfo.setDecorId(reserveInfo.getDecorId());
			Log.w("ReserveGuide", "");
			orderInfo.setGuideName(reserveInfo.getGuideName()); // 导游名称
			orderInfo.setRemark(etRemark.getText().toString());  // 备注
			orderInfo.setFeeEx(reserveInfo.getFeeEx());

			Log.w("ReserveGuide", "开始时间" + mStartDate);
			// Dates are stored as strings of epoch seconds, for example "1700000000".
			orderInfo.setStartDate(mStartDate + "");  // 开始时间
			if (mEndDate <= 0) {
				MyTools.doToastShort(this, "请选择服务日期");
				return false;
			}
			orderInfo.setEndDate(mEndDate + "");      // 结束时间

			if (manNum == 0) {
				MyTools.doToastShort(this, "大人人数不能为0");
				return false;
			}
			orderInfo.setAdultNum(manNum);      // 大人数
			orderInfo.setChildrenNum(childNum); // 小孩数
			orderInfo.setRefund(reserveInfo.getRefundPolicy());
			orderInfo.setRefundType(reserveInfo.getRefundType()); // 退款类型
			orderInfo.setRefundPolicy(reserveInfo.getPolicy()); // 退款规则
			orderInfo.setInsuranceInfos(null);
			// The total is stored as the string form of the double, for example "900.0".
			orderInfo.setTotalFee(totalPrice + "");

			orderInfo.setFlightNo(etFlightNo.getText().toString()); // 航班号
			// The flight number may be empty. The plane type keeps -1 when the service is not an
			// airport service.
			orderInfo.setPlaneType(planeType); // 接送机类型
		}
		return true;
	}

	// ================================ 服 务 初 始 化 ================================

	/** 可提供服务初始化 */
	private void initServiceData() {
		// buffer collects the type digits already added. For item types [1, 1, 3, 5, 5], it
		// becomes "1355" and sInfos gets 4 entries: one each for types 1 and 3, and two for type
		// 5.
		ServiceAdapter adapter = new ServiceAdapter();
		StringBuilder buffer = new StringBuilder();
		sInfos = new ArrayList<ReserveServiceInfo>();
		// 初始化  sInfos：代表某导游可提供的服务类型名称（去重后）
		for (int i = 0; i < servicesInfos.size(); i++) {
			GuideServicesInfo info = servicesInfos.get(i);
			int type = info.getItemType();
			if (buffer.indexOf("" + type) == -1 || type == 5) {  // 某一类型仅添加一次，不重复
				buffer.append(type + "");
				String _type = "";
				if (type == 1)
					_type = "接送机包车";
				else if (type == 2)
					_type = "接送机徒步";
				else if (type == 3)
					_type = "陪玩包车";
				else if (type == 4)
					_type = "陪玩徒步";
				else if (type == 5)   //其他
					_type = info.getOtherPlay();  // 其他服务内容

				// The first item of each type supplies the fee, days, item id, model, seats and
				// pick place for its entry. Every entry starts unselected.
				sInfos.add(new ReserveServiceInfo(_type, false, type, info.getItemFee(), info.getOtherDay(),
						info.getItemId(), info.getItemModel(), info.getItemSit(), info.getPickPlace()));
			}
		}
		gridService.setAdapter(adapter);
	}

	/**
	 * 包车列表初始化
	 *
	 * @param type ：车辆类型
	 *             为-1时，仅初始化陪玩包车，否则同时初始化该类型的可接送机场。
	 *             1：接送机包车  2：接送机徒步  3：陪玩包车 4：陪玩徒步
	 */
	private void initServiceCars(int type) {

		// Each call replaces both lists with new objects, so any earlier car or airport selection
		// is lost. Callers re-select or reset the price afterwards.
		playCarInfos = new ArrayList<ServiceCar_Info>();  //陪玩包车
		airPortInfos = new ArrayList<AirportInfo>();      //可提供接送机的机场
		StringBuilder builder = new StringBuilder();      //机场信息
		for (int i = 0; i < servicesInfos.size(); i++) {
			GuideServicesInfo info = servicesInfos.get(i);
			//把陪玩类型业务 填充到 陪玩包车
			if (info.getItemType() == 3) {
				playCarInfos.add(new ServiceCar_Info(info.getItemSit() + "座 " + info.getItemModel(), info.getItemFee(),
						info.getItemId(), info.getItemModel(), info.getItemSit(), false));
			}
			if (info.getItemType() == type) { //type:接送机
				// Each pick place is added only once; the names already seen are kept in the
				// builder, each between bars.
				if (builder.indexOf("|" + info.getPickPlace() + "|") == -1) {
					builder.append("|" + info.getPickPlace() + "|");
					airPortInfos.add(new AirportInfo(info.getItemId(), info.getItemType(), info.getItemFee(),
							info.getPickPlace(), info.getItemSit() + "座 " + info.getItemModel()));
				}
				Log.w("ReserveGuide", " type = " + type + "   info.getItemType() = " + info.getItemType() + " info.getItemFee() = " + info.getItemFee());
			}
		}

		if (playCarInfos.size() == 1) {
			// A single car is preselected, so the type 3 click handler can use its price at once.
			playCarInfos.get(0).setClick(true);   //默认选中
		}
	}

	/**
	 * 根据机场，生成可选车型列表
	 *
	 * @param airport 地点名称
	 */
	private void initPlaneCars(String airport) {
		// Only type 1 items whose pick place equals the given name are offered. With one match, it
		// is preselected and its flat price becomes the total; otherwise the total resets to 0
		// until a car is tapped.
		planeCarInfos = new ArrayList<ServiceCar_Info>();
		for (int i = 0; i < servicesInfos.size(); i++) {
			GuideServicesInfo info = servicesInfos.get(i);
			if (info.getItemType() == 1 && info.getPickPlace().equals(airport)) {
				planeCarInfos.add(new ServiceCar_Info(info.getItemSit() + "座 " + info.getItemModel(), info.getItemFee(),
						info.getItemId(), info.getItemModel(), info.getItemSit(), false));
			}
		}
		if (planeCarInfos.size() == 1) {
			planeCarInfos.get(0).setClick(true);    // 默认选中
			totalPrice = planeCarInfos.get(0).getPrice();
			tvTotalFee.setText("￥" + totalPrice);
		} else {
			totalPrice = 0.00;
			tvTotalFee.setText("￥" + totalPrice);
		}

	}

	/**
	 * Runs after a service click has set clickType. For types 1 and 2 it clears the total and
	 * preselects the airport when only one exists. Type 1 then loads that airport's cars, while
	 * type 2 takes the airport's fee as the total. Types 3 to 5 only hide the airport rows and
	 * leave totalPrice unchanged.
	 */
	private void hideOrShowPlane() {
		if (clickType == 1 || clickType == 2) {
			totalPrice = 0.00;
			if (airPortInfos.size() == 1) {  //如果只有一个机场可选时，默认选中
				if (clickType == 1) {
					airPortInfos.get(0).setClick(true); //默认选中
					initPlaneCars(airPortInfos.get(0).getPickPlace());
					linPlaneCars.setVisibility(View.VISIBLE);
					gridPlaneCars.setAdapter(new PlaneCarsAdapter());
				} else {
					airPortInfos.get(0).setClick(true);
					totalPrice = airPortInfos.get(0).getItemFee();
					linPlaneCars.setVisibility(View.GONE);
				}
			} else {
				linPlaneCars.setVisibility(View.GONE);
			}
			gridAirport.setAdapter(new AirportAdapter());
			linPlane.setVisibility(View.VISIBLE);
			linPlaneCode.setVisibility(View.VISIBLE);
		} else {
			linPlane.setVisibility(View.GONE);
			linPlaneCode.setVisibility(View.GONE);
		}
	}


	// ================================ gridView 适 配 ================================

	/**
	 * 提供服务 运用于grid展示
	 */
	class ServiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return sInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			final ReserveServiceInfo info = sInfos.get(i);
			view = getLayoutInflater().inflate(R.layout.item_reserve_service_grid, parent, false);

			TextView tvService = (TextView) view.findViewById(R.id.tvItem_reserve_service);

			// Type 5 entries show their day count after the name, for example "name 2天".
			String sName = info.getType() == 5 ? info.getServiceName() + " " + info.getDays() + "天" : info.getServiceName();
			tvService.setText(sName);
			if (info.isClick()) {
				tvService.setTextColor(getResources().getColor(R.color.white));
				tvService.setBackgroundResource(R.drawable.text_blue_3);
			} else {
				tvService.setTextColor(getResources().getColor(R.color.black_title));
				tvService.setBackgroundResource(R.drawable.btn_gray3);
			}

			tvService.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every service tap clears the direction and the date range, because typeDays,
					// and with it the valid range, changes with the service.
					planeType = -1;
					changePlaneType();    //改变接送机按钮状态
					mStartDate = 0;
					mEndDate = 0;
					travelDays = 0;
					tvDate.setText("");    // 选择时间清除

					// Tapping the selected service clears it and zeroes the price. Tapping another
					// one makes it the only selection.
					if (info.isClick()) {
						sInfos.get(i).setClick(false);
						linPlaneCars.setVisibility(View.GONE);
						linCars.setVisibility(View.GONE);
						totalPrice = 0.00;
						typeDays = 0;
						clickType = 0;
					} else {
						for (int i1 = 0; i1 < sInfos.size(); i1++)
							sInfos.get(i1).setClick(i1 == i);   //选中
						int _type = sInfos.get(i).getType();
						if (_type == 1) { //接送机包车
							linCars.setVisibility(View.GONE);
							tvPlaneType.setText("接送机包车");
							typeDays = 1;
							clickType = 1;
							initServiceCars(1);
						} else if (_type == 2) { //接送机徒步
							initServiceCars(2);
							linPlaneCars.setVisibility(View.GONE);
							linCars.setVisibility(View.GONE);
							linPlane.setVisibility(View.VISIBLE);
							linPlaneCode.setVisibility(View.VISIBLE);
							tvPlaneType.setText("接送机徒步");
							typeDays = 1;
							clickType = 2;
						} else if (_type == 3) { // 陪玩包车
							initServiceCars(-1);
							linPlaneCars.setVisibility(View.GONE);
							gridCars.setAdapter(new CarsAdapter());
							linCars.setVisibility(View.VISIBLE);
							// travelDays was just reset to 0, so a single car's daily price is
							// shown as is. With several cars the total is 0 until one is tapped,
							// and the date receiver later multiplies servicePrice by the days.
							totalPrice = playCarInfos.size() > 1 ? 0.00 : playCarInfos.get(0).getPrice();
							servicePrice = playCarInfos.size() > 1 ? 0.00 : playCarInfos.get(0).getPrice();
							typeDays = 0;
							clickType = 3;
						} else if (_type == 4) // 陪玩徒步
						{
							linPlaneCars.setVisibility(View.GONE);
							linCars.setVisibility(View.GONE);
							typeDays = 0;
							clickType = 4;
							// travelDays is 0 at this point, so the total starts at 0. It is
							// filled in when the date broadcast arrives.
							totalPrice = sInfos.get(i).getPrice() * travelDays;
							servicePrice = sInfos.get(i).getPrice();
						} else if (_type == 5) //其他
						{
							linPlaneCars.setVisibility(View.GONE);
							linCars.setVisibility(View.GONE);
							totalPrice = sInfos.get(i).getPrice();
							typeDays = sInfos.get(i).getDays(); // 记录天数
							clickType = 5;
						}
					}

					// This must come after clickType is set, because it chooses the airport rows
					// and price from that value.
					hideOrShowPlane();
					tvTotalFee.setText("￥" + totalPrice);

					// Redraws every cell, so the colours follow the new isClick flags.
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/**
	 * 陪玩包车 运用于Grid展示
	 */
	private class CarsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return playCarInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return playCarInfos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			view = getLayoutInflater().inflate(R.layout.item_reserve_service_grid, viewGroup, false);

			TextView tvCar = (TextView) view.findViewById(R.id.tvItem_reserve_service);
			tvCar.setText(playCarInfos.get(i).getInfo());

			if (playCarInfos.get(i).isClick()) {
				tvCar.setTextColor(getResources().getColor(R.color.blue_main));
				tvCar.setBackgroundResource(R.drawable.btn_code_blue);
			} else {
				tvCar.setTextColor(getResources().getColor(R.color.black_666));
				tvCar.setBackgroundResource(R.drawable.btn_code_black666);
			}

			tvCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!playCarInfos.get(i).isClick()) {
						// With no dates yet the total stays 0. Otherwise a car at 500 over 2 days
						// gives 1000, and the daily price is kept for when the dates change.
						totalPrice = travelDays == 0 ? 0.00 : playCarInfos.get(i).getPrice() * travelDays;
						servicePrice = playCarInfos.get(i).getPrice();
						tvTotalFee.setText("￥ " + totalPrice);

						// Marks only the tapped car as selected. The set() call stores back the
						// same object.
						for (int a = 0; a < playCarInfos.size(); a++) {
							ServiceCar_Info _info = playCarInfos.get(a);
							_info.setClick(a == i);
							playCarInfos.set(a, _info);
						}

						notifyDataSetChanged();
					}
				}
			});

			return view;
		}
	}

	/**
	 * 接送机包车 运用于Grid展示
	 */
	private class PlaneCarsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return planeCarInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return planeCarInfos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			view = getLayoutInflater().inflate(R.layout.item_reserve_service_grid, viewGroup, false);
			TextView tvCar = (TextView) view.findViewById(R.id.tvItem_reserve_service);
			tvCar.setText(planeCarInfos.get(i).getInfo());

			if (planeCarInfos.get(i).isClick()) {
				tvCar.setTextColor(getResources().getColor(R.color.blue_main));
				tvCar.setBackgroundResource(R.drawable.btn_code_blue);
			} else {
				tvCar.setTextColor(getResources().getColor(R.color.black_666));
				tvCar.setBackgroundResource(R.drawable.btn_code_black666);
			}

			tvCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!planeCarInfos.get(i).isClick()) {
						// Airport car prices are flat, so the total is not multiplied by
						// travelDays.
						totalPrice = planeCarInfos.get(i).getPrice();
						Log.w("ReserveGuide", " totalPrice = " + totalPrice);
						tvTotalFee.setText("￥" + totalPrice);
						for (int a = 0; a < planeCarInfos.size(); a++) {
							ServiceCar_Info _info = planeCarInfos.get(a);
							_info.setClick(a == i);
							planeCarInfos.set(a, _info);
						}
						notifyDataSetChanged();  // 刷新列表
					}
				}
			});
			return view;
		}
	}

	/**
	 * 机场 运用于Grid展示
	 */
	private class AirportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return airPortInfos == null ? 0 : airPortInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return airPortInfos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			view = getLayoutInflater().inflate(R.layout.item_reserve_service_grid, viewGroup, false);
			TextView tvCar = (TextView) view.findViewById(R.id.tvItem_reserve_service);
			tvCar.setText(airPortInfos.get(i).getPickPlace());

			if (airPortInfos.get(i).isClick()) {
				tvCar.setTextColor(getResources().getColor(R.color.blue_main));
				tvCar.setBackgroundResource(R.drawable.btn_code_blue);
			} else {
				tvCar.setTextColor(getResources().getColor(R.color.black_666));
				tvCar.setBackgroundResource(R.drawable.btn_code_black666);
			}

			tvCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// For type 1, tapping an airport rebuilds its car list, which may preselect a
					// car and set the total. For type 2, the airport's own fee becomes the total.
					if (!airPortInfos.get(i).isClick()) {
						if (clickType == 1) {  //接送机包车
							initPlaneCars(airPortInfos.get(i).getPickPlace());
							linPlaneCars.setVisibility(View.VISIBLE);
							gridPlaneCars.setAdapter(new PlaneCarsAdapter());
						} else {
							//接送机徒步
							totalPrice = airPortInfos.get(i).getItemFee();
							tvTotalFee.setText("￥" + String.valueOf(totalPrice));
						}

						for (int a = 0; a < airPortInfos.size(); a++) {
							AirportInfo _info = airPortInfos.get(a);
							_info.setClick(a == i);
							airPortInfos.set(a, _info);
						}
						notifyDataSetChanged();  // 刷新列表
					}
				}
			});
			return view;
		}
	}


	// ================================ 工 具 方 法 ================================

	public static double add(double v1, double v2) {
		// Going through Double.toString adds decimal values exactly, so 0.1 and 0.2 give 0.3
		// instead of 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double sub(double v1, double v2) {
		// Uses the same decimal conversion as add, so 0.3 minus 0.1 gives 0.2.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}


	/**
	 * Always runs on the main thread through MyHandler. It reads orderInfo from the last
	 * successful getOrderData and fundAmount from the fund reply.
	 */
	private void postUI(Message msg) {
		switch (msg.what) {
			case 0x31: // 进入提交订单界面
				Intent intent3 = new Intent(this, SubmitOrder.class);
				intent3.putExtra("info", orderInfo);
				// Converts the second-based dates to yyyy.MM.dd strings for display on the next
				// screen.
				intent3.putExtra("startDate", MyTools.initDate("yyyy.MM.dd", mStartDate * 1000));
				intent3.putExtra("endDate", MyTools.initDate("yyyy.MM.dd", mEndDate * 1000));
				intent3.putExtra("fundAmount", fundAmount);
				startActivity(intent3);
				break;

			case 0x93:  // 网络错误
				MyTools.doToastLong(this, "网络有误，请检查网络后重试！");
				break;

			default:
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page start and end calls are paired across onResume and onPause under the
		// same page name.
		MobclickAgent.onPageStart("立即预定");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(getApplicationContext(), "event_page_reserve");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("立即预定");
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

}
