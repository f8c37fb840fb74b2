/*
 * Shows a bottom dialog with one wheel for picking one of seven fixed cohort labels, reusing the
 * date-choose layout with its other three wheels hidden. The constructors call initView, which
 * inflates the layout, wires both buttons and then calls setView to load mInfos from ages and
 * install a CalendarTextAdapter. While the wheel turns, the change listener writes the centred
 * label into tvAge and restyles the item views. When scrolling stops, currentIndex is saved, and
 * that index is what the confirm button hands to OnSelectAgeListener. doShow shows the dialog and
 * then stretches its window across the bottom of the screen.
 */
package com.caldadex.views.wheeldatetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.views.wheeldatetimepicker.adapters.AbstractWheelTextAdapter;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelChangedListener;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelScrollListener;
import com.caldadex.views.wheeldatetimepicker.widget.WheelView;

import java.util.ArrayList;

/**
 * 说明： 封装滚动器
 */
public class SelectAge_WheelView extends Dialog implements View.OnClickListener {
	/**
	 * Text size for the centred item. The adapter receives it and setTextViewStyle applies it,
	 * while MIN_TEXT_SIZE goes to every other item view.
	 */
	private final int MAX_TEXT_SIZE = 20;
	private final int MIN_TEXT_SIZE = 17;
	private WheelView mAgeWheelView;
	private ArrayList<String> mInfos;
	private CalendarTextAdapter mAdapter;
	/**
	 * Index into mInfos of the selected label. It starts at 4, which is "90后", and changes only
	 * when a scroll finishes, so onClick reports the last settled position.
	 */
	private int currentIndex = 4;
	private TextView tvAge;
	private OnSelectAgeListener mListener;

	/**
	 * Wheel order follows this array, so index 0 is the first label and index 6 the last.
	 */
	private String[] ages = new String[] { "70后", "75后", "80后", "85后", "90后",
			"95后", "00后" };

	public interface OnSelectAgeListener {
		public abstract void onSure(String age);
	}

	public SelectAge_WheelView(Context context) {
		super(context);

		initView();
	}

	public SelectAge_WheelView(Context context, int theme) {
		super(context, theme);

		initView();
	}

	public void setListener(OnSelectAgeListener listener) {
		this.mListener = listener;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_date_choose, null);
		mAgeWheelView = (WheelView) view.findViewById(R.id.year_wv);
		WheelView mDateWheelView = (WheelView) view.findViewById(R.id.date_wv);
		WheelView mHourWheelView = (WheelView) view.findViewById(R.id.hour_wv);
		WheelView mMinuteWheelView = (WheelView) view
				.findViewById(R.id.minute_wv);
		this.tvAge = (TextView) view
				.findViewById(R.id.tvDialog_dateTimePicaker_dateTime);
		TextView mSureButton = (TextView) view.findViewById(R.id.sure_btn);
		TextView mCloseDialog = (TextView) view.findViewById(R.id.tv_cancel);

		// Only year_wv is used; the other wheels in the shared layout are hidden.
		mDateWheelView.setVisibility(View.GONE);
		mHourWheelView.setVisibility(View.GONE);
		mMinuteWheelView.setVisibility(View.GONE);

		mSureButton.setOnClickListener(this);
		mCloseDialog.setOnClickListener(this);

		setContentView(view);

		setView();
	}

	private void setView() {
		mInfos = new ArrayList<String>();
		for (String age : ages) {
			mInfos.add(age);
		}

		// The adapter is told which index is centred, so with the starting value 4 the wheel opens
		// on "90后".
		mAdapter = new CalendarTextAdapter(getContext(), mInfos, currentIndex,
				MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		mAgeWheelView.setVisibleItems(5);
		mAgeWheelView.setViewAdapter(mAdapter);
		mAgeWheelView.setCurrentItem(currentIndex);

		// Runs on every position change during a scroll, so the header text and the highlighting
		// follow the wheel before it settles.
		mAgeWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = mInfos.get(wheel.getCurrentItem());
				tvAge.setText(currentText);
				setTextViewStyle(currentText, mAdapter);
			}
		});

		mAgeWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Restyles once more at rest and saves the index that onClick reads.
				String currentText = (String) mAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewStyle(currentText, mAdapter);
				currentIndex = wheel.getCurrentItem();
			}
		});
	}

	private void setTextViewStyle(String curriteItemText,
			CalendarTextAdapter adapter) {
		// Styles the item views the adapter holds by text match. A view whose text equals the
		// centred label gets the larger size and dark colour, and every other view gets the
		// smaller size and grey.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			Log.w("hurry", "curriteItemText = " + curriteItemText
					+ "  /  currentText = " + currentText);
			if (curriteItemText.equals(currentText)) {
				Log.w("hurry", "setTextViewStyle   11111");
				textvew.setTextSize(MAX_TEXT_SIZE);
				textvew.setTextColor(Color.parseColor("#333333"));
			} else {
				Log.w("hurry", "setTextViewStyle   22222");
				textvew.setTextSize(MIN_TEXT_SIZE);
				textvew.setTextColor(Color.parseColor("#999999"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any click dismisses the dialog after the switch. Only sure_btn reports a value, and only
		// when a listener has been set.
		switch (v.getId()) {
		case R.id.sure_btn:
			if (mListener != null) {
				mListener.onSure(mInfos.get(currentIndex));
			}
			break;

		default:
			break;
		}
		dismiss();
	}

	public void doShow(String age) {
		// A non-empty argument rebuilds the adapter and recentres the wheel at currentIndex, the
		// last settled position. An empty or null argument shows the wheel as it was.
		if (!TextUtils.isEmpty(age)) {
			mAdapter = new CalendarTextAdapter(getContext(), mInfos,
					currentIndex, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
			mAgeWheelView.setVisibleItems(5);
			mAgeWheelView.setViewAdapter(mAdapter);
			mAgeWheelView.setCurrentItem(currentIndex);
		}

		show();

		// Window attributes are changed after show(): width becomes MATCH_PARENT and the window is
		// pinned to the bottom.
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		window.setAttributes(p);
	}

	/**
	 * 年龄适配器
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {

		private ArrayList<String> list;

		/**
		 * Constructor see {@link AbstractWheelTextAdapter}
		 *
		 * @param context
		 *            the current context
		 * @param list
		 * @param currentItem
		 *            the item to be shown in the center
		 */
		CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem,
				int max, int min) {
			super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, max,
					min);
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Takes the view built by the base adapter and centres its text; the cast requires
			// that view to be a TextView.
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
			// Labels come straight from the list passed in, which is mInfos, so the wheel and
			// onClick read the same entries.
			return this.list.get(index);
		}
	}
}
