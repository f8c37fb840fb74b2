/*
 * Shows the recent conversation list: a name, the date of the last message, a preview, an unread
 * count, a failure mark and an avatar. A delete button appears when the item's isShowDel flag is
 * set. getView reads one MsgList_Info and writes it into views cached in MsgHolder. The delete
 * click removes the conversation from the NIM message service and from the adapter's own list,
 * then refreshes. Conversations whose account matches one of two constants are marked with a tag
 * and a blue name.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MsgList_Info;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecentMsg_ListAdapter extends BaseAdapter {

    private List<MsgList_Info> datas;
    private Context mContext;

    public RecentMsg_ListAdapter(List<MsgList_Info> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Captured as final so the delete click uses this row's recent contact.
        final MsgList_Info data = datas.get(position);
        MsgHolder holder;
        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recent_msg, viewGroup, false);
            holder = new MsgHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgHolder) convertView.getTag();
        }

        if (data.isShowDel()) {
            // The fade-in starts on every bind while the flag is set, so scrolling a row back into
            // view replays it.
            holder.tvDel.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            holder.tvDel.setVisibility(View.VISIBLE);
        } else {
            holder.tvDel.setVisibility(View.GONE);
        }

        // nickname
        holder.tvName.setText(data.getName());

        // The same two-constant check drives both the tag's visibility and the name color below.
        holder.tvTag.setVisibility(data.getAccount().equals(MyConstant.kefu_1) || data.getAccount().equals(MyConstant.kefu_2)
                ? View.VISIBLE
                : View.GONE);
        holder.tvName.setTextColor(data.getAccount().equals(MyConstant.kefu_1) || data.getAccount().equals(MyConstant.kefu_2)
                ? mContext.getResources().getColor(R.color.blue_main)
                : mContext.getResources().getColor(R.color.black_title));

        // getTime is used as epoch milliseconds and shown with the pattern yyyy.MM.dd, so the time
        // of day is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date dt = new Date(data.getTime());
        String time = sdf.format(dt);
        holder.tvTime.setText(time);

        // content
        switch (data.getMessageType()) {
            case "text":
                holder.tvContent.setText(data.getLastMsg());
                break;
            case "image":
                holder.tvContent.setText("[图片]");
                break;
            case "video":
                holder.tvContent.setText("[视频]");
                break;
            case "avchat":
                holder.tvContent.setText("[音视频通话]");
                break;
            case "audio":
                holder.tvContent.setText("[语音]");
                break;
            case "location":
                holder.tvContent.setText("[位置]");
                break;
            case "custom":
                //当地人名片
                holder.tvContent.setText("[当地人名片]");
                break;
            default:
                holder.tvContent.setText(data.getLastMsg());
                break;
        }

        // INVISIBLE keeps the badge's space in the layout; "tip" messages never show a count even
        // when it is positive.
        if (data.getNoReadNum() > 0) {
            holder.tvUnread.setVisibility(
                    data.getMessageType().equals("tip")
                    ? View.INVISIBLE
                    : View.VISIBLE);
            holder.tvUnread.setText("" + data.getNoReadNum());
        } else {
            holder.tvUnread.setVisibility(View.INVISIBLE);
        }

        // Only the exact status string "fail" shows the failure icon.
        if (data.getMsgStatus().equals("fail")) {

            holder.ivFail.setVisibility(View.VISIBLE);
        } else {
            holder.ivFail.setVisibility(View.GONE);
        }

        //icon
        if (!TextUtils.isEmpty(datas.get(position).getIcon())) {
            // The icon URL gets the MyTools.qiniu1_150() suffix; fit() scales the image to the
            // ImageView's size.
            Picasso.with(mContext).load(data.getIcon() + MyTools.qiniu1_150())
                    .placeholder(R.drawable.icon_msg_caldadex_def)
                    .error(R.drawable.icon_msg_caldadex_def)
                    .fit()
                    .into(holder.ivIcon);
        } else {
            holder.ivIcon.setImageResource(R.drawable.icon_msg_caldadex_def);
        }

        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is removed from the NIM service first, then from the local list at
                // the index captured when this row was bound, and notifyDataSetChanged redraws the
                // rows.
                NIMClient.getService(MsgService.class).deleteRecentContact(data.getRecentContact());
                datas.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private static class MsgHolder {
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        TextView tvUnread;
        ImageView ivIcon;
        ImageView ivContent;
        /**
         * 消息状态，发送失败
         */
        ImageView ivFail;
        /**
         * 删除按钮
         */
        TextView tvDel;
        TextView tvTag;


        /**
         * Lookups run once per inflated view; later binds reuse these references.
         */
        MsgHolder(View itemView) {
            tvName = (TextView) itemView.findViewById(R.id.tvItem_msg_name);
            tvContent = (TextView) itemView.findViewById(R.id.tvItem_msg_content);
            tvTime = (TextView) itemView.findViewById(R.id.tvItem_msg_time);
            tvUnread = (TextView) itemView.findViewById(R.id.tvItem_msg_noread);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivItem_msg_icon);
            ivContent = (ImageView) itemView.findViewById(R.id.ivItem_msg_content);
            ivFail = (ImageView) itemView.findViewById(R.id.ivItem_msg_faild);
            tvDel = (TextView) itemView.findViewById(R.id.tvItem_msg_del);
            tvTag = (TextView) itemView.findViewById(R.id.tvItem_msg_tag);
        }
    }

}
