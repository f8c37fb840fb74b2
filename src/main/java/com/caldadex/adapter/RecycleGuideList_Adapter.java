/*
 * Binds GuideList_Info entries to rows showing rating, deal count, tag, nickname, price with a
 * unit per item type, an order-state badge and a 16:9 picture sized from a given width. The
 * constructor stores the application context and the width in static fields, because the static
 * holder class reads them when each row is created. As a result, a second adapter built with
 * another width changes the size of rows created afterwards for both adapters. Null entries become
 * invisible rows. A click reports the entry, its current position and the picture view.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideList_Info;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecycleGuideList_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Application context, kept static so the holder can pass it to dip2px.
     */
    public static Context mContext;
    private List<GuideList_Info> guides;
    private OnItemClick mOnItemClickLitener;
    /**
     * Static list width read by GuideListHolder and replaced by each constructor.
     */
    public static int width;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecycleGuideList_Adapter(Context context, List<GuideList_Info> guides, int width) {
        super();
        mContext = context.getApplicationContext();
        this.guides = guides;
        RecycleGuideList_Adapter.width = width;
    }

    @Override
    public GuideListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_guidelist, viewGroup, false);
        return new GuideListHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof GuideListHolder)) {
            return;
        }
        final GuideListHolder viewHolder = (GuideListHolder) holder;
        final GuideList_Info p = guides.get(position);

        // A null entry hides the row and drops its click listener.
        if (p == null) {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setOnClickListener(null);
            return;
        }
        // A recycled row that once showed a null entry was made invisible, so visibility is
        // restored on every real bind.
        viewHolder.itemView.setVisibility(View.VISIBLE);
        // A missing rating shows as 0.
        viewHolder.tvCommon.setText(p.getStar() == null ? "评分:0" : "评分:" + p.getStar());
        viewHolder.tvOrders.setText(p.getDealNum() + "笔成交");
        viewHolder.tvJob.setText(p.getTag());
        viewHolder.tvName.setText(p.getNickname());
        String describe = p.getPrice();
        viewHolder.tvPrice.setText(describe);

        String _type = p.getItemType();
        // The label falls back to the generic price text when the item type is null.
        viewHolder.tvFeeType.setText(p.getItemType() == null ? "价格" : p.getItemType() + "");

        // A null type is mapped to "" so the switch does not throw. Airport-transfer prices are
        // per trip, chartered-car and hiking prices are per day, and any other or missing type is
        // per trip.
        switch (_type == null ? "" : _type) {
            case "接送机":
                viewHolder.tvUnit.setText(" /次");
                if (!TextUtils.isEmpty(_type)) {
                    viewHolder.tvUnit.setText(_type.equals("接送机") ? " /次" : " /天");
                }
                break;
            case "包车":
            case "徒步":
                viewHolder.tvUnit.setText(" /天");
                break;
            default:
                viewHolder.tvUnit.setText(" /次");
                break;
        }

        final String bookState = p.getBookState();
        String workState = p.getWorkState();

        // Work state "0" wins over book state: when both are "0", the no_orders badge shows. Book
        // state "0" alone shows have_order, and otherwise the badge is hidden.
        if (workState != null && workState.equals("0")) {
            viewHolder.ivHaveOrder.setVisibility(View.VISIBLE);
            viewHolder.ivHaveOrder.setImageResource(R.drawable.no_orders);
        } else if (bookState != null && bookState.equals("0")) {
            viewHolder.ivHaveOrder.setVisibility(View.VISIBLE);
            viewHolder.ivHaveOrder.setImageResource(R.drawable.have_order);
        } else {
            viewHolder.ivHaveOrder.setVisibility(View.GONE);
        }

        // If starting the image load throws OutOfMemoryError, a long toast asks the user to free
        // memory and the process exits with status 1.
        try {
            Picasso.with(mContext).load(p.getPhoto() + MyTools.qiniu3_w_500()).placeholder(R.drawable.placeholder_16_9).error(R.drawable.placeholder_16_9).into(viewHolder.ivPic);

        } catch (java.lang.OutOfMemoryError e) {
            if (mContext != null) {
                MyTools.doToastLong(mContext, "系统内存不足！请清理内存后重进");
            }
            System.exit(1);
        }

        // The click passes the picture view along with the entry, and holder.getAdapterPosition()
        // is read at click time, not at bind time.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(p, holder.getAdapterPosition(), viewHolder.ivPic);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return guides == null ? 0 : guides.size();
    }

    private static class GuideListHolder extends RecyclerView.ViewHolder {

        TextView tvCommon, tvOrders, tvName, tvJob, tvPrice, tvFeeType, tvUnit;
        ImageView ivPic, ivHaveOrder;

        GuideListHolder(View v) {
            super(v);
            tvFeeType = (TextView) v.findViewById(R.id.tvItem_feeType);
            tvCommon = (TextView) v.findViewById(R.id.tvItem_guidelist_commend);
            tvOrders = (TextView) v.findViewById(R.id.tvItem_guidelist_orders);
            tvName = (TextView) v.findViewById(R.id.tvitem_guidelist_namecity);
            tvPrice = (TextView) v.findViewById(R.id.tvItem_guidelist_price);
            tvJob = (TextView) v.findViewById(R.id.tvItem_guidelist_job);
            tvUnit = (TextView) v.findViewById(R.id.tvsaday);
            ivPic = (ImageView) v.findViewById(R.id.ivItem_guidelist_pic);
            ivHaveOrder = (ImageView) v.findViewById(R.id.ivItem_have_order_guidelist);
            // 16:9 picture across the list width minus side margins
            int mWidth = width - MyTools.dip2px(30, mContext);
            double factor = 0.5625d;
            int mHeight = (int) (mWidth * factor);
            ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivPic.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
        }
    }

    public interface OnItemClick {
        void onItemClick(GuideList_Info p, int position, View view);
    }
}
