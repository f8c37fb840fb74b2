/*
 * RecyclerView adapter for a route's sights: each row binds one BranchsInfo from the list, loads
 * its image with Picasso and forwards taps to the listener set by setOnItemClick.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BranchsInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Sights of one route in visiting order. A "DAYnn" header shows on the first sight of each day;
 * a tap on a row reports its BranchsInfo through OnScenicItemClick.
 */
public class RouteDetail_recyclerAdapter extends
        RecyclerView.Adapter<RouteDetail_recyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<BranchsInfo> infos;
    /**
     * Stays null until setOnItemClick is called; until then, taps do nothing.
     */
    private OnScenicItemClick mOnItemClickLitener;

    public RouteDetail_recyclerAdapter(ArrayList<BranchsInfo> infos, Context context) {
        this.infos = infos;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_routedetail_scenic, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BranchsInfo info = infos.get(position);
        // The header shows when a row's day differs from the row above, so rows of one day must be
        // adjacent to get one header per day. Example: days 1, 1, 2 put headers on rows 0 and 2.
        boolean newDay = position == 0 || infos.get(position - 1).getDay() != info.getDay();
        // Set both ways on every bind, because a recycled holder keeps the previous row's
        // visibility.
        holder.tvDay.setVisibility(newDay ? View.VISIBLE : View.GONE);
        // Days below 10 get a zero pad: day 3 gives DAY03, day 12 gives DAY12.
        holder.tvDay.setText((info.getDay() < 10 ? "DAY0" : "DAY") + info.getDay());
        holder.tvName.setText(info.getScenicName());
        holder.tvEx.setText(info.getScenicExp());
        // The suffix returned by MyTools.qiniu1_300() is appended to the image URL; fit() scales
        // the picture to the ImageView's size.
        Picasso.with(mContext).load(info.getScenicImages() + MyTools.qiniu1_300()).fit().into(holder.ivPic);
        // A new listener on each bind makes the tap report this row's info and position, not those
        // of the row the holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(info, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    /**
     * Looks up the four row views once per holder, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDay;
        public ImageView ivPic;
        public TextView tvName;
        public TextView tvEx;

        public ViewHolder(View v) {
            super(v);
            tvDay = (TextView) v.findViewById(R.id.tvItem_routedetail_day);
            ivPic = (ImageView) v.findViewById(R.id.ivItem_routedetail_pic);
            tvName = (TextView) v.findViewById(R.id.tvItem_routedetail_name);
            tvEx = (TextView) v.findViewById(R.id.tvItem_routedetail_ex);
        }
    }

    /**
     * 景点点击接口
     */
    public interface OnScenicItemClick {
        void onItemClick(BranchsInfo info, int position);
    }

    /**
     * May be called at any time: the click handlers read the field when tapped, so rows already
     * bound pick up the new listener.
     */
    public void setOnItemClick(OnScenicItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
