/*
 * Shows districts in a RecyclerView, and each row has a city name, a count of local guides and a
 * city image fetched by Picasso. Rows fade in each time they are attached to the window, and their
 * animation is cleared on detach. A click callback receives the row's DistrictsInfo and position.
 * It must be registered through setOnItemClick before the rows bind.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.DistrictsInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecycleHostCt_Adapter extends
        RecyclerView.Adapter<RecycleHostCt_Adapter.ViewHolder> {

    private Context mContext;

    private int lastPosition = -1;
    private OnItemClick mOnItemClickLitener;

    private List<DistrictsInfo> locals;

    public RecycleHostCt_Adapter(Context context, List<DistrictsInfo> actors) {
        mContext = context;
        locals = actors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_host_country, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final DistrictsInfo info = locals.get(position);
        viewHolder.tvCountry.setText(info.getCity());
        // The count is joined to fixed text, so 12 gives "12名当地人".
        viewHolder.tvNum.setText(info.getGuideCount() + "名当地人");
        // The suffix from MyTools.qiniu1_300() is appended to the image URL. A placeholder shows
        // while the image loads, and a fallback drawable shows if the load fails.
        Picasso.with(mContext).load(info.getCityImages() + MyTools.qiniu1_300()).placeholder(R.drawable.loading_city)
                .error(R.drawable.load_error_city).into(viewHolder.mView);

        // The listener is attached only when a callback exists at bind time. A callback set later
        // reaches only rows bound after that, and a recycled row keeps any listener it got
        // earlier.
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
     * Plays R.anim.fade_in on the row. It is called from onViewAttachedToWindow, so it runs
     * whenever a row comes back on screen and not just on the first bind.
     */
    protected void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.fade_in);
        viewToAnimate.startAnimation(animation);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running fade so that a detached row, which may be recycled, does not carry an
        // unfinished animation.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        setAnimation(holder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return locals == null ? 0 : locals.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCountry;
        public TextView tvNum;
        public ImageView mView;

        public ViewHolder(View v) {
            super(v);
            tvCountry = (TextView) v
                    .findViewById(R.id.tvItem_host_country);
            tvNum = (TextView) v.findViewById(R.id.tvItem_local_num);
            mView=(ImageView)v.findViewById(R.id.ivItem_host_country);
        }
    }

    public void setOnItemClick(
            OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public interface OnItemClick {
        void onItemClick(DistrictsInfo hotScenicinfo, int position);
    }
}
