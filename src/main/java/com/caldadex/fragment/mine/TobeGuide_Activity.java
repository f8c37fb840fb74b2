/*
 * Promotion screen for a separate guide app. The download button records an analytics event and
 * hands a fixed APK URL and display name to UpdateManager, which shows the download dialog; the
 * back icon closes the screen. onResume and onPause report the page to the analytics SDK.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.UpdateManager;
import com.umeng.analytics.MobclickAgent;

public class TobeGuide_Activity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_tobeguide);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_tobeguide_download).setOnClickListener(this);
        findViewById(R.id.ivBack_tobeguide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_tobeguide:
                finish();
                break;
            case R.id.btn_tobeguide_download:
                // Logged before the dialog opens, so it counts taps whether or not the download
                // goes ahead.
                MyTools.UMengPoint(getApplicationContext(), "event_click_downguideapp");
                UpdateManager updateManager = new UpdateManager(TobeGuide_Activity.this,
                        "https://attach.travelapp.example/guide-latest.apk", "旅行向导");
                updateManager.showDownloadDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("成为当地人");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成为当地人");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swaps in the view_null layout during destruction, replacing the screen's inflated views.
        setContentView(R.layout.view_null);
    }
}
