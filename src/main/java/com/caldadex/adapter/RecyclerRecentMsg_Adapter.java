package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.MsgList_Info;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecyclerRecentMsg_Adapter extends RecyclerView.Adapter<RecyclerRecentMsg_Adapter.ViewHolder> {
    private OnItemClick mOnItemClickLitener;
    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    private List<MsgList_Info> datas;
    private Context mContext;
    public RecyclerRecentMsg_Adapter(Context context, List<MsgList_Info> actors) {
        mContext = context;
        datas = actors;
    }
    @Override
    public RecyclerRecentMsg_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recent_msg, viewGroup,
                false);
        return new RecyclerRecentMsg_Adapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MsgList_Info data = datas.get(position);
        holder.tvName.setText(data.getName());
        //显示时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date dt = new Date(data.getTime());
        String _time = sdf.format(dt);
        holder.tvTime.setText(_time);
        //显示消息类型,设置未读数量
        Log.w("hurry","消息类型："+data.getMessageType()+"  消息状态："+data.getMsgStatus());
        if (data.getMessageType().equals("text")) {
            holder.tvContent.setText(data.getLastMsg());
        } else if (data.getMessageType().equals("image")) {
            holder.tvContent.setText("[图片]");
        } else if (data.getMessageType().equals("video")) {
            holder.tvContent.setText("[视频]");
        } else if (data.getMessageType().equals("avchat")) {
            holder.tvContent.setText("[音视频通话]");
        } else if (data.getMessageType().equals("audio")) {
            holder.tvContent.setText("[语音]");
        } else if (data.getMessageType().equals("location")) {
            holder.tvContent.setText("[位置]");
        } else {
            holder.tvContent.setText(data.getLastMsg());
        }
        if (data.getNoReadNum() > 0) {
            holder.tvUnread.setVisibility(View.VISIBLE);
            holder.tvUnread.setText(data.getNoReadNum()+"");
        } else {
            holder.tvUnread.setVisibility(View.INVISIBLE);
        }
        if (data.getMsgStatus().equals("fail")) {
            holder.ivFail.setVisibility(View.VISIBLE);
        } else {
            holder.ivFail.setVisibility(View.GONE);
        }
        if (data.getIcon() != null && data.getIcon().length() > 0) {
            Picasso.with(mContext).load(data.getIcon()).placeholder(R.drawable.avatar_def)
                    .error(R.drawable.avatar_def).fit().into(holder.ivIcon);
        } else {
            Picasso.with(mContext).cancelRequest(holder.ivIcon);
            holder.ivIcon.setImageResource(R.drawable.icon_msg_caldadex_def);
        }
        //点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data, position);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return datas == null?0: datas.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvUnread;
        public ImageView ivIcon;
        public ImageView ivContent;
        public ImageView ivFail;
        private LinearLayout linContent;
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvItem_msg_name);
            tvContent = (TextView) itemView.findViewById(R.id.tvItem_msg_content);
            tvTime = (TextView) itemView.findViewById(R.id.tvItem_msg_time);
            tvUnread = (TextView) itemView.findViewById(R.id.tvItem_msg_noread);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivItem_msg_icon);
            ivContent = (ImageView) itemView.findViewById(R.id.ivItem_msg_content);
            ivFail = (ImageView) itemView.findViewById(R.id.ivItem_msg_faild);
            linContent = (LinearLayout) itemView.findViewById(R.id.linItem_msg_content);
        }
    }
    public interface OnItemClick {
        public void onItemClick(MsgList_Info data, int pos);
    }
}
