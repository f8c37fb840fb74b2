/*
 * Shows the user agreement layout under the app theme from MyTools.setTheme; the back icon
 * finishes the activity and returns to the screen that opened it.
 */
package com.caldadex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldadex.tools.MyTools;

/**
 * 用户协议
 */
public class Agreements_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_agreements);
        findViewById(R.id.ivBack_agreements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
