/*
 * Binds a list of collection entries to a RecyclerView, each row showing a photo, the profile text
 * and "nickname • city", plus a selection icon. Whether that icon is shown at all depends on the
 * adapter-wide showDel flag, while its image follows each entry's own isShowDel flag. Tapping the
 * icon flips that entry's flag and rebinds only its row; tapping the row calls the OnItemClick
 * listener. The context and width fields are static and read by the ViewHolder constructor, so
 * they must be set by an adapter constructor before any holder is created, and each new adapter
 * overwrites them for all holders.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Collection_Info;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Collection_RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Static so the static ViewHolder can reach it; it holds the application context.
	 */
	private static Context mContext;
	private List<Collection_Info> guides;
	private boolean showDel = false;
	public interface OnItemClick {
		public void onItemClick(Collection_Info cityGuideInfo, int position);
	}
	private OnItemClick mOnItemClickLitener;
	public void setOnItemClick(OnItemClick mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	private static int width;
	
	public Collection_RecyclerAdapter(Context context, List<Collection_Info> cInfos,int width,boolean showDel) {
		this.mContext = context.getApplicationContext();
		this.guides = cInfos;
		this.showDel = showDel;
		this.width = width;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v =  LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.item_local_list,viewGroup,false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final Collection_Info p = guides.get(i);
		
		viewHolder.tvJob.setText(p.getProfile());
		viewHolder.tvName.setText(p.getNickname()+" • "+p.getCityName());
		Log.w("hurry", "图片:"+p.getPhoto());
		Picasso.with(mContext).load(p.getPhoto() + MyTools.qiniu3_w_500())
				.placeholder(R.drawable.placeholder_16_9).into(viewHolder.ivPic);

		// Fades the icon in when showDel is true, and fades it out before hiding it otherwise.
		if(showDel){
			viewHolder.ivDel.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.alpha_show);
			viewHolder.ivDel.setAnimation(animation);
		}else{
			Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.alpha_gone);
			viewHolder.ivDel.setAnimation(animation);
			viewHolder.ivDel.setVisibility(View.GONE);
		}
		viewHolder.ivDel.setImageResource(p.isShowDel()? R.drawable.icon_coupon_selected : R.drawable.icon_coupon_unselect);
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the entry's selected state and rebinds just this row, so the image is
				// picked again from isShowDel.
				guides.get(i).setShowDel(!guides.get(i).isShowDel());
				notifyItemChanged(i);
			}
		});

		// A listener is attached only if one was registered before this row was bound.
		if(mOnItemClickLitener != null){
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(p,i);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return guides == null ? 0 : guides.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		ImageView ivPic, ivDel;
		TextView tvName, tvJob;
		RelativeLayout rela;

		public ViewHolder(View v) {
			super(v);
			tvName = (TextView) v.findViewById(R.id.tvitem_locallist_namecity);
			tvJob = (TextView) v.findViewById(R.id.tvItem_locallist_job);
			ivPic = (ImageView) v.findViewById(R.id.ivItem_locallist_pic);
			ivDel = (ImageView) v.findViewById(R.id.ivItem_collection_del);
			// The image is the list width minus 30dp, with a 16:9 height; for example, width 1080
			// at 3px per dp gives 990 wide and (int)(990 × 0.5625) = 556 high.
			int _width = width - MyTools.dip2px(30,mContext);
			double f = 9f / 16f;
			Log.w("hurry", "宽，高=" + _width + "//" + f + "   sss = " + MyTools.dip2px(45, mContext));
			ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivPic.setLayoutParams(new LinearLayout.LayoutParams(_width, (int) ((float) _width * f)));
			rela = (RelativeLayout)v.findViewById(R.id.relaItem_collection);
		}
	}
}
