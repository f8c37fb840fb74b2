/*
 * Shows a bottom dialog with year, month and day wheels that picks a date, optionally kept between
 * a minimum and a maximum, and hands it to DateChooseInterface as three ints with a 1-based month.
 * The wheels hold suffixed labels such as "5月", and the numbers are recovered by stripping the
 * suffix. The constructors store the bounds, inflate the layout into the separate mDialog and run
 * initData, which builds the year list, then months for the chosen year, then days for the chosen
 * month, and finally attaches listeners. When the year wheel stops, months and days are rebuilt;
 * when the month wheel stops, days are rebuilt. Each rebuild keeps the prior label if it is still
 * present. showDateChooseDialog and dismissDialog act on mDialog from the main thread.
 */
package com.caldadex.views.wheeldatetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.views.wheeldatetimepicker.adapters.AbstractWheelTextAdapter;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelChangedListener;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelScrollListener;
import com.caldadex.views.wheeldatetimepicker.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 说明：可以设置显示日期范围
 */
public class WheelYMD_Dialog extends Dialog implements OnClickListener {

	/**
	 * Kept as an Activity so dismissDialog and showDateChooseDialog can check isFinishing before
	 * touching the window.
	 */
	private Activity mContext;
	/**
	 * This is the window actually shown. The layout is inflated into this separate dialog rather
	 * than into this class's own, and dismissDialog closes both together.
	 */
	private Dialog mDialog;
	private WheelView mYearWheelView;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	private TextView tvDateTime;
	private Calendar mCalendar;

	private ArrayList<String> dayLists = new ArrayList<String>();
	private ArrayList<String> monthLists = new ArrayList<String>();
	private ArrayList<String> yearLists = new ArrayList<String>();

	private CalendarTextAdapter mDayAdapter;
	private CalendarTextAdapter mMonthAdapter;
	private CalendarTextAdapter mYearAdapter;

	/**
	 * Positions of the current selection in yearLists and monthLists. initMonth and initDay read
	 * them, so each must be updated before the lists that depend on it are rebuilt.
	 */
	private int mYearIndex;
	private int mMonthIndex;
	private int mDayIndex = 0;

	private StringBuilder builder;

	/**
	 * Selected labels with their suffixes, such as "5月". Besides feeding setDateTime and onClick,
	 * they let a rebuild of the month or day list keep the previous choice when it still exists.
	 */
	private String mYearStr;
	private String mMonthStr;
	private String mDayStr;

	private final int MAX_TEXT_SIZE = 20;
	private final int MIN_TEXT_SIZE = 16;

	/**
	 * Bounds stay 0 unless the long constructor sets them. initYear replaces any bound year below
	 * the current year minus 100, such as 0, with its default.
	 */
	private int minYear = 0;
	private int minMonth = 0;
	private int minDay = 0;

	private int maxYear = 0;
	private int maxMonth = 0;
	private int maxDay = 0;

	private DateChooseInterface dateChooseInterface;

	public interface DateChooseInterface {
		void getDateTime(int year, int month, int day);
	}

	public WheelYMD_Dialog(Activity context,
			DateChooseInterface dateChooseInterface) {
		super(context);
		this.mContext = context;
		this.dateChooseInterface = dateChooseInterface;

		mDialog = new Dialog(context, R.style.dialog_loading);
		// Only the current year is read from this; months and days come from the bounds and
		// isRunNian.
		mCalendar = Calendar.getInstance();
		initView();
		initData();
	}

	public WheelYMD_Dialog(Activity context,
			DateChooseInterface dateChooseInterface, int minYear, int minMonth,
			int minDay, int maxYear, int maxMonth, int maxDay) {
		super(context);
		this.mContext = context;
		this.dateChooseInterface = dateChooseInterface;

		mDialog = new Dialog(context, R.style.dialog_loading);
		mCalendar = Calendar.getInstance();
		this.minYear = minYear;
		this.minMonth = minMonth;
		this.minDay = minDay;

		this.maxYear = maxYear;
		this.maxMonth = maxMonth;
		this.maxDay = maxDay;

		initView();
		initData();
	}

	/**
	 * Order matters here. initYear sets mYearIndex and mYearStr, initMonth reads mYearIndex, and
	 * initDay parses the chosen year and month labels, for example "5月" becomes 5.
	 */
	private void initData() {
		initYear(minYear, maxYear);
		initMonth();
		initDay(Integer.valueOf(yearLists.get(mYearIndex).replace("年", "")),
				Integer.valueOf(monthLists.get(mMonthIndex).replace("月", "")));
		initListener();
	}

