/*
 * Edits a list of insurance entries received in the "info" extra and returns them to the caller.
 * initData hands that list to RecyclerInsurance_Adapter, and the add button appends a blank entry
 * to it. Both the back icon and the back key finish with result code 580 and an "info" extra taken
 * from the adapter's static locals field rather than from mInfos.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.adapter.RecyclerInsurance_Adapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.InsuranceInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//保险
public class Insurance_Activity extends Activity implements View.OnClickListener {
    private RecyclerInsurance_Adapter adapter;
    private RecyclerView recyclerInsurance;
    private ImageView ivBack;
    private TextView tvAdd;

    private ArrayList<InsuranceInfo> mInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance);
        initViews();
        initData();
    }

    private void initData() {
        // The caller must supply the info extra; the adapter and the add button both work on this
        // same list.
        mInfos = getIntent().getParcelableArrayListExtra("info");
        adapter = new RecyclerInsurance_Adapter(this, mInfos);
        recyclerInsurance.setAdapter(adapter);
    }

    private void initViews() {
        tvAdd = (TextView) findViewById(R.id.tv_insurance_add);
        recyclerInsurance = (RecyclerView) findViewById(R.id.recycle_insurance);
        MyTools.setRecyclerLin(this, recyclerInsurance);
        ivBack = (ImageView) findViewById(R.id.ivBack_insurance);
        ivBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_insurance:
                Intent intent = new Intent();
                // The returned list is RecyclerInsurance_Adapter.locals, a static field of the
                // adapter, not mInfos.
                intent.putParcelableArrayListExtra("info", RecyclerInsurance_Adapter.locals);
                setResult(580, intent);
                finish();
                break;
            case R.id.tv_insurance_add:
                // A blank entry made of four empty strings; notifyDataSetChanged redraws the whole
                // list.
                mInfos.add(new InsuranceInfo("", "", "", ""));
                adapter.notifyDataSetChanged();
                Log.w("hurry", "添加一份保险:" + mInfos.size());
                break;
        }
    }

    //重写onKeyDown，点击返回系统键时将保险列表作为结果返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.w("hurry", "onKeyDown0");
        // Only the first back press is handled, not repeats from a held key; returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.w("hurry", "onKeyDown1");
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("info", RecyclerInsurance_Adapter.locals);
            setResult(580, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics is reported only on API level 22 and above; onPause uses the same check.
        if (Build.VERSION.SDK_INT > 21)
            MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT > 21)
            MobclickAgent.onPause(this);
    }
}
