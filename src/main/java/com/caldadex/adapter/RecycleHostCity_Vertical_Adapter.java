/*
 * Binds DistrictsInfo entries to rows showing the city name, the count of locals and a city image
 * in a 16:9 box sized from a given width. The width goes into a static field that the static
 * holder reads while building each row. So the width of the last adapter constructed applies to
 * every row created after it. Clicks go to the OnItemClick set with setOnItemClick, together with
 * the row's position at click time.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.caldadex.tools.infos.DistrictsInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecycleHostCity_Vertical_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DistrictsInfo> locals;
    private Context mContext;
    private OnItemClick mOnItemClickLitener;
    /**
     * Shared by all instances. The holder subtracts 10 dp from it for the image width.
     */
    private static int mWidth;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecycleHostCity_Vertical_Adapter(Context context, List<DistrictsInfo> actors, int width) {
        super();
        mContext = context;
        locals = actors;
        mWidth = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_host_city, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder holder1 = (ViewHolder) holder;
        final DistrictsInfo p = locals.get(position);
        holder1.tvCountry.setText(p.getCity());
        holder1.tvNum.setText(p.getGuideCount() + "名当地人");
        // Empty image text shows the placeholder directly. Otherwise the size suffix from
        // MyTools.qiniu3_w_500() is appended, and the placeholder covers loading and errors.
        if (TextUtils.isEmpty(p.getCityImages())) {
            holder1.mView.setImageResource(R.drawable.placeholder_16_9);
        } else {
            Picasso.with(mContext).load(p.getCityImages() + MyTools.qiniu3_w_500()).placeholder(R.drawable.placeholder_16_9).error(R.drawable.placeholder_16_9).into(holder1.mView);
            Log.w("hurry", "城市图片：" + p.getCityImages() + MyTools.qiniu3_w_500());
        }
        if (mOnItemClickLitener != null) {
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(p, holder1.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Plays the popup_enter animation on the given view, loading it with that view's own context.
     */
    protected void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.popup_enter);
        viewToAnimate.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return locals == null ? 0 : locals.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCountry, tvNum;
        ImageView mView, ivBlack;

        public ViewHolder(View v) {
            super(v);
            tvCountry = (TextView) v.findViewById(R.id.tvItem_host_city);
            tvNum = (TextView) v.findViewById(R.id.tvItem_local_num);
            mView = (ImageView) v.findViewById(R.id.ivItem_host_city);
            ivBlack = (ImageView) v.findViewById(R.id.ivItem_host_city_black);
            // With mWidth at 720 and dip2px(10) returning 20, the image is 700 wide and (int)(700
            // × 0.5625) = 393 high.
            int mWidth = RecycleHostCity_Vertical_Adapter.mWidth - MyTools.dip2px(10, v.getContext());
            double factor = 0.5625;
            int mHeight = (int) (mWidth * factor);
            Log.w("hurry", "宽，高=" + mWidth + "///" + factor);
            mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mView.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
            // The dark overlay gets the same size so that it covers the image exactly.
            ivBlack.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
        }

    }

    public interface OnItemClick {
        void onItemClick(DistrictsInfo p, int position);
    }
}
