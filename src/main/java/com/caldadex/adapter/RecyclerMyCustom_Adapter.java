/*
 * Lists the user's custom trip orders. Each row shows the customer's nickname and avatar, the
 * order title, a status line derived from the deal state, and a silk-bag button. The silk-bag
 * button looks active, and opens Mycustom_Silkbag_Activity with the notebook URL, only when the
 * order has a non-empty notebook. Tapping the row opens Mycustom_detail_Activity with the order's
 * customId. Both listeners read from the data list at click time, so the list must still hold the
 * same entries when a click happens.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.custom.Mycustom_Silkbag_Activity;
import com.caldadex.fragment.custom.Mycustom_detail_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MycustomList_Info;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 个人中心-我的定制 列表Adapter
 */
public class RecyclerMyCustom_Adapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    private List<MycustomList_Info> data;

    public RecyclerMyCustom_Adapter(Context context, List<MycustomList_Info> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_mycustom, parent, false);
        return new MyCustomHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyCustomHolder hd = (MyCustomHolder) holder;
        final MycustomList_Info info = data.get(position);

        hd.tvName.setText(info.getCustomerNickname());
        hd.tvTitle.setText(info.getTitle());
        // Starts empty, so a deal state outside 0 to 4 leaves the status line blank.
        String _desc = "";
        final int state = info.getDealState();
        // A null notebook and an empty one are treated alike: the button gets the gray look here
        // and ignores taps below.
        if (info.getNoteBook() != null && info.getNoteBook().length() != 0) {
            hd.tvSilkBag.setTextColor(context.getResources().getColor(R.color.blue_main));
            hd.tvSilkBag.setBackgroundResource(R.drawable.lin_white_blue_round);
        } else {
            hd.tvSilkBag.setTextColor(context.getResources().getColor(R.color.black_ccc));
            hd.tvSilkBag.setBackgroundResource(R.drawable.text_black_ccc_white_round);
        }
        // States 0, 1 and 2 all show the same in-progress text.
        if (state == 0 || state == 1 || state == 2) {// 定制的行程正在配置行程
            _desc = "定制师正在帮您定制行程..";
        } else if (state == 3) {// 定制订单已完成
            _desc = "已完成";
        } else if (state == 4) {// 定制订单已关闭
            _desc = "已关闭";
        }
        hd.tvDesc.setText(_desc);
        // A null avatar skips loading and shows the default image instead.
        if (info.getCustomerAvatar() != null) {
            Log.w("hurry", info.getCustomerAvatar() + MyTools.qiniu1_150());
            Picasso.with(context)
                    .load(info.getCustomerAvatar() + MyTools.qiniu1_150())
                    .placeholder(R.drawable.icon_msg_caldadex_def)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)// 禁用内存缓存
                    .into(hd.ivIcon);
        } else {
            // Cancels any load still pending for this recycled ImageView, so a late result cannot
            // replace the default image set next.
            Picasso.with(context).cancelRequest(hd.ivIcon);
            hd.ivIcon.setImageResource(R.drawable.icon_msg_caldadex_def);
        }

        hd.tvSilkBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notebook is checked again at click time, so the button does nothing for an
                // order without one.
                if (info.getNoteBook() != null && info.getNoteBook().length() != 0) {
                    Intent intent = new Intent(context, Mycustom_Silkbag_Activity.class);
                    intent.putExtra("url", info.getNoteBook());
                    context.startActivity(intent);
                }
            }
        });
        hd.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入定制订单详情
                Intent intent = new Intent(context, Mycustom_detail_Activity.class);
                // Looks up the entry when the click happens, using the position captured at
                // binding.
                intent.putExtra("customId", data.get(position).getCustomId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return data == null ? 0 : data.size();
    }

    // 构造Holder
    private static class MyCustomHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvTitle;
        private TextView tvDesc;
        private TextView tvSilkBag;

        MyCustomHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivItem_mycustom_icon);
            tvName = (TextView) itemView.findViewById(R.id.tvItem_mycustom_name);
            tvTitle = (TextView) itemView.findViewById(R.id.tvItem_mycustom_title);
            tvDesc = (TextView) itemView.findViewById(R.id.tvItem_mycustom_desc);
            tvSilkBag = (TextView) itemView.findViewById(R.id.tvItem_mycustom_silkBag);
        }
    }
}
