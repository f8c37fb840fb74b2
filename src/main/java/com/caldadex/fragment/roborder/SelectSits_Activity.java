/*
 * Lists the seat options passed in under the "data" extra and returns the one the user taps. Each
 * row shows the option's picture through Picasso, its seat count followed by "座" and its
 * description. A tap sets result code 103 with the chosen item under "data" and its position under
 * "index", then finishes. When the extra is absent no adapter is set and only the back button
 * works.
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.PickUpPriceInfo;
import com.caldadex.views.CustomTopView;
import com.squareup.picasso.Picasso;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;

/**
 * 选择座位类别的页面
 */
public class SelectSits_Activity extends Activity {
    /**
     * Filled from the intent; null when the caller sent no "data" extra.
     */
    private ArrayList<PickUpPriceInfo.ItemSitsBean> mInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_selectsits);
        // Raw cast of the serialized extra; the element type is not checked here.
        mInfos = (ArrayList) getIntent().getSerializableExtra("data");

        initViews();
    }

    private void initViews() {
        CustomTopView topView = (CustomTopView) findViewById(R.id.topView_selectsits);
        topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // Without a list the ListView is left empty.
        if (mInfos != null) {
            ListView listView = (ListView) findViewById(R.id.list_selectsits);
            listView.setAdapter(new CommonAdapter<PickUpPriceInfo.ItemSitsBean>(this, R.layout.item_list_selectsits, mInfos) {
                @Override
                public void convert(ViewHolder holder, final PickUpPriceInfo.ItemSitsBean itemSitsBean) {
                    ImageView ivPic = holder.getView(R.id.ivItem_selectsits_pic);
                    TextView tvSits = holder.getView(R.id.tvItem_selectsits_sits);
                    TextView tvPlace = holder.getView(R.id.tvItem_selectsits_place);

                    // The placeholder image is shown until the picture loads or if it does not.
                    Picasso.with(SelectSits_Activity.this)
                            .load(itemSitsBean.getItemPic())
                            .placeholder(R.drawable.placeholder_300)
                            .into(ivPic);
                    // A seat count of 5 reads "5座".
                    tvSits.setText(itemSitsBean.getItemSit() + "座");
                    tvPlace.setText(itemSitsBean.getItemDesc());

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("data", itemSitsBean);
                            Log.w("hurry","index = " + mInfos.indexOf(itemSitsBean));
                            // indexOf compares with equals, so if two items are equal the position
                            // of the first one is returned.
                            intent.putExtra("index", mInfos.indexOf(itemSitsBean));
                            setResult(103, intent);
                            finish();
                        }
                    });
                }
            });
        }
    }
}
