/*
 * Shows the flight options for a ticket booking, one row per CustomItemFlightRspListBean. Each row
 * combines a header with the date, route and total price, and a timeline of departure, an optional
 * transfer stop and arrival. All times come from MyTools.initDate with different patterns, so the
 * same start date appears as "MM-dd" in the header and as "HH:mm" in the timeline. The transfer
 * block is shown or hidden on every bind, so a recycled row never keeps another flight's transfer
 * stop.
 */
package com.caldadex.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.PlaneOrder_Info;

import java.util.List;

/**
 * 预订机票-列表Adapter
 */
public class RecyclerPlaneorder_Adapter
        extends RecyclerView.Adapter<RecyclerPlaneorder_Adapter.ViewHolder> {

    //数据源
    private List<PlaneOrder_Info.CustomItemFlightRspListBean> data;

    /**
     * 构造函数
     *
     * @param data 数据源
     */
    public RecyclerPlaneorder_Adapter(List<PlaneOrder_Info.CustomItemFlightRspListBean> data) {
        // Keeps the caller's list, not a copy, and reads it again on each bind.
        this.data = data;
    }

    /**
     * 视图控件
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress;
        TextView tvPrice;
        TextView tvRemark;
        private TextView tvStartTime;
        private TextView tvStartAirport;
        private TextView tvStartDesc;
        /**
         * Holds the transfer-stop views and is switched between VISIBLE and GONE for each flight.
         */
        private LinearLayout linMiddle;
        private TextView tvMiddleTime;
        private TextView tvMiddleAirport;
        private TextView tvMiddleDesc;
        private TextView tvMiddleStand;
        private TextView tvEndTime;
        private TextView tvEndAirport;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tvItem_plane_recycler_address);
            tvPrice = (TextView) itemView.findViewById(R.id.tvItem_plane_recycler_price);
            tvRemark = (TextView) itemView.findViewById(R.id.tvItem_plane_recycler_remark);
            tvStartTime = (TextView) itemView.findViewById(R.id.tvItem_plane_child_starttime);
            tvStartAirport = (TextView) itemView.findViewById(R.id.tvItem_plane_child_startairport);
            tvStartDesc = (TextView) itemView.findViewById(R.id.tvItem_plane_child_startdesc);
            linMiddle = (LinearLayout) itemView.findViewById(R.id.linItem_plane_child_middle);
            tvMiddleTime = (TextView) itemView.findViewById(R.id.tvItem_plane_child_middletime);
            tvMiddleAirport = (TextView) itemView.findViewById(R.id.tvItem_plane_child_middleairport);
            tvMiddleDesc = (TextView) itemView.findViewById(R.id.tvItem_plane_child_middledesc);
            tvMiddleStand = (TextView) itemView.findViewById(R.id.tvItem_plane_child_middlestand);
            tvEndTime = (TextView) itemView.findViewById(R.id.tvItem_plane_child_endtime);
            tvEndAirport = (TextView) itemView.findViewById(R.id.tvItem_plane_child_endairport);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plane_recycler, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaneOrder_Info.CustomItemFlightRspListBean info = data.get(position);
        // The header is the "MM-dd" date, four tab characters, then the start and end cities
        // joined by a hyphen.
        holder.tvAddress.setText(MyTools.initDate("MM-dd", info.getStartDate()) + "\t\t\t\t" + info.getStartCity() + "-" + info.getEndCity());
        // The total is wrapped in a prefix and a unit suffix: for example, a total of 1280 reads
        // "合计 : 1280元".
        holder.tvPrice.setText("合计 : " + info.getTotal() + "元");
        holder.tvStartTime.setText(MyTools.initDate("HH:mm", info.getStartDate()));
        // Logs the full departure date and time, with seconds, for checking the conversion.
        Log.w("hurry", "始：时间：" + MyTools.initDate("yyyy-MM-dd HH:mm:ss", info.getStartDate()));
        holder.tvStartAirport.setText(info.getStartAirport());
        holder.tvStartDesc.setText(info.getFlight());
        // A null or empty transfer airport means a direct flight.
        if (info.getTransferAirport() != null && info.getTransferAirport().length() != 0) {
            holder.linMiddle.setVisibility(View.VISIBLE);
            // The transfer stop shows its departure time and airport, the layover from
            // getStandTime, and the connecting flight number.
            holder.tvMiddleTime.setText(MyTools.initDate("HH:mm", info.getTransferStartDate()));
            Log.w("hurry", "转：时间：" + MyTools.initDate("yyyy-MM-dd HH:mm:ss", info.getTransferStartDate()));
            holder.tvMiddleAirport.setText(info.getTransferAirport());
            holder.tvMiddleStand.setText(info.getStandTime());
            holder.tvMiddleDesc.setText(info.getTransferFlight());
        } else {
            // Must be set on every bind, because a recycled holder may still show the previous
            // flight's transfer block.
            holder.linMiddle.setVisibility(View.GONE);
        }
        holder.tvEndAirport.setText(info.getEndAirport());
        // The arrival time comes from getArriveDate and uses the same "HH:mm" pattern as
        // departure.
        holder.tvEndTime.setText(MyTools.initDate("HH:mm", info.getArriveDate()));
        Log.w("hurry", "终：时间：" + MyTools.initDate("yyyy-MM-dd HH:mm:ss", info.getArriveDate()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return data == null ? 0 : data.size();
    }
}
