/*
 * Shows the privacy policy layout under the app theme set by MyTools.setTheme; the back icon
 * finishes the activity and returns to the screen that opened it.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldadex.R;
import com.caldadex.tools.MyTools;

/**
 * 隐私政策
 */
public class Privacypolicy_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_privacypolicy);
        findViewById(R.id.ivBack_privacypolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
