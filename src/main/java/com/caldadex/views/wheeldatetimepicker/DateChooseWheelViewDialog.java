/*
 * Four WheelViews feed one string. initView finds the wheels, and initData fills their lists and
 * sets their starting items from mCalendar. One shared listener then keeps the date list in step
 * with the year, restyles the moved wheel and refreshes the preview text on every change. The date
 * list depends on the selected year, so initDate must run after the year wheel has an adapter.
 */
package com.caldadex.views.wheeldatetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.views.wheeldatetimepicker.adapters.AbstractWheelTextAdapter;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelChangedListener;
import com.caldadex.views.wheeldatetimepicker.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 说明：选择出发日期和时间。Wheels: year (this year and next), date ("MM月dd日", from today in this
 * year, the whole of next year), hour and minute (cyclic). It opens on the current time and sure
 * returns "yyyy年MM月dd日 HH:mm" through DateChooseInterface.
 */
public class DateChooseWheelViewDialog extends Dialog implements View.OnClickListener {

	private Activity mContext;
	private WheelView mYearWheel;
	private WheelView mDateWheel;
	private WheelView mHourWheel;
	private WheelView mMinuteWheel;
	private TextView tvDateTime;
	/**
	 * Taken once at construction; "today", the year list and the starting hour and minute all come
	 * from this instant.
	 */
	private Calendar mCalendar;

	private ArrayList<String> yearLists = new ArrayList<String>();
	private ArrayList<String> dateLists = new ArrayList<String>();
	private ArrayList<String> hourLists = new ArrayList<String>();
	private ArrayList<String> minuteLists = new ArrayList<String>();

	/**
	 * The int overload of TextView.setTextSize reads these as sp.
	 */
	private final int MAX_TEXT_SIZE = 18;
	private final int MIN_TEXT_SIZE = 14;

	private DateChooseInterface dateChooseInterface;

	public interface DateChooseInterface {
		void getDateTime(String date);
	}

