/*
 * Hosts the pickup and drop-off order fragments in one container and switches between them with
 * two tabs. Both fragments stay attached and are toggled with show/hide, so each keeps what the
 * user has entered. After a recreation they are found again by tag. mType, mContent and the tab
 * colors track which fragment is visible, and leaving through the back key or the back icon first
 * asks for confirmation.
 */
package com.caldadex.fragment.roborder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.ShowDialogUtil;
import com.caldadex.webview.H5NormalProgrem_Activity;

/**
 * Describe：接送机界面
 */
public class Transfer_Activity extends FragmentActivity implements View.OnClickListener {
    private TextView tvPick, tvSend;
    private Transfer_Pick_Fragment pickFragment;
    private Transfer_Send_Fragment sendFragment;
    private int mType = 0;
    /**
     * Tags are indexed by the same position as mType, so a fragment added under tags[position] is
     * found again by the same index after a restore.
     */
    private String[] tags = new String[]{"pick", "send"};
    private Fragment mContent;
    private ShowDialogUtil<Transfer_Activity> dialogUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer);
        stateCheck(savedInstanceState);
        MyTools.setTheme(this);
        initView();
    }

    private void stateCheck(Bundle savedInstanceState) {
        // A fresh start adds both fragments at once and hides the drop-off one, so later switches
        // only need show and hide.
        if (savedInstanceState == null) {
            Log.w("hurry", " savedInstanceState == null ");
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            pickFragment = new Transfer_Pick_Fragment();
            sendFragment = new Transfer_Send_Fragment();
            mContent = pickFragment;
            fts.add(R.id.fram_transfer, pickFragment, tags[0]).
                    add(R.id.fram_transfer, sendFragment, tags[1])
                    .hide(sendFragment).show(pickFragment);
            fts.commitAllowingStateLoss();
        }
        else { // activity重启。fragment 还在，引用需重新获取
            Log.w("hurry", " savedInstanceState != null ");
            pickFragment = (Transfer_Pick_Fragment) getSupportFragmentManager().findFragmentByTag(tags[0]);
            sendFragment = (Transfer_Send_Fragment) getSupportFragmentManager().findFragmentByTag(tags[1]);
            // After recreation the pickup fragment is shown again, which matches mType resetting
            // to 0.
            mContent = pickFragment;
            getSupportFragmentManager().beginTransaction().show(pickFragment).hide(sendFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing when the target is already visible. A fragment not yet in the manager is added
     * under tags[position], and position must match that fragment for a later tag lookup to find
     * it. from must be the fragment currently shown, because it is the one that gets hidden.
     */
    public void switchContent(Fragment from, Fragment to, int position) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                Log.w("hurry", "该Fragment未添加过");
                transaction.hide(from).add(R.id.fram_transfer, to, tags[position]).commitAllowingStateLoss();
            } else {
                Log.w("hurry", "该Fragment已添加过");
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_transfer:
                if (dialogUtil == null) {
                    dialogUtil = new ShowDialogUtil<>(this);
                }
                dialogUtil.showPop(null, "订单未填写完，要离开吗？", null, "离开", true, false, new ShowDialogUtil.OnShowDialogListener() {
                    @Override
                    public void onSure() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_transfer_pick:
                // The guard keeps repeated taps on the active tab from running a transaction. The
                // null check creates a new fragment if the restore lookup came back empty.
                if (mType != 0) {
                    mType = 0;
                    if (pickFragment == null) {
                        pickFragment = new Transfer_Pick_Fragment();
                    }
                    switchContent(mContent, pickFragment, mType);
                    changeIU();
                }
                break;
            case R.id.tv_transfer_send:
                if (mType != 1) {
                    mType = 1;
                    if (sendFragment == null) {
                        sendFragment = new Transfer_Send_Fragment();
                    }
                    switchContent(mContent, sendFragment, mType);
                    changeIU();
                }
                break;
            case R.id.tv_transfer_problem:
                Intent intent = new Intent(this, H5NormalProgrem_Activity.class);
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        tvPick = (TextView) findViewById(R.id.tv_transfer_pick);
        tvSend = (TextView) findViewById(R.id.tv_transfer_send);
        tvPick.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        findViewById(R.id.ivBack_transfer).setOnClickListener(this);
        findViewById(R.id.tv_transfer_problem).setOnClickListener(this);
    }

    // type: 0接机 1送机
    private void changeIU() {
        // The selected tab gets the highlight color and the other tab the plain text color.
        if (mType == 0) {
            tvPick.setTextColor(Color.parseColor("#3399ff"));
            tvSend.setTextColor(Color.parseColor("#333333"));
        } else {
            tvPick.setTextColor(Color.parseColor("#333333"));
            tvSend.setTextColor(Color.parseColor("#3399ff"));
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the back icon. super.onBackPressed is
        // not called, so only the dialog's onSure closes the screen.
        if (dialogUtil == null) {
            dialogUtil = new ShowDialogUtil<>(this);
        }
        dialogUtil.showPop(null, "订单未填写完，要离开吗？", null, "离开", true, false, new ShowDialogUtil.OnShowDialogListener() {
            @Override
            public void onSure() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
