/*
 * Binds a list of guide service offers to rows, one GuideServicesInfo per position, and turns each
 * item's numeric type (1 to 5) into a label, a price unit and a set of visible car, seat and
 * luggage fields. getView recycles rows through GuideServiceHolder, which looks up the child views
 * once and sizes the picture to a 16:9 box derived from the width given to the constructor. That
 * width and the derived picture size are static fields, so every instance shares them, and the
 * last constructor call sets the width that holders created afterwards use. Tapping a row's
 * picture records an analytics event and opens LookPics with all of that item's picture URLs.
 */
package com.caldadex.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.LookPics;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Guidehome_ServiceAdapter extends BaseAdapter {
    private List<GuideServicesInfo> datas;
    private LayoutInflater inflater;
    /**
     * Static, so all adapter instances share it; the constructor overwrites it and each new holder
     * reads it to size the picture.
     */
    private static int mWidth = 0;
    /**
     * Picture width and height, recomputed in every holder constructor from mWidth just before
     * they are applied as layout params.
     */
    private static int realWidth;
    private static int realHeight = 0;

    /**
     * mWidth is the width in pixels the row picture is derived from; each holder subtracts 30dp
     * from it.
     */
    public Guidehome_ServiceAdapter(List<GuideServicesInfo> datas, LayoutInflater inflater, int mWidth) {
        this.datas = datas;
        this.inflater = inflater;
        Guidehome_ServiceAdapter.mWidth = mWidth;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        GuideServiceHolder gHolder;
        // A row is inflated and tagged with a new holder only when convertView is null; otherwise
        // the holder stored in the recycled row's tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_guidedetail_services2, viewGroup, false);
            gHolder = new GuideServiceHolder(convertView);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GuideServiceHolder) convertView.getTag();
        }
        GuideServicesInfo data = datas.get(i);

        // Type codes handled below: 1 pickup by car, 2 pickup on foot, 3 companion by car, 4
        // companion on foot, 5 other service; any other value keeps the defaults below (empty
        // label, per-trip unit, empty car text).
        int type = data.getItemType();
        String _type = "";
        // Defaults for every type: a per-trip unit and a generic description title, which types 1
        // and 3 replace with the luggage-space title.
        String unit = "元 / 次";
        String _car = "";
        String _carPlace = "说明：";

        StringBuilder builderSit = new StringBuilder();

        // A null or empty pick-up place hides the whole airport line, so a recycled row never
        // shows the previous item's place.
        if (data.getPickPlace() == null || data.getPickPlace().length() == 0) {
            gHolder.linAirport.setVisibility(View.GONE);
        } else {
            gHolder.linAirport.setVisibility(View.VISIBLE);
            gHolder.tvAirport.setText(data.getPickPlace());
        }

        //默认显示车的相关描述
        gHolder.tvCar.setVisibility(View.VISIBLE);
        // Only type 5 hides these two views, so they are made visible again on every bind;
        // otherwise a row recycled from a type 5 item would keep its car fields hidden.
        gHolder.tvCarTitle.setVisibility(View.VISIBLE);

        //接送机
        if (type == 1) {
            // Car types (1 and 3) show the car block with seats and model; walking types (2 and 4)
            // hide it and leave the seat text empty.
            gHolder.linCar.setVisibility(View.VISIBLE);
            _type = "接送机包车";
            gHolder.tvSitTitle.setText("可乘人数：");
            builderSit.append(data.getItemSit()).append("人");
            _car = data.getItemModel();
            _carPlace = "行李空间：";

        } else if (type == 2) {
            gHolder.linCar.setVisibility(View.GONE);
            _type = "接送机徒步";
            builderSit.append("");
            _car = ""; //carModel
        } else if (type == 3) {
            gHolder.linCar.setVisibility(View.VISIBLE);
            _type = "陪玩包车";
            gHolder.tvSitTitle.setText("可乘人数：");
            builderSit.append(data.getItemSit()).append("人");
            _car = data.getItemModel();
            // Companion services are priced per day rather than per trip.
            unit = "元 / 天";
            _carPlace = "行李空间：";
        } else if (type == 4) {
            gHolder.linCar.setVisibility(View.GONE);
            _type = "陪玩徒步";
            builderSit.append("");
            _car = ""; //carModel
            unit = "元 / 天";
        } else if (type == 5) {
            // Type 5 reuses the car block to show the activity name and hides only the car model
            // line; its unit adds the day count, e.g. getOtherDay() of 3 gives "元 / 次 (3天)".
            gHolder.tvCarTitle.setVisibility(View.GONE);
            gHolder.tvCar.setVisibility(View.GONE);
            gHolder.linCar.setVisibility(View.VISIBLE);
            gHolder.tvSitTitle.setText("游玩名称：");
            _type = "其他服务";
            unit = "元 / 次" + " (" + data.getOtherDay() + "天" + ")";
            builderSit.append(data.getOtherPlay());
            _car = ""; //carModel
        }
        gHolder.tvCarPlace.setText(_carPlace);
        gHolder.tvFeeUnit.setText(unit);
        gHolder.tvType.setText(_type); //项目名称
        // Appending an empty string turns the fee into text, so setText receives a CharSequence
        // rather than an int, which TextView would treat as a string resource id.
        gHolder.tvPrice.setText(data.getItemFee() + ""); //费用
        gHolder.tvSit.setText(builderSit); //人数可乘
        gHolder.tvCar.setText(_car); //车型号
        // Only car types show the luggage space; every other type, including unknown codes, shows
        // the free-text description.
        if (type == 1 || type == 3) {
            gHolder.tvPlace.setText(data.getItemSpace()); //行李空间

        } else {
            gHolder.tvPlace.setText(data.getOtherDesc()); //空间和描述

        }
        // Picture URLs arrive as one comma-separated string, which must be non-null. split drops
        // trailing empty pieces, so a string made only of commas gives length 0, while an empty
        // string still gives one empty element; e.g. "a.jpg,b.jpg" gives 2 and the counter text
        // "2张".
        final String[] pics = data.getItemPic().split(",");
        if (pics.length > 0) {
            gHolder.tvPicNum.setVisibility(View.VISIBLE);
            gHolder.tvPicNum.setText(new StringBuffer().append(pics.length).append("张"));
            // Only the first picture is loaded into the row, with MyTools.qiniuWH(400, 225)
            // appended to its URL and a 16:9 placeholder shown until it arrives.
            Picasso.with(viewGroup.getContext())
                    .load(pics[0] + MyTools.qiniuWH(400, 225))
                    .placeholder(R.drawable.placeholder_16_9)
                    .into(gHolder.ivPic);
            Log.w("hurry", "图片地址：" + pics[0] + MyTools.qiniuWH(400, 225));

        }
        // A new listener is set on every bind, so a click uses this row's pics array and not the
        // one from the item the recycled view showed before.
        gHolder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //友盟统计
                MobclickAgent.onEvent(view.getContext(), "event_click_lookservice");
                if (pics.length != 0) {
                    Log.w("hurry", "进入查看评论图片界面");
                    Intent intent = new Intent(view.getContext(), LookPics.class);
                    // LookPics receives the whole array, opens at index 0 and gets an empty
                    // comment.
                    intent.putExtra("index", 0);
                    intent.putExtra("pics", pics);
                    intent.putExtra("comment", "");
                    view.getContext().startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one row so that findViewById runs once per inflated row; it also
     * sizes the picture, which is why it reads the static width.
     */
    private static class GuideServiceHolder {
        TextView tvCarPlace;
        TextView tvType;
        TextView tvPrice;
        TextView tvSit;
        TextView tvCar;
        TextView tvPlace;
        private LinearLayout linCar;
        TextView tvCarTitle;
        TextView tvSitTitle;
        TextView tvFeeUnit;
        private LinearLayout linAirport;
        TextView tvAirport;
        private ImageView ivPic;
        TextView tvPicNum;

        GuideServiceHolder(View view) {
            tvCarPlace = (TextView) view.findViewById(R.id.tvItem_carPlace);
            tvType = (TextView) view.findViewById(R.id.tvItem_type_guideService);
            tvPrice = (TextView) view.findViewById(R.id.tvItem_price_guideService);
            tvSit = (TextView) view.findViewById(R.id.tvItem_sit_guideService);
            tvCar = (TextView) view.findViewById(R.id.tvItem_car_guideService);
            tvPlace = (TextView) view.findViewById(R.id.tvItem_place_guideService);
            linCar = (LinearLayout) view.findViewById(R.id.linItem_services_car);
            tvCarTitle = (TextView) view.findViewById(R.id.tvItem_carTitle);
            tvSitTitle = (TextView) view.findViewById(R.id.tvItem_sitTitle);
            tvFeeUnit = (TextView) view.findViewById(R.id.tvItem_feeUnit);
            linAirport = (LinearLayout) view.findViewById(R.id.linItem_guideService_airport);
            tvAirport = (TextView) view.findViewById(R.id.tvItem_guideService_airport);
            ivPic = (ImageView) view.findViewById(R.id.ivItem_guideService_pic);

            // The picture fills the given width less 30dp and keeps a 16:9 ratio; e.g. mWidth 1080
            // with dip2px(30) returning 90 gives 990 wide and 990*9/16 = 556 high, because integer
            // division drops the .875.
            realWidth = mWidth - MyTools.dip2px(30, view.getContext());
            realHeight = realWidth * 9 / 16;
            ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
            // FrameLayout.LayoutParams expects the picture to sit directly inside a FrameLayout in
            // the row layout; FIT_XY stretches the image to fill this box.
            ivPic.setLayoutParams(new FrameLayout.LayoutParams(realWidth, realHeight));
            tvPicNum = (TextView) view.findViewById(R.id.tvItem_guideService_picNum);
        }
    }
}
