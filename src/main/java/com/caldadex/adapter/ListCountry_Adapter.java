/*
 * Lists countries or districts sorted by pinyin and shows a letter header on a row when its first
 * pinyin letter begins a new run. getView recycles rows through ViewHolder and decides each header
 * from only the current and previous items.
 */
package com.caldadex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class ListCountry_Adapter extends BaseAdapter {

	private Context context;
	private List<CountryInfo> list;
	private StringBuffer buffer = null;
	/**
	 * Not used for headers: a row shows its letter header when its letter differs from the
	 * previous row's letter, whatever order getView is called in.
	 */
	private List<String> first = null;

	public ListCountry_Adapter(Context context, List<CountryInfo> list) {
		this.context = context;
		this.list = list;
		buffer = new StringBuffer();
		// buffer holds only "U" and nothing adds to it, so rows whose pinyin starts with U never
		// show a header.
		buffer.append('U');
		first = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// list must be non-null here, even though getView checks it for null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static private class ViewHolder {
		TextView cityName;
		TextView cityCode;
		TextView pinyin;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.w("hurry", "buffer1:" + buffer.toString());
		ViewHolder holder = null;
		// A row is inflated and its views looked up only when convertView is null; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pinyin,
					null);
			holder = new ViewHolder();
			holder.cityName = (TextView) convertView.findViewById(R.id.tvItem_country);
			holder.cityCode = (TextView) convertView.findViewById(R.id.tvItem_code);
			holder.pinyin = (TextView) convertView.findViewById(R.id.tvCountry_pinyin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			CountryInfo citys = list.get(position);
			String name = citys.getDistrictName();
			// Takes the first letter, upper-cased; an empty pinyin would make substring throw, so
			// every item needs at least one pinyin character.
			String pinyin = citys.getPinyin().toUpperCase().substring(0, 1);
			Log.w("hurry", "拼音：" + pinyin);
			// Position 0 compares against an empty string, so the first row shows its header; e.g.
			// first letters A, A, B give headers on rows 0 and 2.
			String prev = position > 0 ? list.get(position - 1).getPinyin().toUpperCase()
					.substring(0, 1) : "";

			// The first row of each letter section shows the header.
			if (buffer.indexOf(pinyin) == -1 && !pinyin.equals(prev)) {
				holder.pinyin.setText(pinyin);
				holder.pinyin.setVisibility(View.VISIBLE);
			} else {
				holder.pinyin.setVisibility(View.GONE);
			}
			holder.cityName.setText(name);
		}
		return convertView;
	}
}
