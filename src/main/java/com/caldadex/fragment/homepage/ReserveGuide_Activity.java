/*
 * Screen for booking a guide's services: it turns the guide's service list and booking rules from
 * the launching intent into a grid of selectable services plus two car pickers, and keeps a
 * running price. Date choices arrive either as a calendar result or as a local broadcast. Both
 * paths update the shared day counters, and the grid's click handler and the car pickers update
 * the shared price fields; each of these recomputes the total with the same formula. Confirming
 * checks the collected state, packs it into an order object and opens the order submission screen.
 * The list and picker data depend on the intent extras read in onCreate.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.caldadex.tools.infos.InsuranceInfo;
import com.caldadex.tools.infos.MyOrderInfo;
import com.caldadex.tools.infos.ReserveInfo;
import com.caldadex.tools.infos.ReserveServiceInfo;
import com.caldadex.tools.infos.ServiceCar_Info;
import com.caldadex.views.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**  
 * 去导游详情下单 
 */
public class ReserveGuide_Activity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private TextView tvServiceDesc, tvStartDate, tvEndDate, tvPrice, tvSure;
	private EditText etRemark;
	private Spinner spiMan, spiChild, spinnerPlane, spiPlay;
	private ImageView ivBack;
	private RelativeLayout relaPlain, relaPlay;
	private MyGridView gridService;
	private ServiceAdapter adapter = null;
	/**
	 * Choices for the adult and child pickers; a row's position equals the head count it shows, so
	 * onItemSelected stores the position directly.
	 */
	private String[] number = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10" };
	private List<ReserveServiceInfo> sInfos;
	private ArrayList<GuideServicesInfo> servicesInfos;
	private List<ServiceCar_Info> _infos, _infos2;

	/**
	 * servicePrice is a per-day rate for the companion service (types 3 and 4) and is multiplied
	 * by otherDays; servicePrice2 is the summed flat price of the selected type-5 services;
	 * plainPrice is the flat pickup price (types 1 and 2); insuranceFee is the share of totalPrice
	 * that the insurance result added.
	 */
	private double servicePrice = 0, totalPrice = 0, insuranceFee = 0,
			servicePrice2 = 0/** 除去接送机的其他服务价格 */,
			plainPrice = 0/** 接送机价格 */;
	private OkHttpClient client = null;
	private List<ReserveServiceInfo> selectServices;
	private MyOrderInfo orderInfo;
	private String goDate = "", start_date = "", plainDesc = "", playDesc = "",
			end_date = "";
	private int manNum, childNum;
	/**
	 * Start is seeded in initViews as epoch seconds for today; end stays 0 until a date is chosen,
	 * and getOrderData treats a value of 0 or less as no date picked.
	 */
	private long mStartDate, mEndDate;
	/** 旅游天数,其他服务天数 */
	private int tarvelDays = 0, otherDays = 0;
	/** 已选 其他服务描述 */
	private StringBuffer otherDesc;
	private BroadcastReceiver receiver;
	private ReserveInfo reserveInfo = null;
	private ArrayList<InsuranceInfo> insuranceInfos;

	/**
	 * Views and listeners are wired first so the later spinner setup and data loading can fire
	 * onItemSelected into ready fields. The service grid and car pickers are built only when the
	 * intent carries a service list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reserveguide);
		client = ((MyApplication) getApplication()).getClient();
		initViews();
		initReceiver();

		otherDesc = new StringBuffer();
		insuranceInfos = new ArrayList<InsuranceInfo>();
		// One placeholder entry is seeded, so the insurance fee counts only the entries beyond the
		// first.
		insuranceInfos.add(new InsuranceInfo("", "", "", ""));

		setSpinner();
		getIntentInfo();

		if (servicesInfos != null) {
			initServiceData();
			initServiceCars();
		}
	}

	/**
	 * Both extras are cast without checks; reserveInfo is later read for the calendar and the
	 * order, so those paths need it present.
	 */
	private void getIntentInfo() {
		servicesInfos = (ArrayList<GuideServicesInfo>) getIntent()
				.getSerializableExtra("info");
		reserveInfo = (ReserveInfo) getIntent().getSerializableExtra(
				"reserveInfo");
	}

	/**
	 * Handles "order_travel_date" broadcasts with the same day bookkeeping as the request-560
	 * result in onActivityResult. A change to a day count that was already set clears every
	 * selection; otherwise the days already used by other services are kept.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent data) {
				if (data != null) {
					if (data.getAction().equals("order_travel_date")) {
						start_date = data.getStringExtra("start_date");
						end_date = data.getStringExtra("end_date");
						mStartDate = data.getLongExtra("int_start_date", 0);
						mEndDate = data.getLongExtra("int_end_date", 0);
						Log.w("hurry", "出行日数：" + tarvelDays);
						Log.w("hurry", "mStartDate=" + mStartDate + "  mEndDate="
								+ mEndDate);
						if (start_date.length() != 0)
							tvStartDate.setText(start_date);
						if (end_date.length() != 0)
							tvEndDate.setText(" - " + end_date);

						// _days is the new trip length; the first date choice (tarvelDays still 0)
						// never triggers the reset branch below.
						int _days = data.getIntExtra("days", 0);
						Log.w("huryr", "_days=" + _days + " tarvelDays="
								+ tarvelDays + " otherDays=" + otherDays);
						// 若更改了出行天数、重新清零
						if (tarvelDays > 0 && tarvelDays != _days) {
							otherDays = _days;
							tarvelDays = _days;
							Log.w("hurry", "更改出行天数");
							for (int i = 0; i < sInfos.size(); i++) {
								sInfos.get(i).setClick(false);
							}
							adapter.notifyDataSetChanged();

							plainDesc = "";
							plainPrice = 0;
							playDesc = "";
							servicePrice = 0;
							servicePrice2 = 0;
							otherDesc = new StringBuffer();
							tvPrice.setText("0.0");
							tvServiceDesc.setText("请选择服务");
						} else {
							// tarvelDays minus otherDays is the number of days held by selected
							// type-5 services, so they are subtracted from the new length.
							// Example: 5 days with a 2-day service selected gives otherDays 3;
							// picking 7 days keeps the service and leaves 7 - 2 = 5 companion
							// days.
							otherDays = _days - (tarvelDays - otherDays);
							tarvelDays = _days;
							Log.w("hurry", "没改出行天数");

							// Here the play price is multiplied by the days left after the
							// selected other services.
							totalPrice = tarvelDays == 0 ? 0
									: (plainPrice + servicePrice2 + servicePrice
											* otherDays);
							tvPrice.setText(totalPrice + "");

							tvServiceDesc.setText(plainDesc
									+ (plainDesc.length() == 0 ? "" : "、")
									+ (playDesc.length() == 0 ? "" : playDesc
											+ " * " + otherDays + "天、")
									+ otherDesc.toString());
						}

						Log.w("huryr", "_days=" + _days + " tarvelDays="
								+ tarvelDays + " otherDays=" + otherDays);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("order_travel_date");
		// On API 33 and later a runtime receiver must declare its export state; not exported keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Pairs with the registration in initReceiver so the receiver does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_reserveguide:
			finish();
			break;
		// The order is sent only when getOrderData passes every check; the start date goes as the
		// displayed text and the end date as the raw string from the date picker.
		case R.id.tvSure_reserveguide:// 确认预订
			if (getOrderData()) {
				Intent intent = new Intent(ReserveGuide_Activity.this,
						SubmitOrder.class);
				intent.putExtra("info", orderInfo);
				Log.w("hurry", "guideId2=" + orderInfo.getGuideId()
						+ "   decorId2=" + orderInfo.getDecorId());
				intent.putExtra("startDate", tvStartDate.getText().toString());
				intent.putExtra("endDate", end_date);
				startActivity(intent);
			}
			break;
		case R.id.tv_reserveguide_startDate:
			intoCalendar();
			break;
		case R.id.tv_reserveguide_endDate:
			intoCalendar();
			break;
		}
	}

	/**
	 * Opens the calendar with the guide's rest and booking constraints; its answer comes back
	 * through onActivityResult with request code 560.
	 */
	private void intoCalendar() {
		Intent intent = new Intent(this, MyCalender.class);
		String _startDate = tvStartDate.getText().toString(), _endDate = tvEndDate
				.getText().toString();
		if (_startDate.length() == 0) {
		}
		if (_endDate.length() != 0)
			_endDate.substring(_endDate.lastIndexOf("-") + 1);
		intent.putExtra("restTime", reserveInfo.getRestTime());
		intent.putExtra("restType", reserveInfo.getRestType());
		intent.putExtra("bookDate", reserveInfo.getBookDate());
		intent.putExtra("workState", reserveInfo.getWorkState());
		// This value matches the broadcast action the receiver listens for.
		intent.putExtra("intent", "order_travel_date");
		startActivityForResult(intent, 560);
	}

	/**
	 * 获得下单信息
	 */
	private boolean getOrderData() {
		// Builds a new order object on each attempt. It returns false after showing a toast at the
		// first failed check: no end date, zero adults, no service selected, or companion days
		// left uncovered.
		orderInfo = new MyOrderInfo();
		orderInfo.setGuideId(reserveInfo.getGuideId());
		orderInfo.setDecorId(reserveInfo.getDecorId());
		Log.w("hurry", "");
		orderInfo.setGuideName(reserveInfo.getGuideName());
		orderInfo.setRemark(etRemark.getText().toString());
		orderInfo.setFeeEx(reserveInfo.getFeeEx());

		// 日期
		Log.w("hurry", "开始时间" + mStartDate);
		orderInfo.setStartDate(mStartDate + "");
		// The start date is stored before this check, so a rejected attempt still leaves it set on
		// the discarded order.
		if (mEndDate <= 0) {
			MyTools.doToastShort(this, "请选择出行日期");
			return false;
		}
		orderInfo.setEndDate(mEndDate + "");

		// 人数
		if (manNum == 0) {
			// The adult picker defaults to 1 in setSpinner, so this fails only when the user picks
			// 0.
			MyTools.doToastShort(this, "大人人数不能为0");
			return false;
		}
		orderInfo.setAdultNum(manNum);
		orderInfo.setChildrenNum(childNum);

		orderInfo.setRefund(reserveInfo.getRefundPolicy());
		orderInfo.setRefundType(reserveInfo.getRefundType());
		orderInfo.setRefundPolicy(reserveInfo.getPolicy());

		// 选中的服务
		selectServices = new ArrayList<ReserveServiceInfo>();
		for (int i = 0; i < sInfos.size(); i++) {
			if (sInfos.get(i).isClick()) {
				selectServices.add(sInfos.get(i));
			}
		}
		if (selectServices.size() == 0) {
			MyTools.doToastShort(this, "请至少选择一项服务");
			return false;
		}
		// 未选陪玩服务且所选服务未覆盖全部出行天数
		if (!onlyPlain() && servicePrice == 0 && otherDays > 0) {
			// Rejects an order with no companion rate while uncovered days remain, unless only a
			// pickup is booked. Example: 4 trip days with a single 2-day other service leaves
			// otherDays 2 and fails here.
			MyTools.doToastLong(this, "所选服务天数少于出行天数");
			return false;
		}
		Log.w("hurry", "已选服务数：" + selectServices.size());
		// Car-based items (types 1 and 3) take their id, price, car and seat count from the row
		// currently chosen in the matching picker, so the order reflects the picker rather than
		// the grid entry's original values.
		for (int i = 0; i < selectServices.size(); i++) {
			ReserveServiceInfo item = selectServices.get(i);
			if (item.getType() == 1) {
				Log.w("hurry",
						"封装服务列表: 接送机包车"
								+ _infos.get(spinnerPlane.getSelectedItemPosition())
										.getInfo());
				item.setItemId(_infos.get(
						spinnerPlane.getSelectedItemPosition()).getItemId());
				item.setPrice(_infos.get(
						spinnerPlane.getSelectedItemPosition()).getPrice());
				item.setCar(_infos.get(spinnerPlane.getSelectedItemPosition())
						.getCar());
				item.setSits(_infos.get(spinnerPlane.getSelectedItemPosition())
						.getSits());
				selectServices.set(i, item);
			} else if (item.getType() == 3) {
				Log.w("hurry",
						"封装服务列表: 陪玩包车"
								+ _infos2
										.get(spiPlay.getSelectedItemPosition())
										.getInfo());
				item.setItemId(_infos2.get(spiPlay.getSelectedItemPosition())
						.getItemId());
				item.setPrice(_infos2.get(spiPlay.getSelectedItemPosition())
						.getPrice());
				item.setCar(_infos2.get(spiPlay.getSelectedItemPosition())
						.getCar());
				item.setSits(_infos2.get(spiPlay.getSelectedItemPosition())
						.getSits());
				selectServices.set(i, item);
			}
		}
		orderInfo.setPlayDays(otherDays);
		orderInfo.setServicesInfos(selectServices);
		orderInfo.setInsuranceInfos(insuranceInfos);

		orderInfo.setTotalFee(totalPrice + "");
		return true;
	}

	/** 只选了接送机 */
	private boolean onlyPlain() {
		// True when the only priced selection is a pickup, which lets an order skip the
		// day-coverage rule.
		return servicePrice == 0 && servicePrice2 == 0 && plainPrice > 0;
	}

	/**
	 * Request 560 carries calendar dates and repeats the receiver's day bookkeeping; request 580
	 * replaces the insurance list and re-prices it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 560) {
				start_date = data.getStringExtra("start_date");
				end_date = data.getStringExtra("end_date");
				// Unlike the receiver, these date values are read as ints and widened to long.
				mStartDate = data.getIntExtra("int_start_date", 0);
				mEndDate = data.getIntExtra("int_end_date", 0);
				if (start_date.length() != 0)
					tvStartDate.setText(start_date);
				if (end_date.length() != 0)
					tvEndDate.setText(" - " + end_date);

				int _days = data.getIntExtra("days", 0);
				Log.w("huryr", "_days=" + _days + " tarvelDays=" + tarvelDays
						+ " otherDays=" + otherDays);
				// 若更改了出行天数、重新清零
				if (tarvelDays > 0 && tarvelDays != _days) {
					// Changed trip length: all grid selections and prices are cleared and every
					// day becomes a companion day again.
					otherDays = _days;
					tarvelDays = _days;
					for (int i = 0; i < sInfos.size(); i++) {
						sInfos.get(i).setClick(false);
					}
					adapter.notifyDataSetChanged();

					plainDesc = "";
					plainPrice = 0;
					playDesc = "";
					servicePrice = 0;
					servicePrice2 = 0;
					otherDesc = new StringBuffer();
					tvPrice.setText("0.0");
					tvServiceDesc.setText("请选择服务");
					Log.w("hurry", "更改出行天数  陪玩服务价格2：" + servicePrice + "其他服务价格："
							+ servicePrice2 + "接送机价格：" + plainPrice + " 总价："
							+ totalPrice + " 陪玩天数：" + otherDays);
				} else {
					// Same rule as the receiver: days already held by type-5 services are
					// subtracted from the new length before the total is recomputed.
					otherDays = _days - (tarvelDays - otherDays);
					tarvelDays = _days;
					Log.w("hurry", "没改出行天数");

					totalPrice = tarvelDays == 0 ? 0
							: (plainPrice + servicePrice2 + servicePrice
									* otherDays);
					tvPrice.setText(totalPrice + "");

					tvServiceDesc.setText(plainDesc
							+ (plainDesc.length() == 0 ? "" : "、")
							+ (playDesc.length() == 0 ? "" : playDesc + " * "
									+ otherDays + "天、") + otherDesc.toString());
				}

				Log.w("huryr", "_days=" + _days + " tarvelDays=" + tarvelDays
						+ " otherDays=" + otherDays);
			} else if (requestCode == 580) {
				// The old list is emptied and then replaced by the returned list.
				insuranceInfos.clear();
				insuranceInfos = data.getParcelableArrayListExtra("info");
				if (insuranceInfos.size() > 1) {
					totalPrice -= insuranceFee;
					// The previous fee is removed before the new one is added so repeated results
					// do not stack. Example: 3 entries give (3 - 1) * 10 = 20 added to the total;
					// a single returned entry leaves the total and the fee unchanged.
					insuranceFee = (insuranceInfos.size() - 1) * 10;
					totalPrice += insuranceFee;
					tvPrice.setText(totalPrice + "");
				}
			}
		}
	}

	/**
	 * Both head-count pickers share the 0 to 10 choices; the drop-down view marks the row matching
	 * the current selection with a divider colour.
	 */
	private void setSpinner() {
		for (final Spinner spinner : new Spinner[] { spiMan, spiChild }) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_title_blacktxt, number) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View view = LayoutInflater.from(ReserveGuide_Activity.this)
							.inflate(R.layout.spinner_item_blacktext, null);
					TextView label = (TextView) view
							.findViewById(R.id.spinner_item_label);
					label.setText(number[position]);
					if (spinner.getSelectedItemPosition() == position)
						view.setBackgroundResource(R.color.devide);
					else
						view.setBackgroundResource(R.color.white);
					return view;
				}
			};
			spinner.setAdapter(adapter);
		}

		// Defaults to one adult; the listener set in initViews stores that as manNum.
		spiMan.setSelection(1);
	}

	/**
	 * Head-count pickers store their position as the count. The car pickers replace the pickup or
	 * companion price with the chosen car's price and recompute the total, which stays 0 until a
	 * trip length is known.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.w("hurry", "onItemSelected:" + position);
		switch (parent.getId()) {
		case R.id.spinner_reserve_man:
			Log.w("hurry", "点击大人:" + position);
			manNum = position;
			break;
		case R.id.spinner_reserve_child:
			Log.w("hurry", "点击小孩:" + position);
			childNum = position;
			break;
		case R.id.spinner_reserve_plane_carType:
			// Sets the pickup price from the chosen car even when the pickup service is not
			// currently selected in the grid.
			plainPrice = _infos.get(position).getPrice();
			totalPrice = tarvelDays == 0 ? 0 : (plainPrice + servicePrice2 + servicePrice
					* otherDays);
			tvPrice.setText(totalPrice + "");
			Log.w("hurry", "接送机价格=" + plainPrice + " 出行天数：" + tarvelDays);
			break;
		case R.id.spinner_reserve_play_carType:
			// The companion price is per day, so the total multiplies it by otherDays.
			servicePrice = _infos2.get(position).getPrice();
			totalPrice = tarvelDays == 0 ? 0 : (plainPrice + servicePrice2 + servicePrice
					* otherDays);
			tvPrice.setText(totalPrice + "");
			Log.w("hurry", "陪玩价格=" + servicePrice + " 出行天数：" + tarvelDays);

			break;
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 提示
	 */
	private void showTipPop(String name, int type) {
		// Shows a cancelable dialog 280 dp wide on a transparent background; type 1 reports that
		// service days exceed the trip, any other type reports that no date is chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View _view = LayoutInflater.from(this).inflate(
				R.layout.dialog_outdays_notitle, null);
		builder.setView(_view);
		Dialog _dialog = builder.create();
		_dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		_dialog.show();
		WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
		params.width = MyTools.dip2px(280, this);

		_dialog.getWindow().setAttributes(params);
		_dialog.setCancelable(true);

		TextView tvTip = (TextView) _view
				.findViewById(R.id.tvTip_dialog_reserveGuide);
		tvTip.setText(type == 1 ? "所选服务天数不得超出出行天数" : "暂未选择出行日期");
	}

	/***
	 * 提供（相对）精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double add(double v1, double v2) {
		// Going through Double.toString before BigDecimal avoids binary fraction error, e.g. 0.1 +
		// 0.2 gives 0.3 instead of 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 提供（相对）精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */
	public static double sub(double v1, double v2) {
		// Same decimal-string approach as add, used when a type-5 service is deselected.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	// ************************服务***************************/
	private void initServiceData() {
		// Builds one grid entry per service kind: types 1 to 4 appear once, even if the guide
		// lists several cars, while every type-5 item gets its own entry. Example: item types 1,
		// 1, 3, 5, 5 produce entries for 1, 3, 5 and 5.
		adapter = new ServiceAdapter();
		int type;
		StringBuffer buffer = new StringBuffer();
		sInfos = new ArrayList<ReserveServiceInfo>();
		for (int i = 0; i < servicesInfos.size(); i++) {
			GuideServicesInfo info = servicesInfos.get(i);
			type = info.getItemType();
			// The buffer records each type already seen as a digit string; type 5 bypasses the
			// check so every other-service item is kept.
			if (buffer.indexOf("" + type) == -1 || /** 其他服务 */
			type == 5) {
				buffer.append("" + type);
				String _type = "";
				if (type == 1)
					_type = "接送机包车";
				else if (type == 2)
					_type = "接送机徒步";
				else if (type == 3)
					_type = "陪玩包车";
				else if (type == 4)
					_type = "陪玩徒步";
				else if (type == 5)
					_type = info.getOtherPlay() + " " + info.getOtherDay() + "天";
				// The price, days, id, model and seat count come from the first item seen for that
				// type; for car types the pickers later override them.
				sInfos.add(new ReserveServiceInfo(_type, false, type, info
						.getItemFee(), info.getOtherDay(), info.getItemId(),
						info.getItemModel(), info.getItemSit()));
			}
		}
		gridService.setAdapter(adapter);
	}

	private void initServiceCars() {
		// Splits the car-based items into the pickup picker (type 1) and the companion picker
		// (type 3); a picker position therefore indexes the same list that getOrderData and the
		// price code read.
		_infos = new ArrayList<ServiceCar_Info>();
		_infos2 = new ArrayList<ServiceCar_Info>();

		for (int i = 0; i < servicesInfos.size(); i++) {
			GuideServicesInfo info = servicesInfos.get(i);
			if (info.getItemType() == 1) {
				// Label reads as seat count plus the seat suffix, then the car model.
				_infos.add(new ServiceCar_Info(info.getItemSit() + "座 "
						+ info.getItemModel(), info.getItemFee(), info
						.getItemId(), info.getItemModel(), info.getItemSit()));
			} else if (info.getItemType() == 3) {
				_infos2.add(new ServiceCar_Info(info.getItemSit() + "座 "
						+ info.getItemModel(), info.getItemFee(), info
						.getItemId(), info.getItemModel(), info.getItemSit()));
			}
		}
		spinnerPlane.setAdapter(new MySpinnerAdapter(_infos, 1));
		spiPlay.setAdapter(new MySpinnerAdapter(_infos2, 2));
	}

	/**
	 * Grid adapter over sInfos; each tile toggles its service and updates the shared price, day
	 * and description fields of the activity.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ReserveServiceInfo _info = sInfos.get(position);
			// A fresh view is inflated on every call, so the click listener always binds to the
			// current entry and position.
			View view = getLayoutInflater().inflate(
					R.layout.item_reserve_service_grid, null);
			TextView tvService = (TextView) view
					.findViewById(R.id.tvItem_reserve_service);
			tvService.setText(_info.getServiceName());
			if (_info.isClick()) {
				tvService.setTextColor(getResources().getColor(R.color.white));
				tvService.setBackgroundResource(R.drawable.text_blue_2);
			} else {
				tvService.setTextColor(getResources().getColor(
						R.color.black_title));
				tvService.setBackgroundResource(R.drawable.btn_gray3);
			}
			tvService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deselecting reverses what selection set: pickup and companion types clear
					// their price and text, and the pickup and companion types with car pickers
					// hide their picker rows.
					if (_info.isClick()) {
						_info.setClick(false);
						if (_info.getType() == 1 || _info.getType() == 2) {
							plainPrice = 0;
							plainDesc = "";
							relaPlain.setVisibility(View.GONE);
						}
						if (_info.getType() == 3 || _info.getType() == 4) {
							servicePrice = 0;
							playDesc = "";
							relaPlay.setVisibility(View.GONE);
						}
						if (_info.getType() == 5) {
							// Returns the service's days to the companion pool before its text and
							// price are removed.
							otherDays += _info.getDays();
							int _index = otherDesc.indexOf(_info
									.getServiceName());
							// Selection appended the name plus one space, so the extra 1 removes
							// that trailing space as well.
							otherDesc.delete(_index, _info.getServiceName()
									.length()
									+ _index + 1);
							servicePrice2 = sub(servicePrice2, _info.getPrice());
						}
					} else {
						// Selection guards: no trip length yet; no uncovered days left for any
						// non-pickup type; or a type-5 service that would overrun the uncovered
						// days. When a companion rate is set, at least one day must stay free for
						// it. Example: otherDays 3 with a 3-day service is rejected if a companion
						// is chosen and accepted otherwise, leaving otherDays 0.
						if (tarvelDays == 0) {
							showTipPop("", 2);
							return;
						} else if (tarvelDays > 0
								&& otherDays == 0
								&& (!(_info.getType() == 1 || _info.getType() == 2)/** 接送机 */
										|| _info.getType() == 5)) {
							showTipPop(_info.getServiceName(), 1);
							return;
						} else if (servicePrice > 0
								&& _info.getDays() >= otherDays/** 选了陪玩服务 ,其他服务总天数超出出行天数 */
								&& _info.getType() == 5) {
							showTipPop(_info.getServiceName(), 1);
							return;

						} else if (servicePrice == 0
								&& _info.getDays() > otherDays
								&& _info.getType() == 5) {
							showTipPop(_info.getServiceName(), 1);
							return;

						}
						_info.setClick(true);
						// If the opposite variant of the same group was selected, isSameService
						// swaps it out and sets the price itself; otherwise countClickPrice adds
						// the new selection.
						if (!isSameService(_info.getType(), position))
							countClickPrice(_info.getType(), position);
					}
					// Same total formula as the date and picker handlers, so all paths stay
					// consistent.
					totalPrice = tarvelDays == 0 ? 0 : (plainPrice + servicePrice2 + servicePrice
							* otherDays);
					Log.w("hurry", "陪玩服务价格：" + servicePrice + "其他服务价格："
							+ servicePrice2 + "接送机价格：" + plainPrice + " 总价："
							+ totalPrice + " 陪玩天数：" + otherDays);
					tvPrice.setText(totalPrice + "");

					// Joins pickup text, companion text with its day count, and other-service
					// names, adding the separator only between parts that are non-empty.
					tvServiceDesc.setText(plainDesc
							+ (plainDesc.length() == 0 ? ""
									: playDesc.length() == 0
											&& otherDesc.toString().length() == 0 ? ""
											: "、")
							+ (playDesc.length() == 0 ? "" : playDesc + " "
									+ otherDays + "天 ")
							+ (playDesc.length() == 0 ? ""
									: otherDesc.toString().length() == 0 ? ""
											: "、") + otherDesc.toString());
					sInfos.set(position, _info);

					// Refreshing redraws every tile, which also shows any opposite variant cleared
					// by isSameService.
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}

		/** 包车与徒步互斥：已选同类另一项时取消它并改为当前项 */
		private boolean isSameService(int serviceType, int position) {
			// Car and walking variants of the pickup (1 and 2) and of the companion service (3 and
			// 4) exclude each other. When the opposite one is selected it is cleared, this entry's
			// price and text are applied, and the picker row is shown only for the car variant.
			// Returns false when nothing was swapped, and always for type 5.
			switch (serviceType) {
			case 1:// 接送机包车
				for (int i = 0; i < sInfos.size(); i++) {
					if (sInfos.get(i).isClick()
							&& sInfos.get(i).getType() == 2) {
						sInfos.get(i).setClick(false);
						// The car variant's price comes from the chosen picker row, not from the
						// grid entry.
						plainPrice = _infos
								.get(spinnerPlane.getSelectedItemPosition())
								.getPrice();
						plainDesc = sInfos.get(position).getServiceName();
						relaPlain.setVisibility(View.VISIBLE);
						return true;
					}
				}
				break;
			case 2:// 接送机徒步
				for (int i = 0; i < sInfos.size(); i++) {
					if (sInfos.get(i).isClick()
							&& sInfos.get(i).getType() == 1) {
						sInfos.get(i).setClick(false);
						// The walking variant has no picker, so its own entry price is used.
						plainPrice = sInfos.get(position).getPrice();
						plainDesc = sInfos.get(position).getServiceName();
						relaPlain.setVisibility(View.GONE);
						return true;
					}
				}
				break;
			case 3: // 陪玩包车
				for (int i = 0; i < sInfos.size(); i++) {
					if (sInfos.get(i).isClick()
							&& sInfos.get(i).getType() == 4) {
						sInfos.get(i).setClick(false);
						servicePrice = _infos2.get(
								spiPlay.getSelectedItemPosition()).getPrice();
						playDesc = sInfos.get(position).getServiceName();
						relaPlay.setVisibility(View.VISIBLE);
						return true;
					}
				}
				break;
			case 4:// 陪玩徒步
				for (int i = 0; i < sInfos.size(); i++) {
					if (sInfos.get(i).isClick()
							&& sInfos.get(i).getType() == 3) {
						sInfos.get(i).setClick(false);
						servicePrice = sInfos.get(position).getPrice();
						playDesc = sInfos.get(position).getServiceName();
						relaPlay.setVisibility(View.GONE);
						return true;
					}
				}
				break;

			case 5:
				break;
			}

			return false;
		}

		private void countClickPrice(int serviceType, int position) {
			// Applies a newly selected service with no opposite variant to swap. Pickup and
			// companion types overwrite their single price slot, while type 5 accumulates into the
			// shared fields.
			switch (serviceType) {
			case 1:// 接送机包车
				plainPrice = _infos
						.get(spinnerPlane.getSelectedItemPosition()).getPrice();
				plainDesc = sInfos.get(position).getServiceName();
				relaPlain.setVisibility(View.VISIBLE);
				break;
			case 2:// 接送机徒步
				plainPrice = sInfos.get(position).getPrice();
				plainDesc = sInfos.get(position).getServiceName();
				break;
			case 3:// 陪玩包车
				servicePrice = _infos2.get(spiPlay.getSelectedItemPosition())
						.getPrice();
				playDesc = sInfos.get(position).getServiceName();
				relaPlay.setVisibility(View.VISIBLE);
				break;
			case 4:// 陪玩徒步
				servicePrice = sInfos.get(position).getPrice();
				playDesc = sInfos.get(position).getServiceName();
				break;
			case 5:// 其他服务
				// Taking the service's days out of the companion pool keeps tarvelDays minus
				// otherDays equal to the days held by other services.
				otherDays -= sInfos.get(position).getDays();
				otherDesc.append(sInfos.get(position).getServiceName() + " ");

				servicePrice2 = add(servicePrice2, sInfos.get(position)
						.getPrice());
				break;
			}
		}
	}

	/**
	 * Picker adapter over a car list; each row shows the car label built in initServiceCars.
	 */
	class MySpinnerAdapter extends BaseAdapter {
		private List<ServiceCar_Info> _mInfos = null;
		private int type;

		public MySpinnerAdapter(List<ServiceCar_Info> mInfos, int type) {
			_mInfos = mInfos;
			this.type = type;
		}

		@Override
		public int getCount() {
			return _mInfos.size();
		}

		@Override
		public Object getItem(int index) {
			return _mInfos.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Inflates a new row per call with the car label as its text.
			View view = LayoutInflater.from(ReserveGuide_Activity.this)
					.inflate(R.layout.spinner_item_blacktext, null);
			TextView label = (TextView) view
					.findViewById(R.id.spinner_item_label);
			label.setText(_mInfos.get(index).getInfo());

			return view;
		}
	}

	/**
	 * init
	 */
	private void initViews() {
		// Finds views, seeds the start date and registers this activity as the click and selection
		// listener. It runs before setSpinner and the adapter setup so their selection events
		// reach onItemSelected.
		tvServiceDesc = (TextView) findViewById(R.id.tv_reserveguide_serviceDesc);

		tvPrice = (TextView) findViewById(R.id.tv_reserveguide_price);
		tvPrice.setText(totalPrice + "");
		etRemark = (EditText) findViewById(R.id.et_reserveguide_remark);
		tvSure = (TextView) findViewById(R.id.tvSure_reserveguide);
		relaPlain = (RelativeLayout) findViewById(R.id.relaSpi_reserveguide_plain);
		relaPlay = (RelativeLayout) findViewById(R.id.relaSpi_reserveguide_play);

		tvStartDate = (TextView) findViewById(R.id.tv_reserveguide_startDate);
		tvEndDate = (TextView) findViewById(R.id.tv_reserveguide_endDate);
		ivBack = (ImageView) findViewById(R.id.ivBack_reserveguide);
		gridService = (MyGridView) findViewById(R.id.grid_reserve_service);
		spiChild = (Spinner) findViewById(R.id.spinner_reserve_child);
		spiMan = (Spinner) findViewById(R.id.spinner_reserve_man);
		spinnerPlane = (Spinner) findViewById(R.id.spinner_reserve_plane_carType);
		spiPlay = (Spinner) findViewById(R.id.spinner_reserve_play_carType);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		try {
			// The current date string is parsed with the yyyy.MM.dd pattern and converted from
			// milliseconds to seconds, then narrowed to int before being stored.
			long lStart = sdf.parse(MyTools.yearMDay()).getTime() / 1000;
			mStartDate = (int) lStart;
			Log.w("hurry", "将String to Date类型:" + mStartDate + " / " + mEndDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Tapping either date opens the same calendar.
		ivBack.setOnClickListener(ReserveGuide_Activity.this);
		tvStartDate.setOnClickListener(ReserveGuide_Activity.this);
		tvEndDate.setOnClickListener(ReserveGuide_Activity.this);
		tvSure.setOnClickListener(ReserveGuide_Activity.this);

		spiMan.setOnItemSelectedListener(ReserveGuide_Activity.this);
		spiChild.setOnItemSelectedListener(ReserveGuide_Activity.this);
		spinnerPlane.setOnItemSelectedListener(ReserveGuide_Activity.this);
		spiPlay.setOnItemSelectedListener(ReserveGuide_Activity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is reported only on API levels above 21, paired with the same
		// check in onPause.
		if (Build.VERSION.SDK_INT>21)
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT>21)
			MobclickAgent.onPause(this);
	}
}
