/*
 * Shows a list of guide cards with a fixed header card first and a fixed footer last; the guide
 * rows between come from the BannerInfo list. getItemViewType sorts each position into header (0),
 * data row (1) or footer (2), and getView builds a different layout for each type. The header
 * sends the user to the custom request screen, or to the login screen first if not logged in. The
 * footer opens two help pages in an in-app web view. Each data row shows a title, a description
 * and a picture sized from the shared static width.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.custom.CustomMain_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BannerInfo;
import com.caldadex.webview.H5_Custom_Activity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 定制导游列表
 */
public class ListCustom_Adapter extends BaseAdapter {

    /**
     * Rows: position 0 is the header card, position data.size() + 1 is the footer, and each position
     * between reads data.get(position - 1).
     */
    private Context mContext;
    private List<BannerInfo> data;
    /**
     * Static, so it is shared by every instance; each constructor call overwrites it, and getView
     * reads it to size row pictures.
     */
    public static int width;

    public ListCustom_Adapter(List<BannerInfo> data, Context mContext, int width) {
        this.data = data;
        this.mContext = mContext;
        ListCustom_Adapter.width = width;
    }

    @Override
    public int getCount() {
        // The extra 2 are the header and the footer. With data null only the header shows.
        return data == null ? 1 : data.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        // With 3 items, positions 0 and 4 return null, and position 2 returns data.get(1).
        return (i == 0 || i == data.size() + 1) ? null : data.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType can return: 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position that is neither the header nor the footer is a data row.
        int type = 1;
        if (position == 0) {
            type = 0;
        } else if (position == data.size() + 1) {
            type = 2;
        }
        return type;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        View v;
        if (getItemViewType(position) == 0) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_customlist_top, viewGroup, false);
            //点击定制专属导游
            ImageView ivPic = (ImageView) v.findViewById(R.id.ivItem_customlist_custom);
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyTools.UMengPoint(mContext, "event_click_custom");
                    // The login check picks the target screen; both paths start a copy of the
                    // prepared intent.
                    if (MyTools.userIsLogin(mContext)) {
                        //进入提交定制需求页面
                        Intent intentCustom = new Intent(mContext, CustomMain_Activity.class);
                        mContext.startActivity(new Intent(intentCustom));
                    } else {
                        //先登录后定制
                        Intent intentLogin = new Intent(mContext, VerifyCodeLogin_Activity.class);
                        // The "custom" value travels to the login screen under the key "type".
                        intentLogin.putExtra("type", "custom");
                        mContext.startActivity(new Intent(intentLogin));
                    }
                }
            });

        } else if (getItemViewType(position) == 2) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_custom_bottom, viewGroup, false);
            //点击跳转到 H5 常见问题
            v.findViewById(R.id.linItem_custom_problem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, H5_Custom_Activity.class);
                    // Only a relative page path is passed under "url"; H5_Custom_Activity receives
                    // it as given.
                    intent.putExtra("url", "custom/problem.html");
                    mContext.startActivity(intent);
                }
            });
            //点击跳转到 H5 收费标准
            v.findViewById(R.id.linItem_custom_feedesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, H5_Custom_Activity.class);
                    intent.putExtra("url", "custom/costs.html");
                    mContext.startActivity(intent);
                }
            });

        } else {

            v = LayoutInflater.from(mContext).inflate(R.layout.item_custom, viewGroup, false);

            ImageView ivPic = (ImageView) v.findViewById(R.id.ivItem_custom_pic);
            Log.w("hurry", "url=" + data.get(position - 1).getLinkUrl());
            // Height is 0.5625 of the width, which is 9:16. For width 1080 the height is 607.5,
            // and the int cast below truncates it to 607.
            double ratio = 0.5625;
            Log.w("hurry", "宽，高=" + width + "///" + width * ratio);
            ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches the image to fill this exact box, so the picture keeps the 9:16
            // frame whatever its own shape.
            ivPic.setLayoutParams(new FrameLayout.LayoutParams( width, (int) (width * ratio)));

            TextView tvTitle = (TextView) v.findViewById(R.id.tvItem_custom_title);
            TextView tvDesc = (TextView) v.findViewById(R.id.tvItem_custom_desc);
            tvTitle.setText(data.get(position - 1).getTitle());
            tvDesc.setText(data.get(position - 1).getDescription());
            // The picture URL gets the suffix from MyTools.qiniu0_w_500() appended. The same 16:9
            // drawable is shown while the image loads and if the load fails.
            Picasso.with(mContext).load(data.get(position - 1).getPicture() + MyTools.qiniu0_w_500())
                    .placeholder(R.drawable.placeholder_16_9)
                    .error(R.drawable.placeholder_16_9)
                    .into(ivPic);

        }

        return v;
    }

}
