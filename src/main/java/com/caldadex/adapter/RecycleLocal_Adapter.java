/*
 * Binds GuideInfo entries to rows showing the rating, the nickname with the city, the profile
 * text, an avatar and a photo. A row click calls the OnItemClick from setOnItemClick with the
 * entry and its current position. The adapter is typed on its own ViewHolder, so binding needs no
 * cast. The list is used by reference, and a null list counts as empty.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecycleLocal_Adapter extends RecyclerView.Adapter<RecycleLocal_Adapter.ViewHolder> {
    private List<GuideInfo> locals;
    private Context mContext;
    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecycleLocal_Adapter(Context context, List<GuideInfo> actors) {
        super();
        mContext = context;
        locals = actors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_local_people, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final GuideInfo p = locals.get(position);
        // The rating is concatenated as it is between the label and the unit.
        viewHolder.tvCommon.setText("评分: " + p.getStar() + "分");
        viewHolder.tvBotm.setText(p.getNickname() + " • " + p.getCityName());
        viewHolder.tvDesc.setText(p.getProfile());
        // An empty avatar cancels any pending load and uses the square default icon.
        if (TextUtils.isEmpty(p.getAvatar())) {
            Picasso.with(mContext).cancelRequest(viewHolder.ivIcon);
            viewHolder.ivIcon.setImageResource(R.drawable.mine_icon_square);
        } else {
            // A non-empty avatar gets the size suffix from MyTools.qiniu1_150() and is loaded with
            // no placeholder or error image.
            Picasso.with(mContext).load(p.getAvatar() + MyTools.qiniu1_150()).into(viewHolder.ivIcon);
        }
        // An empty photo cancels any pending load, as the avatar does, so an old image cannot land
        // on a recycled row. Otherwise a 367 by 277 size suffix from MyTools.qiniuWH is added.
        if (TextUtils.isEmpty(p.getPhoto())) {
            Picasso.with(mContext).cancelRequest(viewHolder.ivLocal);
            viewHolder.ivLocal.setImageResource(R.drawable.placeholder_16_9);
        } else {
            Picasso.with(mContext).load(p.getPhoto() + MyTools.qiniuWH(367, 277)).placeholder(R.drawable.placeholder_16_9).error(R.drawable.placeholder_16_9).into(viewHolder.ivLocal);
        }
        // Only the last row shows the divider: with 5 entries, only position 4 does. It is checked
        // on every bind because rows are recycled.
        viewHolder.tvDivide.setVisibility(position == locals.size() - 1 ? View.VISIBLE : View.GONE);
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows later inserts and
                    // removals.
                    mOnItemClickLitener.onItemClick(p, viewHolder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return locals == null ? 0 : locals.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCommon,
                tvBotm, tvDivide;
        ImageView ivLocal;
        TextView tvDesc;
        ImageView ivIcon;

        public ViewHolder(View v) {
            super(v);
            tvCommon = (TextView) v.findViewById(R.id.tvRecycle_common);
            tvBotm = (TextView) v.findViewById(R.id.tvRecycle_botm);
            tvDivide = (TextView) v.findViewById(R.id.tvItem_homelocal_divide);
            ivLocal = (ImageView) v.findViewById(R.id.ivRecycle_local);
            tvDesc = (TextView) v.findViewById(R.id.tvItem_homelocal_desc);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_homelocal_icon);
        }
    }

    public interface OnItemClick {
        void onItemClick(GuideInfo p, int position);
    }
}