	private void setDateTime() {
		// 组合时间格式
		if (builder == null) {
			builder = new StringBuilder();
		}
		// Clears the reused builder and writes the three numbers without suffixes, so labels "5月"
		// and "9日" end as "... - 5 - 9". All three strings must be set first, which initDay
		// ensures by assigning mDayStr before calling this.
		builder.delete(0, builder.length());
		builder.append(mYearStr.replace("年", "")).append(" - ")
				.append(mMonthStr.replace("月", "")).append(" - ")
				.append(mDayStr.replace("日", ""));
		tvDateTime.setText(builder);
	}

	private void initListener() {
		// 年的滚动监听
		mYearWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While the year wheel moves, only the highlighting changes; the selection fields
				// are updated when scrolling stops.
				String currentText = (String) mYearAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewStyle(currentText, mYearAdapter);
			}
		});

		// 年的滚动结束监听
		mYearWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int _index = wheel.getCurrentItem();
				if (yearLists.size() - 1 == _index) {
					String currentText = (String) mYearAdapter
							.getItemText(_index);
					setTextViewStyle(currentText, mYearAdapter);
					Log.w("hurry", "到底");
				}
				// 设置 年
				mYearStr = yearLists.get(_index);
				setDateTime();

				// mYearIndex must be updated before initMonth, which reads yearLists at that index
				// to choose the month bounds. initDay then parses the rebuilt month list at
				// mMonthIndex.
				mYearIndex = wheel.getCurrentItem();
				Log.w("hurry", "年  mYearIndex = " + mYearIndex);
				initMonth();
				initDay(
						Integer.valueOf(yearLists.get(_index).replace("年", "")),
						Integer.valueOf(monthLists.get(mMonthIndex).replace("月",
								"")));
			}
		});

		// 月的滚动监听
		mMonthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mMonthAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewStyle(currentText, mMonthAdapter);
			}
		});

		// 月的滚动结束监听
		mMonthWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Stored first because the last-item check, mMonthStr and initDay all read it.
				mMonthIndex = wheel.getCurrentItem();

				if (monthLists.size() - 1 == mMonthIndex) {
					String currentText = (String) mMonthAdapter
							.getItemText(mMonthIndex);
					setTextViewStyle(currentText, mMonthAdapter);
					Log.w("hurry", "到底");
				}
				// 设置 月
				mMonthStr = monthLists.get(mMonthIndex);
				setDateTime();

				Log.w("hurry", "月  mMonthIndex = " + mMonthIndex);
				initDay(Integer.valueOf(yearLists.get(mYearIndex).replace("年",
						"")), Integer.valueOf(monthLists.get(mMonthIndex)
						.replace("月", "")));
			}
		});

		// 日的滚动监听
		mDayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mDayAdapter.getItemText(wheel
						.getCurrentItem());
				// Unlike year and month, the day string follows every change, so setDateTime on
				// scroll end and onClick both see the centred day.
				setTextViewStyle(currentText, mDayAdapter);
				// 设置 日
				mDayStr = dayLists.get(wheel.getCurrentItem());
			}
		});

		// 日的滚动结束监听
		mDayWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int _index = wheel.getCurrentItem();
				if (dayLists.size() - 1 == _index) {
					String currentText = (String) mDayAdapter
							.getItemText(_index);
					setTextViewStyle(currentText, mDayAdapter);
					Log.w("hurry", "到底");
				}
				// Only the header is refreshed, because no other list depends on the day.
				setDateTime();
			}
		});
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.wheel_dialog_ymd, null);

		// The layout goes into mDialog; this Dialog itself gets no content view.
		mDialog.setContentView(view);

		mYearWheelView = (WheelView) view.findViewById(R.id.wheel_ymd_year);

		mMonthWheel = (WheelView) view.findViewById(R.id.wheel_ymd_month);

		mDayWheel = (WheelView) view.findViewById(R.id.wheel_ymd_day);

		tvDateTime = (TextView) view
				.findViewById(R.id.tvDialog_dateTimePicaker_dateTime);

		view.findViewById(R.id.sure_btn).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	/**
	 * 初始化年份
	 * 
	 * 参数：
	 * 
	 * @param minYear
	 *            最小的年份
	 * @param maxYear
	 *            最大的年份
	 */
	private void initYear(int minYear, int maxYear) {
		Log.w("hurry", "initYear");
		int curYear = mCalendar.get(Calendar.YEAR);
		// The upper bound used in this check is maxYear, or the current year when maxYear is below
		// the current year minus 100. A minimum above it shows a toast and retries with (0, 0),
		// which reaches the else branch because 0 cannot exceed the current year.
		if (minYear > ((maxYear < curYear - 100) ? curYear : maxYear)) {
			Log.w("hurry", "initYear 11");
			MyTools.doToastShort(mContext, "最小时间不得大于最大时间");
			// 范围无效时使用默认年份范围
			initYear(0, 0);
			return;
		} else {
			Log.w("hurry", "initYear 22");
			int nowYear = mCalendar.get(Calendar.YEAR);
			// Bounds older than 100 years are replaced. With (0, 0) the range runs from the
			// current year minus 100 up to the current year, giving 101 entries.
			int _minYear = (minYear < nowYear - 100) ? nowYear - 100 : minYear;
			int _maxYear = (maxYear < nowYear - 100) ? nowYear : maxYear;

			yearLists.clear();

			if (_minYear == _maxYear) {
				yearLists.add(_minYear + "年");
			} else {
				for (int i = _minYear; i <= _maxYear; i++) {
					yearLists.add(i + "年");
				}
			}
			// 滚动到此年
			mYearIndex = yearLists.indexOf(nowYear + "年");
			// 今年不在范围内，则默认第一年
			if (mYearIndex < 0) {
				mYearIndex = 0;
			}
			Log.w("hurry", "mYearIndex = " + mYearIndex);
			mYearAdapter = new CalendarTextAdapter(mContext, yearLists,
					mYearIndex, MAX_TEXT_SIZE, MIN_TEXT_SIZE);

			mYearWheelView.setVisibleItems(5);
			mYearWheelView.setViewAdapter(mYearAdapter);
			mYearWheelView.setCurrentItem(mYearIndex);

			// 初始化 年
			mYearStr = yearLists.get(mYearIndex);
		}
	}

	/**
	 * 设置月份
	 */
	private void initMonth() {
		// The month range depends on whether the selected year is a bound year. With distinct
		// bounds, minYear trims the start to minMonth and maxYear trims the end to maxMonth; with
		// equal bounds, that one year gets both. With the short constructor both bounds are 0, and
		// since no label is "0年", months run 1 to 12.
		monthLists.clear();
		// 当前选择的年
		int _minMonth = 1;
		int _maxMonth = 12;
		if (minYear != maxYear) {
			if ((minYear + "年").equals(yearLists.get(mYearIndex))) {
				_minMonth = minMonth;
			}
			if ((maxYear + "年").equals(yearLists.get(mYearIndex))) {
				_maxMonth = maxMonth;
			}
		} else {
			if ((minYear + "年").equals(yearLists.get(mYearIndex))) {
				_minMonth = minMonth;
				_maxMonth = maxMonth;
			}
		}

		for (int i = _minMonth; i <= _maxMonth; i++) {
			monthLists.add(i + "月");
		}

		// Keeps the previous month when it is still listed. On the first call mMonthStr is null,
		// indexOf returns -1 and the first month is chosen.
		mMonthIndex = monthLists.indexOf(mMonthStr);

		// 不存在则，则默认 1 月
		if (mMonthIndex < 0) {
			mMonthIndex = 0;
		}

		mMonthAdapter = new CalendarTextAdapter(mContext, monthLists,
				mMonthIndex, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		mMonthWheel.setVisibleItems(5);
		mMonthWheel.setViewAdapter(mMonthAdapter);
		mMonthWheel.setCurrentItem(mMonthIndex);

		// 初始化月
		mMonthStr = monthLists.get(mMonthIndex);
	}

	/**
	 * 初始化日期
	 * 
	 * 参数：
	 * 
	 * @param year
	 * @param month
	 */
	private void initDay(int year, int month) {
		setDayData(year, month);

		// 原先的日对应的 索引
		mDayIndex = dayLists.indexOf(mDayStr);
		// 不存在，则默认 1日
		if (mDayIndex < 0) {
			mDayIndex = 0;
		}

		Log.w("hurry", "mDayIndex = " + mDayIndex + "    days = "
				+ dayLists.size());
		mDayAdapter = new CalendarTextAdapter(mContext, dayLists, mDayIndex,
				MAX_TEXT_SIZE, MIN_TEXT_SIZE);

		mDayWheel.setVisibleItems(5);
		mDayWheel.setViewAdapter(mDayAdapter);
		mDayWheel.setCurrentItem(mDayIndex);

		// 初始化 日
		mDayStr = dayLists.get(mDayIndex);
		// 设置时间
		setDateTime();
	}

	/**
	 * 特殊日期
	 * 
	 * 参数：
	 * 
	 * @param year
	 * @param month
	 */
	private void setDayData(int year, int month) {
		// 清空原有数据
		dayLists.clear();
		// 不存在，则默认 1日
		int _minDay = 1;
		// _maxDay stays 0 unless this is the upper bound month, and a 0 then means the full month
		// length. For the lower bound month, the list starts at minDay. A month outside 1 to 12
		// matches no case and leaves dayLists empty.
		int _maxDay = 0;

		if (minYear == year && minMonth == month) {
			_minDay = minDay;
		}

		if (maxYear == year && maxMonth == month) {
			_maxDay = maxDay;
		}

		Log.w("hurry", "_minDay = " + _minDay + " minDay = " + minDay
				+ " maxDay = " + _maxDay);

		boolean isRun = isRunNian(year);
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			_maxDay = (_maxDay == 0) ? 31 : _maxDay;
			for (int i = _minDay; i <= _maxDay; i++) {
				dayLists.add(i + "日");
			}
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			_maxDay = (_maxDay == 0) ? 30 : _maxDay;
			for (int i = _minDay; i <= _maxDay; i++) {
				dayLists.add(i + "日");
			}
			break;

		case 2:
			if (isRun) { // 闰年
				// 2月29天
				_maxDay = (_maxDay == 0) ? 29 : _maxDay;
				for (int i = _minDay; i <= _maxDay; i++) {
					dayLists.add(i + "日");
				}
			} else {
				// 2月28天
				_maxDay = (_maxDay == 0) ? 28 : _maxDay;
				for (int i = _minDay; i <= _maxDay; i++) {
					dayLists.add(i + "日");
				}
			}
			break;
		}
	}

	/**
	 * 是否是闰年
	 * 
	 * 参数：
	 * 
	 * @param year
	 * @return
	 */
	private boolean isRunNian(int year) {
		// A year is a leap year when it is divisible by 4 but not by 100, or divisible by 400. So
		// 1900 gives false and 2000 gives true, and February gets 28 or 29 days accordingly.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	private void setTextViewStyle(String curriteItemText,
			CalendarTextAdapter adapter) {
		// Views whose text equals the centred label get MAX_TEXT_SIZE and colour text_10, and the
		// rest get MIN_TEXT_SIZE and text_11.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(MAX_TEXT_SIZE);
				textvew.setTextColor(mContext.getResources().getColor(
						R.color.text_10));
			} else {
				textvew.setTextSize(MIN_TEXT_SIZE);
				textvew.setTextColor(mContext.getResources().getColor(
						R.color.text_11));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			// Converts the suffixed labels back to ints, so the month is 1-based as shown on the
			// wheel, not a Calendar month constant.
			dateChooseInterface.getDateTime(
					Integer.valueOf(mYearStr.replace("年", "")),
					Integer.valueOf(mMonthStr.replace("月", "")),
					Integer.valueOf(mDayStr.replace("日", "")));
			dismissDialog();
			break;

		case R.id.tv_cancel:
			dismissDialog();
			break;

		default:
			break;
		}
	}

	private void dismissDialog() {
		// Dismisses only on the main thread, while mDialog is showing and the activity is not
		// finishing; otherwise the call does nothing.
		if (Looper.myLooper() == Looper.getMainLooper() && mDialog != null) {
			if (mDialog.isShowing() && mContext != null
					&& !mContext.isFinishing()) {
				mDialog.dismiss();
				dismiss();
			}
		}
	}

	/**
	 * 日期弹窗
	 */
	public void showDateChooseDialog() {
		// Shows only from the main thread with a live activity. Window attributes are applied
		// after show(), with width from MyTools.getScreenWith and gravity bottom.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (mContext != null && !mContext.isFinishing() && mDialog != null) {
				mDialog.show();
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams p = window.getAttributes();
				p.width = MyTools.getScreenWith(mContext);
				p.gravity = Gravity.BOTTOM;
				window.setAttributes(p);
			}
		}
	}

	/**
	 * 日期适配器
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> list;

		protected CalendarTextAdapter(Context context,
				ArrayList<String> list, int currentItem, int max, int min) {
			super(context, R.layout.item_birth_year, R.id.tempValue, currentItem,
					max, min);
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) view;
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

		@Override
		public int getItemsCount() {
			return this.list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Appending "" makes the result a String, which the callers cast it to.
			return list.get(index) + "";
		}
	}

}
