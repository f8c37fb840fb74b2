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
import com.caldadex.tools.infos.BusinessCard_Info;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows business cards as name and mobile rows, with an initial-letter header above the first card
 * of each letter group (the list is grouped by letter).
 */
public class BusinessCard_ListAdapter extends BaseAdapter {

	private Context context;
	private List<BusinessCard_Info> list;
	/**
	 * Both fields persist across getView calls: buffer holds the letters drawn so far and first the
	 * first name drawn for each; neither decides headers. Headers are decided by position,
	 * comparing each row's letter with the row before it.
	 */
	private StringBuffer buffer = null;
	private List<String> first = null;

	public BusinessCard_ListAdapter(Context context,List<BusinessCard_Info> list) {
		this.context = context;
		this.list = list;
		buffer = new StringBuffer();
		first = new ArrayList<String>();
	}

	@Override
	public int getCount() {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.w("hurry", "buffer1:" + buffer.toString());
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pinyin, null);
			holder = new ViewHolder();
			holder.cityName = (TextView) convertView.findViewById(R.id.tvItem_country);
			holder.cityCode = (TextView) convertView.findViewById(R.id.tvItem_code);
			holder.pinyin = (TextView) convertView.findViewById(R.id.tvCountry_pinyin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			BusinessCard_Info citys = list.get(position);
			String name = citys.getNickname();
			// getFirstLetter must not return null; upper-casing makes "a" and "A" share one
			// header.
			String pinyin = citys.getFirstLetter().toUpperCase();
			Log.w("hurry", "拼音："+pinyin);

			// Record the first name seen for each initial letter
			if (buffer.indexOf(pinyin) == -1) {
				buffer.append(pinyin);
				first.add(name);
			}
			// A row shows the header when its letter differs from the previous row's letter.
			if (position == 0 || !list.get(position - 1).getFirstLetter().toUpperCase().equals(pinyin)) {
				holder.pinyin.setText(pinyin);
				holder.pinyin.setVisibility(View.VISIBLE);
			} else {
				holder.pinyin.setVisibility(View.GONE);
			}
			holder.cityName.setText(name);
			holder.cityCode.setText(citys.getMobile());
			holder.cityCode.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView cityName, cityCode, pinyin;
	}

}
