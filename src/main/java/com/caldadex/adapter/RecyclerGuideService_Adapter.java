/*
 * Binds a list of guide service records to RecyclerView cards, each showing a service type label,
 * fee, seat count or play name, car model, place text and a thumbnail grid. The record's item type
 * code decides which rows are visible and where each text comes from. A nested BaseAdapter fills
 * the grid with up to three images from a comma-separated picture string, loaded with Picasso, and
 * opens LookPics with every picture on tap. Card taps reach the OnItemClick listener, which only
 * takes effect for cards bound after it is set.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.LookPics;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerGuideService_Adapter extends RecyclerView.Adapter<RecyclerGuideService_Adapter.ViewHolder> {
    /**
     * Built once in the constructor and reused by PicsAdapter to inflate every grid cell.
     */
    public LayoutInflater inflater = null;
    /**
     * Highest position animated so far by setAnimation; -1 lets position 0 animate first.
     */
    private int lastPosition = -1;

    private OnItemClick mOnItemClickLitener;
    /**
     * Only cards bound after this call get a click handler, because onBindViewHolder checks the
     * field at bind time.
     */
    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private Context mContext;
    private List<GuideServicesInfo> locals;

    public RecyclerGuideService_Adapter(Context context, List<GuideServicesInfo> actors) {
        mContext = context;
        locals = actors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerGuideService_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_guidedetail_services, viewGroup, false);
        return new RecyclerGuideService_Adapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Type codes 1 and 3 show the car row with seat count and model, 2 and 4 hide the car
        // block, and 5 hides the car title and text and shows the play name in the seat row. Any
        // other value leaves all three strings empty and keeps the visibility the recycled holder
        // last had.
        final GuideServicesInfo info = locals.get(i);
        int type = info.getItemType();
        String _type = "", _sit = "", _car = "";
        if (type == 1) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.tvCar.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            _type = "接送机包车";
            viewHolder.tvSitTitle.setText("可乘人数：");
            // The seat count gets a unit suffix, so a seat value of 4 shows as the number 4
            // followed by that suffix.
            _sit = info.getItemSit() + "人";
            _car = info.getItemModel();
        } else if (type == 2) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.GONE);
            _type = "接送机徒步";
            _sit = "";
            _car = "";
        } else if (type == 3) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.tvCar.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            _type = "陪玩包车";
            viewHolder.tvSitTitle.setText("可乘人数：");
            _sit = info.getItemSit() + "人";
            _car = info.getItemModel();
        } else if (type == 4) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.GONE);
            _type = "陪玩徒步";
            _sit = "";
            _car = "";
        } else if (type == 5) {
            viewHolder.tvCarTitle.setVisibility(View.GONE);
            viewHolder.tvCar.setVisibility(View.GONE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            // Type 5 reuses the seat row for the play name, so its title is replaced here while
            // types 1 and 3 set it back.
            viewHolder.tvSitTitle.setText("游玩名称：");
            _type = "其他服务";
            _sit = info.getOtherPlay();
            _car = "";
        }
        viewHolder.tvType.setText(_type);
        // Concatenating with an empty string turns the fee into its text form, since setText with
        // a bare int would be treated as a resource id.
        viewHolder.tvPrice.setText(info.getItemFee() + "");
        viewHolder.tvSit.setText(_sit);
        viewHolder.tvCar.setText(_car);
        viewHolder.tvPlace.setText(type == 1 || type == 3 ? info.getItemSpace() : info.getOtherDesc());
        // "a,b,c,d" yields four URLs. An empty string still yields one empty entry, so the grid
        // gets one cell that loads no image.
        final String[] pics = info.getItemPic().split(",");
        viewHolder.gridPics.setAdapter(new PicsAdapter(pics));

        //点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this holder was bound at, together with its record.
                    mOnItemClickLitener.onItemClick(info, i);
                }
            });
        }
    }
    //由下到上动画
    protected void setAnimation(View viewToAnimate, int position) {
        // Animates a view only when its position is past every position already animated, so
        // scrolling back up replays nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.ccp_push_up_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return locals == null ? 0 : locals.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvType;
        public TextView tvPrice;
        public TextView tvSit;
        public TextView tvCar;
        public TextView tvPlace;
        public GridView gridPics;
        private LinearLayout linCar;
        public TextView tvCarTitle;
        public TextView tvSitTitle;
        /**
         * Looks up each child view once per holder, so binding only sets values.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tvItem_type_guideService);
            tvPrice = (TextView) itemView.findViewById(R.id.tvItem_price_guideService);
            tvSit = (TextView) itemView.findViewById(R.id.tvItem_sit_guideService);
            tvCar = (TextView) itemView.findViewById(R.id.tvItem_car_guideService);
            tvPlace = (TextView) itemView.findViewById(R.id.tvItem_place_guideService);
            gridPics = (GridView) itemView.findViewById(R.id.gridItem_pics_guideService);
            linCar = (LinearLayout) itemView.findViewById(R.id.linItem_services_car);
            tvCarTitle = (TextView) itemView.findViewById(R.id.tvItem_carTitle);
            tvSitTitle = (TextView) itemView.findViewById(R.id.tvItem_sitTitle);
        }
    }

    private class PicsAdapter extends BaseAdapter {
        private String[] mPics;
        public PicsAdapter(String[] pics) {
            mPics = pics;
        }
        @Override
        public int getCount() {
            // Caps the grid at three cells, e.g. five URLs show three thumbnails.
            return mPics.length <= 3 ? mPics.length : 3;
        }
        @Override
        public Object getItem(int position) {
            return mPics[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Inflates a fresh cell on every call instead of reusing convertView.
            View v1 = inflater.inflate(R.layout.item_comment_pic, null);
            ImageView iv = (ImageView) v1.findViewById(R.id.ivItem_comment_pic);
            // Empty URLs skip loading, leaving the cell without an image.
            if (mPics[position].length() > 0) {
                // The MyTools suffix is appended to each URL before loading, with placeholder and
                // error drawables shown while loading and on failure.
                Picasso.with(mContext).load(mPics[position] + MyTools.qiniu1_300()).placeholder(R.drawable.loading_city)
                        .error(R.drawable.load_error_city).into(iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LookPics.class);
                    // Passes the whole array, so LookPics receives pictures beyond the three shown
                    // in the grid.
                    intent.putExtra("pics", mPics);
                    intent.putExtra("comment", "");
                    mContext.startActivity(intent);
                }
            });
            return v1;
        }
    }

    /**
     * Implemented by callers to receive the tapped record and its adapter position.
     */
    public interface OnItemClick {
        public void onItemClick(GuideServicesInfo info, int pos);
    }
}
