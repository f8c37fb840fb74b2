/*
 * Shows the coupon usage instructions, with the app theme applied before the layout is set, and
 * closes when the custom top bar's back action fires.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.os.Bundle;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.views.CustomTopView;

/**
 * 	优惠券使用说明
 */

public class CouponExplain_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_coupon_explain);

        CustomTopView topView=(CustomTopView)findViewById(R.id.topView_couponExplain);
        topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }
}
