/*
 * Shows a fixed H5 page in a WebView with a JavaScript bridge, while a location client runs and
 * stores the latest province and city in the "shared_caldadex" preferences. onCreate builds the
 * view and opens the preferences before starting location, because onLocationChanged writes
 * through that field. A receiver for "receive_close_wifi_h5" finishes the activity when that
 * broadcast arrives. onDestroy unregisters the receiver and stops and destroys the location
 * client. The back key goes back in page history or, with none left, opens OtherService_Activity
 * and finishes.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.caldadex.R;
import com.caldadex.fragment.homepage.OtherService_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.umeng.analytics.MobclickAgent;

/**
 * "WIFI"H5界面
 */
public class Wifi_Activity extends Activity implements AMapLocationListener {
    private WebView webView;
    /**
     * Set to null after the first full-progress report, so showAnim(false) runs only once.
     */
    private LoadingAnimManager<Wifi_Activity> animManager;
    /**
     * Assigned in onCreate before initLocation, since location callbacks write province and city
     * through it.
     */
    private SharedPreferences shared = null;
    // 声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    // 声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Always assigned by initReceicer during onCreate, which is why onDestroy unregisters it
     * without a null check.
     */
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.web_wifi_homepage);
        initView();
        shared = Wifi_Activity.this.getSharedPreferences("shared_caldadex", MODE_PRIVATE);
        initLocation();
        initReceicer();
    }


    /**
     * 初始化接受
     */
    private void initReceicer() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter below admits only this action, so every delivered broadcast matches
                // and closes the page.
                if (intent.getAction().equals("receive_close_wifi_h5")) {  //收到关闭广播时结束本页面
                    Log.w("devtag", "收到关闭wifi的广播");
                    Wifi_Activity.this.finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_close_wifi_h5");
        registerReceiver(receiver, filter);
    }

    private void initView() {
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        webView = (WebView) findViewById(R.id.web_wifiHomepage);
        webView.loadUrl("https://h5.app.example/wifi/welcome.html");
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<>(Wifi_Activity.this), "JavaScriptInterface");  //设置本地调用对象及其接口
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("devtag", "进度条进度：" + newProgress);
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
    }

    /**
     * 高德定位
     */
    private void initLocation() {
        // 初始化定位
        try {
            // If construction throws, the method returns here and mLocationClient stays null, so
            // no updates arrive and onDestroy skips the shutdown block.
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy mode with address lookup, so results carry the province and city read in
        // onLocationChanged. Updates repeat, mock locations are refused, and the 36000000 ms
        // interval set below is 10 hours between fixes.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置不只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(36000000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * 高德回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.w("devtag", "onLocationChanged");
        // A null location is ignored. Error code 0 is taken as success; any other code is only
        // logged, leaving the values stored earlier unchanged.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) { //定位成功回调信息，设置相关消息
                // Each key is written with its own edit and apply, so the two values are saved as
                // separate asynchronous commits.
                shared.edit().putString("province_loc", amapLocation.getProvince()).apply();     //省
                shared.edit().putString("city_loc", amapLocation.getCity()).apply();     //市
                Log.w("devtag", "地址：" + amapLocation.getProvince() + amapLocation.getCity() + " 杭州code=" + amapLocation.getCityCode());
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

        //关闭定位
        if (mLocationClient != null) {
            // stopLocation halts updates, onDestroy then releases the client and its local
            // service, and nulling the field keeps this block from running twice.
            Log.w("devtag", "停止定位");
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
            mLocationClient = null;
        }
    }


    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed in both branches: one page back when history exists, otherwise
        // OtherService_Activity is started and this activity finishes. Other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                startActivity(new Intent(Wifi_Activity.this, OtherService_Activity.class));
                Wifi_Activity.this.finish();
            }
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start and end calls use the same page name, so the analytics SDK pairs them for each
        // visible period.
        MobclickAgent.onPageStart("wifi页面");
        MobclickAgent.onResume(Wifi_Activity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("wifi页面");
        MobclickAgent.onPause(Wifi_Activity.this);
    }

}
