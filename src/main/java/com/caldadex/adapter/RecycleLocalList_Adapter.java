/*
 * Lists guides in a RecyclerView, and each row shows a rating, a deal count, a tag, a nickname and
 * a Picasso-loaded photo sized to a given width. The constructor stores the application context
 * and the width in static fields that the static ViewHolder reads while sizing the photo. An
 * adapter must therefore be constructed before any holder is created, and the most recently
 * constructed adapter's values apply to every instance. Each bind plays an enter animation and,
 * when a callback is registered, wires the row click to it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideList_Info;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecycleLocalList_Adapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are static so that ViewHolder, a static nested class, can reach them. Storing the
     * application context keeps an Activity context out of this static field.
     */
    public static Context mContext;
    public static int width;
    private int lastPosition = -1;
    private OnItemClick mOnItemClickLitener;

    private List<GuideList_Info> guides;

    public RecycleLocalList_Adapter(Context context, List<GuideList_Info> guides,int width) {
        mContext = context.getApplicationContext();
        this.guides = guides;
        RecycleLocalList_Adapter.width=width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_local_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        // The animation starts on every bind, including when a recycled row is rebound during
        // scrolling.
        setAnimation(viewHolder.itemView);
        final GuideList_Info info = guides.get(position);
            // A null star shows "评分:0"; otherwise the value is appended, so 4.5 gives "评分:4.5".
            viewHolder.tvCommon.setText(info.getStar() == null ? "评分:0" : "评分:" + info.getStar());
            viewHolder.tvOrders.setText(info.getDealNum() + "笔成交");
            viewHolder.tvJob.setText(info.getTag());
            viewHolder.tvName.setText(info.getNickname());
        Log.w("hurry","图片:"+info.getPhoto());
        // The suffix from MyTools.qiniu3_w_500() is appended to the photo URL, and a 9:16 loading
        // drawable serves as the placeholder.
        Picasso.with(mContext).load(info.getPhoto()+MyTools.qiniu3_w_500()).placeholder(R.drawable.loading_guide_9_16).into(viewHolder.ivPic);
        // The callback must already be set when this row binds, or the row gets no click listener.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener
                            .onItemClick(info, position);
                }

            });
        }
    }

    /**
     * This overload takes the concrete holder. Unlike the override above, it loads the bare photo
     * URL with fit() and a different placeholder, and it starts no animation.
     */
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final GuideList_Info info = guides.get(position);
        viewHolder.tvCommon.setText(info.getStar() == null ? "评分:0" : "评分:" + info.getStar());
        viewHolder.tvOrders.setText(info.getDealNum() + "笔成交");
        viewHolder.tvJob.setText(info.getTag());
        viewHolder.tvName.setText(info.getNickname());
        Log.w("hurry","图片:"+info.getPhoto());
        Picasso.with(mContext).load(info.getPhoto()).placeholder(R.drawable.pager2).fit().into(viewHolder.ivPic);
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener
                            .onItemClick(info, position);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return guides == null ? 0 : guides.size();
    }


    /**
     * Loads R.anim.popup_enter from the row's own context and starts it at once.
     */
    protected void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.popup_enter);
        viewToAnimate.startAnimation(animation);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCommon;
        public TextView tvOrders;
        public TextView tvJob;
        public TextView tvName;
        public ImageView ivPic;

        public ViewHolder(View v) {
            super(v);
            tvCommon = (TextView) v
                    .findViewById(R.id.tvItem_locallist_commend);
            tvOrders = (TextView) v.findViewById(R.id.tvItem_locallist_orders);
            tvName= (TextView) v.findViewById(R.id.tvitem_locallist_namecity);
            tvJob = (TextView) v.findViewById(R.id.tvItem_locallist_job);
            ivPic = (ImageView) v.findViewById(R.id.ivItem_locallist_pic);
            // The photo width is the stored width minus 30dp, and the height is 9/16 of that. For
            // example, a width of 1080 and a dip2px result of 90 give 990 by 556.
            int _width=width - MyTools.dip2px(30,mContext);
            double par=9.0/16.0;
            Log.w("hurry","宽，高="+_width+"///"+par);
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // RelativeLayout params are used, which assumes the photo's parent in item_local_list
            // is a RelativeLayout.
            ivPic.setLayoutParams(new RelativeLayout.LayoutParams(_width, (int)(_width*par)));

        }
    }

    public void setOnItemClick(
            OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public interface OnItemClick {
        void onItemClick(GuideList_Info hotScenicinfo, int position);
    }
}
