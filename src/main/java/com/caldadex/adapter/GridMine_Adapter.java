/*
 * Shows a fixed grid of nine menu cells, each an icon over a label, built once in the constructor
 * by pairing the label and icon arrays by index. Every cell is sized to a third of the given width
 * and height, less 1dp. A "new" badge appears only on the "活动" cell, and only when the
 * constructor's show flag is true.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MenuInfos;

import java.util.ArrayList;
import java.util.List;

public class GridMine_Adapter extends BaseAdapter{
	private static final String[] txts = new String[]{
			"我的订单", "私人订制", "优惠券","活动","我的收藏","成为当地人","打小报告","关于我们","设置"};
	private static final int[] icons = new int[]{R.drawable.mine_0,R.drawable.mine_1,R.drawable.mine_2,
			R.drawable.icon_mine_active,R.drawable.icon_mine_collection,R.drawable.mine_4,R.drawable.icon_mine_post,
			R.drawable.mine_5,R.drawable.mine_7};
	
	private Context mContext;
	private LayoutInflater inflater = null;
	private List<MenuInfos> infos = null;
	private int screenWidth;
	private int screenHeight;
	private boolean showNew = false;
	
	public GridMine_Adapter(Context mContext,int width,int height,boolean show) {
		this.mContext = mContext;
		this.screenWidth = width;
		this.screenHeight = height;
		this.showNew = show;
		
		inflater = LayoutInflater.from(mContext);
		infos = new ArrayList<MenuInfos>();
		// Loops over icons.length, so txts must have at least as many entries or indexing fails.
		for(int i = 0; i < icons.length;i++){
			infos.add(new MenuInfos(txts[i], icons[i]));
		}
	}
	@Override
	public int getCount() {
		return infos.size();
	}
	@Override
	public Object getItem(int i) {
		return infos.get(i);
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MenuHolder holder;
		if(view == null){
			view=inflater.inflate(R.layout.item_grid_menu,viewGroup,false);
			holder = new MenuHolder(view);
			view.setTag(holder);
		}else{
			holder = (MenuHolder)view.getTag();
		}
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// For example, width 1080 with 1dp = 3px gives (1080 − 3) / 3 = 359 pixels per cell.
		params.width = (screenWidth-MyTools.dip2px(1,mContext))/3;
		params.height = (screenHeight-MyTools.dip2px(1,mContext))/3;
		view.setLayoutParams(params);
		holder.icon.setImageResource(infos.get(i).getIcon());
		holder.txt.setText(""+infos.get(i).getTxt());
		// The badge cell is found by its label text, so changing that label in txts turns the
		// badge off.
		if(infos.get(i).getTxt().equals("活动") && showNew){
			holder.tvNew.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the badge's space, so cells with and without a badge keep the same
			// layout.
			holder.tvNew.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	private static class MenuHolder{
		ImageView icon;
		TextView txt;
		TextView tvNew;
		MenuHolder(View view){
			icon = (ImageView)view.findViewById(R.id.ivMenu_icon);
			txt= (TextView)view.findViewById(R.id.tvMenu_txt);
			tvNew = (TextView)view.findViewById(R.id.tvItem_mine_redNew);
		}
	}

}