	public DateChooseWheelViewDialog(Activity context, DateChooseInterface dateChooseInterface) {
		super(context, R.style.wheel_datepick_dialog);
		this.mContext = context;
		this.dateChooseInterface = dateChooseInterface;
		mCalendar = Calendar.getInstance();
		// initView must run first, because initData uses the wheels it finds.
		initView();
		initData();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_choose, null);
		setContentView(view);
		mYearWheel = (WheelView) view.findViewById(R.id.year_wv);
		mDateWheel = (WheelView) view.findViewById(R.id.date_wv);
		mHourWheel = (WheelView) view.findViewById(R.id.hour_wv);
		mMinuteWheel = (WheelView) view.findViewById(R.id.minute_wv);
		tvDateTime = (TextView) view.findViewById(R.id.tvDialog_dateTimePicaker_dateTime);
		view.findViewById(R.id.sure_btn).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private void initData() {
		int nowYear = mCalendar.get(Calendar.YEAR);
		// Each year ends in 年, which initDate strips before parsing the number.
		yearLists.add(nowYear + "年");
		yearLists.add((nowYear + 1) + "年");
		for (int i = 0; i < 24; i++) {
			hourLists.add(String.format(Locale.US, "%02d", i));
		}
		for (int i = 0; i < 60; i++) {
			minuteLists.add(String.format(Locale.US, "%02d", i));
		}
		mHourWheel.setCyclic(true);
		mMinuteWheel.setCyclic(true);
		setWheel(mYearWheel, yearLists, 0);
		// A null keepDate is not in the list, so the first date is selected: today in the current
		// year.
		initDate(null);
		setWheel(mHourWheel, hourLists, mCalendar.get(Calendar.HOUR_OF_DAY));
		setWheel(mMinuteWheel, minuteLists, mCalendar.get(Calendar.MINUTE));

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new year rebuilds the dates, keeping the chosen day if that year offers it.
				if (wheel == mYearWheel) {
					// dateLists still holds the previous year's days here, so the chosen date's
					// text is read before initDate rebuilds the list.
					initDate(dateLists.get(mDateWheel.getCurrentItem()));
				}
				CalendarTextAdapter adapter = (CalendarTextAdapter) wheel.getViewAdapter();
				setTextViewStyle(adapter.getItemText(wheel.getCurrentItem()).toString(), adapter);
				setDateTime();
			}
		};
		mYearWheel.addChangingListener(listener);
		mDateWheel.addChangingListener(listener);
		mHourWheel.addChangingListener(listener);
		mMinuteWheel.addChangingListener(listener);
		setDateTime();
	}

	/**
	 * Lists the days of the chosen year, from today in the current year, and selects keepDate
	 * (or the first day when absent).
	 */
	private void initDate(String keepDate) {
		// "2025年" becomes 2025.
		int year = Integer.valueOf(yearLists.get(mYearWheel.getCurrentItem()).replace("年", ""));
		Calendar day = Calendar.getInstance();
		// clear drops the current time and all other fields, so only the year and day fields set
		// next decide the date.
		day.clear();
		day.set(year, Calendar.JANUARY, 1);
		if (year == mCalendar.get(Calendar.YEAR)) {
			// In the current year the list starts today. Example: on day 124 it runs from that day
			// to 12月31日. Next year lists every day from 01月01日.
			day.set(Calendar.DAY_OF_YEAR, mCalendar.get(Calendar.DAY_OF_YEAR));
		}
		dateLists.clear();
		// Adding one day to 31 Dec rolls into the next year and ends the loop.
		while (day.get(Calendar.YEAR) == year) {
			dateLists.add(String.format(Locale.US, "%02d月%02d日", day.get(Calendar.MONTH) + 1,
					day.get(Calendar.DAY_OF_MONTH)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// indexOf gives -1 when the kept date is not offered, for example a date earlier than
		// today after switching back to this year, and max turns that into the first entry.
		setWheel(mDateWheel, dateLists, Math.max(0, dateLists.indexOf(keepDate)));
	}

	private void setWheel(WheelView wheel, ArrayList<String> list, int index) {
		// A new adapter each time; index is the item it first draws large.
		CalendarTextAdapter adapter = new CalendarTextAdapter(mContext, list, index, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(adapter);
		// setCurrentItem fires the changing listeners if the index differs. During initData none
		// are registered yet.
		wheel.setCurrentItem(index);
		setTextViewStyle(list.get(index), adapter);
	}

	/** "2024年05月03日 14:30" */
	private String getDateTime() {
		return yearLists.get(mYearWheel.getCurrentItem()) + dateLists.get(mDateWheel.getCurrentItem())
				+ " " + hourLists.get(mHourWheel.getCurrentItem()) + ":"
				+ minuteLists.get(mMinuteWheel.getCurrentItem());
	}

	private void setDateTime() {
		tvDateTime.setText(getDateTime());
	}

	private void setTextViewStyle(String curriteItemText, CalendarTextAdapter adapter) {
		for (View view : adapter.getTestViews()) {
			TextView textvew = (TextView) view;
			// Styling goes by text. Each TextView the adapter has built that shows the current
			// text gets the large size and colour text_10, the others the small size and text_11.
			boolean current = curriteItemText.equals(textvew.getText().toString());
			textvew.setTextSize(current ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
			textvew.setTextColor(mContext.getResources().getColor(current ? R.color.text_10 : R.color.text_11));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			// The caller gets the same string that tvDateTime shows.
			dateChooseInterface.getDateTime(getDateTime());
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 日期弹窗, at the bottom and as wide as the screen. Only on the main thread and while the
	 * activity is not finishing.
	 */
	public void showDateChooseDialog() {
		// Off the main thread, or once the activity is finishing, nothing is shown.
		if (Looper.myLooper() == Looper.getMainLooper() && mContext != null && !mContext.isFinishing()) {
			show();
			Window window = getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			// The window takes the screen width and sits at the bottom of the screen.
			p.width = MyTools.getScreenWith(mContext);
			p.gravity = Gravity.BOTTOM;
			window.setAttributes(p);
		}
	}

	/**
	 * Holds the list by reference. dateLists is the same list object each time, cleared and
	 * refilled by initDate before a new adapter is set.
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> list;

		protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int max, int min) {
			super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, max, min);
			this.list = list;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}
	}
}
