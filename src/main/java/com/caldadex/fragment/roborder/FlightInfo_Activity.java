/*
 * Hosts two tabs in one frame, hiding and showing fragments instead of replacing them so each
 * keeps its views and state. On a fresh start both fragments are added under the tags "one" and
 * "two"; after re-creation they are found again by those tags. A local receiver waits for
 * "action_select_flight", sent by FlightInfoTwo_Fragment once a flight is picked, then returns
 * that intent as this activity's result with code 11 and finishes. The receiver is unregistered in
 * onDestroy.
 */
package com.caldadex.fragment.roborder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.views.CustomTopView;

public class FlightInfo_Activity extends FragmentActivity implements View.OnClickListener {

    /**
     * The fragment now visible; switchContent hides it when moving to the other tab.
     */
    private Fragment mContent;
    private TextView tvTabOne, tvTabTwo;
    private View divideOne, divideTwo;
    private FlightInfoOne_Fragment oneFragment;
    private FlightInfoTwo_Fragment twoFragment;
    /**
     * 0 or 1. It picks the tab colours and the tag used if a fragment has to be added.
     */
    private int currentIndex = 0;
    private String[] tags = {"one", "two"};//Fragment 的tag
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_flightinfo);
        stateCheck(savedInstanceState);
        initViews();
        initReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_flightInfo_tabOne:
                // Clicking the tab that is already selected does nothing.
                if (currentIndex != 0) {
                    currentIndex = 0;
                    if (oneFragment == null) {
                        oneFragment = new FlightInfoOne_Fragment();
                    }
                    switchContent(mContent, oneFragment);
                }
                break;
            case R.id.tv_flightInfo_tabTwo:
                if (currentIndex != 1) {
                    MyTools.hideInput(FlightInfo_Activity.this,view);
                    currentIndex = 1;
                    if (twoFragment == null) {
                        twoFragment = new FlightInfoTwo_Fragment();
                    }
                    switchContent(mContent, twoFragment);
                }
                break;

        }
    }


    public void switchContent(Fragment from, Fragment to) {
        // If the target is already shown no transaction is made, but the tab colours are still
        // refreshed.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {// 先判断是否被add过
                Log.w("hurry", "该Fragment未添加过");
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // was saved, at the cost that the change may not be restored.
                transaction.hide(from).add(R.id.frame_flightInfo, to, tags[currentIndex]).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                Log.w("hurry", "该Fragment已添加过");
                transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
        }
        tvTabOne.setTextColor(currentIndex == 0 ? Color.parseColor("#3399ff") : Color.parseColor("#333333"));
        tvTabTwo.setTextColor(currentIndex == 1 ? Color.parseColor("#3399ff") : Color.parseColor("#333333"));
        divideOne.setBackgroundColor(currentIndex == 0 ? Color.parseColor("#3399ff") : Color.parseColor("#00000000"));
        divideTwo.setBackgroundColor(currentIndex == 1 ? Color.parseColor("#3399ff") : Color.parseColor("#00000000"));


    }


    private void stateCheck(Bundle savedInstanceState) {
        // Adding both fragments up front means tab clicks normally take the show branch in
        // switchContent.
        if (savedInstanceState == null) {// 正常启动状态
            Log.w("hurry", " savedInstanceState == null ");
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            oneFragment = new FlightInfoOne_Fragment();
            twoFragment = new FlightInfoTwo_Fragment();
            mContent = oneFragment;
            fts.add(R.id.frame_flightInfo, oneFragment, tags[0]).add(R.id.frame_flightInfo, twoFragment, tags[1]).hide(twoFragment).show(oneFragment);
            fts.commitAllowingStateLoss();
        } else {// 被系统回收后再次启动状态
            Log.w("hurry", " savedInstanceState != null ");
            // After re-creation the fragment manager has already re-added both fragments, so they
            // are looked up by tag. Tab one is always the one shown again, matching currentIndex
            // starting at 0.
            oneFragment = (FlightInfoOne_Fragment) getSupportFragmentManager().findFragmentByTag(tags[0]);
            twoFragment = (FlightInfoTwo_Fragment) getSupportFragmentManager().findFragmentByTag(tags[1]);
            mContent = oneFragment;
            getSupportFragmentManager().beginTransaction().show(oneFragment).hide(twoFragment).commitAllowingStateLoss();

        }
    }


    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the selected-flight intent on to this activity's caller with result code
                // 11.
                FlightInfo_Activity.this.setResult(11, intent);// 已选择航班
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_select_flight");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initViews() {
        CustomTopView topView = (CustomTopView) findViewById(R.id.topView_flightInfo);
        topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        tvTabOne = (TextView) findViewById(R.id.tv_flightInfo_tabOne);
        tvTabTwo = (TextView) findViewById(R.id.tv_flightInfo_tabTwo);
        divideOne = findViewById(R.id.divide_flightInfo_tabOne);
        divideTwo = findViewById(R.id.divide_flightInfo_tabTwo);

        tvTabOne.setOnClickListener(this);
        tvTabTwo.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
}
