/*
 * Shows a guide's routes. Each row has the route name, a one-line chain of its scenic spots, and
 * an expandable nested RecyclerView listing those spots grouped by day. The open state lives on
 * each AllRoutesInfo through isOpen and setOpen, so it survives view recycling. The toggle
 * handlers flip the flag, adjust the two toggle views directly, and then call notifyDataSetChanged
 * so every row rebinds and the nested list follows the flag. The inner BranchsAdapter draws one
 * spot per row and shows a day header only on the first spot it binds for each day.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.AllRoutesInfo;
import com.caldadex.tools.infos.BranchsInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerGuideRoutes_Adapter extends
        RecyclerView.Adapter<RecyclerGuideRoutes_Adapter.ViewHolder> {

    private Context mContext;
    /**
     * The listener applies only to rows bound after setOnItemClick is called; rows bound earlier
     * stay as they were until they rebind.
     */
    private OnItemClick mOnItemClickLitener;

    private List<AllRoutesInfo> locals;

    public RecyclerGuideRoutes_Adapter(Context context, List<AllRoutesInfo> actors) {
        mContext = context;
        locals = actors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_way_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final AllRoutesInfo route = locals.get(position);
        // Rows whose route or route info is null skip this whole block, so their views keep
        // whatever the recycled holder last showed. The item click below is still wired for them.
        if (route != null && route.getRouteInfo() != null) {
            viewHolder.tvRouteName.setText(route.getRouteInfo().getRouteName() + ":");
            List<BranchsInfo> branchs = route.getDays();
            StringBuffer buffer = new StringBuffer();
            // Each name gets " - " after it, and then the last two characters are cut. Spots A and
            // B build "A - B - " and end as "A - B ". An empty day list gives an empty string, and
            // getDays must not return null here.
            for (int i = 0; i < branchs.size(); i++) {
                BranchsInfo infos = branchs.get(i);
                buffer.append(infos.getScenicName() + " - ");
            }
            String ways = buffer.length() == 0 ? "" : buffer.substring(0, buffer.length() - 2);  //景点的路线
            viewHolder.tvWays.setText(ways);//路线序

            // A new layout manager and BranchsAdapter are set on every bind. As a result, the
            // nested list's record of headed days starts empty each time the row rebinds.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            viewHolder.recyclerBranchs.setLayoutManager(linearLayoutManager);
            viewHolder.recyclerBranchs.setHasFixedSize(true);
            // Visibility follows the stored flag. When open, the nested list and the collapse bar
            // show and the expand arrow hides; when closed, the reverse applies.
            if (route.isOpen()) {
                viewHolder.recyclerBranchs.setVisibility(View.VISIBLE);
                viewHolder.ivOpen.setVisibility(View.GONE);
                viewHolder.linUp.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recyclerBranchs.setVisibility(View.GONE);
                viewHolder.ivOpen.setVisibility(View.VISIBLE);
                viewHolder.linUp.setVisibility(View.GONE);
            }
            viewHolder.recyclerBranchs.setAdapter(new BranchsAdapter(route.getDays()));


            // The expand arrow acts only when the route is closed. It hides itself and shows the
            // collapse bar at once, and the full refresh then reveals the nested list.
            viewHolder.ivOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!route.isOpen()) {
                        route.setOpen(true);
                        locals.set(position, route);
                        view.setVisibility(View.GONE);
                        viewHolder.linUp.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                }
            });
            // The collapse bar mirrors the expand arrow and acts only when the route is open.
            viewHolder.linUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (route.isOpen()) {
                        route.setOpen(false);
                        locals.set(position, route);
                        viewHolder.ivOpen.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                }
            });
            // Tapping the route name toggles in either direction and sets both toggle views itself
            // before the refresh.
            viewHolder.linWayName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (route.isOpen()) {
                        route.setOpen(false);
                        viewHolder.ivOpen.setVisibility(View.VISIBLE);
                        viewHolder.linUp.setVisibility(View.GONE);
                    } else {
                        route.setOpen(true);
                        viewHolder.ivOpen.setVisibility(View.GONE);
                        viewHolder.linUp.setVisibility(View.VISIBLE);
                    }
                    locals.set(position, route);
                    notifyDataSetChanged();
                }
            });
        }

        // This is wired even when route is null, and in that case the callback receives null.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener
                            .onItemClick(route, position);
                }

            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return locals == null ? 0 : locals.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRouteName;
        public TextView tvWays;
        public ImageView ivOpen;
        public RecyclerView recyclerBranchs;
        private LinearLayout linUp;
        private LinearLayout linWayName;

        public ViewHolder(View v) {
            super(v);
            tvRouteName = (TextView) v.findViewById(R.id.tvItem_guideRoute_name);
            tvWays = (TextView) v.findViewById(R.id.tvItem_guideRoute_ways);
            ivOpen = (ImageView) v.findViewById(R.id.ivItem_guideRoute_open);
            recyclerBranchs = (RecyclerView) v.findViewById(R.id.recyclerItem_guideRoute_branchs);
            linUp = (LinearLayout) v.findViewById(R.id.linItem_route_up);
            linWayName = (LinearLayout) v.findViewById(R.id.linItem_guideRoute_wayName);
        }
    }


    /**
     * 接口
     */
    public interface OnItemClick {
        void onItemClick(AllRoutesInfo app, int position);
    }

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * 详细，分器2级显示
     */
    class BranchsAdapter extends RecyclerView.Adapter<BranchsAdapter.BranchsHolder> {


        private List<BranchsInfo> infos;
        /**
         * buffer only collects the day numbers seen, for the log line; days is the collection that
         * is actually tested.
         */
        StringBuffer buffer = new StringBuffer();
        /**
         * Holds the day numbers already given a header, stored as strings. It is never cleared, so
         * a day's header appears on the first row bound for that day, in bind order.
         */
        List<String> days;

        public BranchsAdapter(List<BranchsInfo> infos) {
            this.infos = infos;
            days = new ArrayList<>();
        }

        @Override
        public BranchsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_guideroutes_branchs, parent, false);
            BranchsHolder vh = new BranchsHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(BranchsHolder holder, int position) {
            BranchsInfo branchs = infos.get(position);
            int day = branchs.getDay();
            // The first bind of a day shows the header views and records the day, and later rows
            // of the same day hide them. For example, days 1, 1, 2 bound in order show headers on
            // rows 0 and 2.
            if (!days.contains("" + day)) {
                days.add("" + day);
                buffer.append("" + day);
                holder.tvDay.setVisibility(View.VISIBLE);
                holder.linDay.setVisibility(View.VISIBLE);
                holder.tvLine.setVisibility(View.VISIBLE);

            } else {
                holder.tvDay.setVisibility(View.GONE);
                holder.linDay.setVisibility(View.GONE);
                holder.tvLine.setVisibility(View.GONE);
            }
            Log.w("hurry", "day=" + day + " /buffer=" + buffer.toString());
            // Single digits are padded, so day 3 gives "DAY03" and day 12 gives "DAY12".
            holder.tvDay.setText((day < 10 ? "DAY0" : "DAY") + day);
            // A type of 1 shows "玩", and any other value shows "吃".
            holder.tvType.setText(branchs.getScenicType() == 1 ? "玩" : "吃");
            holder.tvEx.setText(branchs.getScenicExp());
            // getScenicExp must not be null because its length is read. An empty string hides the
            // text view.
            holder.tvEx.setVisibility(branchs.getScenicExp().length() == 0 ? View.GONE : View.VISIBLE);
            holder.tvName.setText(branchs.getScenicName());
            // A null advise time yields an empty line instead of the text "null".
            holder.tvPlayHours.setText(branchs.getAdviseTime() == null ? "" : "建议游玩时间:" + branchs.getAdviseTime());//停留时间
            holder.ratingScore.setRating((float) branchs.getStar());//星星
            // The connector line below the spot is hidden on the last row only, so no line trails
            // the final spot.
            if (position == infos.size() - 1) {
                holder.tvLine2.setVisibility(View.GONE);
            } else {
                holder.tvLine2.setVisibility(View.VISIBLE);
            }
            // fit() resizes the image to the ImageView's measured size, which delays the load
            // until the view has been laid out.
            Picasso.with(mContext).load(branchs.getScenicImages() + MyTools.qiniu1_300())
                    .placeholder(R.drawable.loading_city)
                    .error(R.drawable.load_error_city)
                    .fit()
                    .into(holder.ivPic);//图片
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return infos == null ? 0 : infos.size();
        }


        public class BranchsHolder extends RecyclerView.ViewHolder {

            public TextView tvEx;
            public ImageView ivPic;
            public TextView tvComment;
            public TextView tvName;
            public TextView tvPlayHours;
            public TextView tvType;
            public TextView tvDay;
            public LinearLayout linDay;
            public TextView tvLine;
            public TextView tvLine2;
            private RatingBar ratingScore;

            public BranchsHolder(View view) {
                super(view);
                tvEx = (TextView) view.findViewById(R.id.tvItem_secnic_ex);
                ivPic = (ImageView) view.findViewById(R.id.ivItem_scenic_pic);
                tvComment = (TextView) view.findViewById(R.id.tvItem_secnic_comment);
                tvName = (TextView) view.findViewById(R.id.tvItem_secnic_name);
                tvPlayHours = (TextView) view.findViewById(R.id.tvItem_secnic_playhours);
                tvType = (TextView) view.findViewById(R.id.tvItem_secnic_type);
                tvDay = (TextView) view.findViewById(R.id.tvItem_day_day);
                linDay = (LinearLayout) view.findViewById(R.id.linItem_day_day);
                tvLine = (TextView) view.findViewById(R.id.tvItem_day_line);
                tvLine2 = (TextView) view.findViewById(R.id.tvItem_day_line2);
                ratingScore = (RatingBar) view.findViewById(R.id.ratingItem__secnic_score);
            }
        }
    }
}
