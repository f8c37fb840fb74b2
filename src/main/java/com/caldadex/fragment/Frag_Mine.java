/*
 * Shows the account tab: a header whose height scales with screen width, the stored nickname and
 * avatar, a travel-fund label, a dot for activities, and a set of entries that open other screens.
 * onResume reads the nickname and avatar from the "shared_caldadex" preferences and, when the user
 * is logged in, requests user info through OKHttpHelper. onPostOk hands the parsed "result" object
 * to MyHandler as message 49, and postUI then updates the fund label and dot on the handler's
 * looper. Clicks on the registered views reach onClick, which maps view ids to case numbers for
 * the int overload of startActivity.
 */
package com.caldadex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.mine.AboutUs_Activity;
import com.caldadex.fragment.mine.ActiveList_Activity;
import com.caldadex.fragment.mine.Coupon_Activity;
import com.caldadex.fragment.mine.MyCollection_Activity;
import com.caldadex.fragment.mine.MyCustom_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.fragment.mine.Report_Activity;
import com.caldadex.fragment.mine.Setting_Activity;
import com.caldadex.fragment.mine.TobeGuide_Activity;
import com.caldadex.fragment.mine.UserSetting_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.webview.Invatation_Activity;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Mine extends Fragment implements View.OnClickListener, OKHttpHelper.OkHttpListener {

    /**
     * Root view inflated in onCreateView; initViews looks up every child view from it, so it must
     * be set first.
     */
    private View mView;
    /**
     * Holds "nickname" and "avatar", read on each resume; cleared in onDestroyView.
     */
    private SharedPreferences shared = null;
    private String nickname = "";
    private String userIcon = "";
    /**
     * Header height in pixels, computed in onCreateView before initViews applies it.
     */
    private int relaHeight;
    private TextView tvLogin;
    private ImageView ivIcon;
    private View dotActive;
    private TextView tvTripFee;
    /**
     * Separate "caldadex_start_count" preferences, read only for the "lookactive_time" flag in
     * postUI.
     */
    private SharedPreferences shared2;

    /**
     * Created lazily on the first request and reused after that.
     */
    private OKHttpHelper<MainActivity> okHttpHelper;
    /**
     * Built with the fragment, so it uses the looper of the thread that constructed the fragment,
     * and postUI runs there.
     */
    private final MyHandler handler = new MyHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyTools.setTheme(getActivity());
        mView = inflater.inflate(R.layout.frag_mine, container, false);
        shared = getActivity().getSharedPreferences("shared_caldadex", 0);
        shared2 = getActivity().getSharedPreferences("caldadex_start_count", 0);
        int screenWidth = MyTools.getScreenWith(getActivity());
        // Height is width / 3.125 plus 32dp; on a 1080px-wide screen, 1080 / 3.125 = 345.6, cast
        // to 345, plus the pixel value of 32dp.
        relaHeight = (int) (screenWidth / 3.125) + MyTools.dip2px(32, getActivity());
        initViews();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的");
        // The user info is fetched again on every resume, so the fund label and dot refresh after
        // returning from other screens such as login. When logged out, both are reset here
        // instead.
        if (MyTools.userIsLogin(getActivity())) {
            doNetWork();//获取用户信息
        } else {
            tvTripFee.setText("我的旅行基金: 0元");
            dotActive.setVisibility(View.INVISIBLE);
        }

        // The fallback text doubles as the logged-out marker: onClick compares nickname against
        // this same literal to choose between settings and login.
        nickname = shared.getString("nickname", "点击登录");
        tvLogin.setText(nickname);
        userIcon = shared.getString("avatar", "");

        Log.w("hurry", "userIcon=" + userIcon);
        if (!TextUtils.isEmpty(userIcon)) {
            // The default avatar at either scheme shows the bundled drawable instead of loading
            // the remote image.
            if (userIcon.equals("http://image.travel.example/default_icon.png") || userIcon.equals("https://image.travel.example/default_icon.png")) {
                ivIcon.setImageResource(R.drawable.mine_icon);//默认头像
            } else {
                // The resize suffix from qiniu1_HW(200, 200) is appended to the URL; the same
                // drawable is used while loading and on error.
                Picasso.with(getActivity())
                        .load(userIcon + MyTools.qiniu1_HW(200, 200))
                        .placeholder(R.drawable.mine_icon)
                        .error(R.drawable.mine_icon)
                        .into(ivIcon);
            }
        } else {
            ivIcon.setImageResource(R.drawable.mine_icon);//默认头像
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks can arrive after the fragment is detached, and every branch needs the activity
        // for intents or analytics.
        if (getActivity() == null)
            return;
        switch (v.getId()) {
            case R.id.ivMine_icon://已登录进入设置页面，否则进入登录页面
                MyTools.UMengPoint(getActivity(), "event_click_usericon");
                // Login state here comes from the stored nickname, not from MyTools.userIsLogin.
                if (!nickname.equals("点击登录")) {
                    tvLogin.setText(nickname);
                    Intent intent = new Intent(getActivity(), UserSetting_Activity.class);
                    intent.putExtra("name", nickname);
                    intent.putExtra("icon", userIcon);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                    loginIntent.putExtra("type", "mine");
                    startActivity(new Intent(loginIntent));
                }
                break;
            case R.id.tvMine_login://未登录，进入登录页面
                // Checks the label's current text, not the nickname field, so a logged-in label
                // does nothing when tapped.
                if (tvLogin.getText().toString().equals("点击登录")) {
                    Intent loginIntent = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                    loginIntent.putExtra("type", "mine");
                    startActivity(new Intent(loginIntent));
                }
                break;
            case R.id.iv_mine_ploblem://查看"什么是基金"说明
                showPop(getActivity());
                break;
            case R.id.tv_mine_orders:
                // Resolves to the private int overload below, not Fragment.startActivity(Intent),
                // because the argument is an int.
                startActivity(0);
                break;
            case R.id.tv_mine_custom:
                startActivity(1);
                break;
            case R.id.tv_mine_coupon:
                startActivity(2);
                break;
            case R.id.lin_mine_active:
                startActivity(3);
                break;
            case R.id.lin_mine_invatation:
                startActivity(4);
                break;
            case R.id.lin_mine_collection:
                startActivity(5);
                break;
            case R.id.lin_mine_tobeguide:
                startActivity(6);
                break;
            case R.id.lin_mine_report:
                startActivity(7);
                break;
            case R.id.lin_mine_aboutus:
                startActivity(8);
                break;
            case R.id.lin_mine_setting:
                startActivity(9);
                break;
            default:
                break;
        }
    }

    private void doNetWork() {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        if (okHttpHelper == null)
            okHttpHelper = new OKHttpHelper<>((MainActivity) getActivity());
        // The result of userIdAndToken2 is appended directly to the URL; the tag 1 passed below is
        // not read back in onPostOk.
        String url = "https://api.travel.example/services/account/getUserInfo.do" + MyTools.userIdAndToken2(getActivity());
        okHttpHelper.doGet(url, this, 1);
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        JSONObject userInfo;
        try {
            // A response without a "result" object throws here; the exception is only printed and
            // no message is sent, so the screen keeps its values.
            userInfo = result.getJSONObject("result");

            // UI updates are not made here; they go through the handler so postUI runs on the
            // handler's looper.
            Message msg = handler.obtainMessage();
            msg.what = 49;
            msg.obj = userInfo;
            handler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {

    }

    /**
     * Overload taking a case number. Cases 6, 7 and 8 open without a login check.
     */
    private void startActivity(int type) {
        // Every case builds intents from the activity, so a detached fragment returns before any
        // case runs.
        if (getActivity() == null)
            return;
        // Numbers outside 0 to 9 match no case and do nothing.
        switch (type) {
            case 0:
                MyTools.UMengPoint(getActivity(), "event_click_myorders");
                if (MyTools.userIsLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), MyOrders_Activity.class);
                    // The "from" extra of 1 is the only extra added by the orders case.
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else {
                    goLoginFromMine();
                }
                break;
            case 1:
                MyTools.UMengPoint(getActivity(), "event_click_mycustom");
                if (MyTools.userIsLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyCustom_Activity.class));
                } else {
                    goLoginFromMine();
                }
                break;
            case 2:
                MyTools.UMengPoint(getActivity(), "event_click_coupon");
                if (MyTools.userIsLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), Coupon_Activity.class));
                } else {
                    goLoginFromMine();
                }

                break;
            case 3://活动
                MyTools.UMengPoint(getActivity(), "event_click_active_mine");
                if (MyTools.userIsLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), ActiveList_Activity.class));
                } else {
                    goLoginFromMine();
                }
                break;
            case 4://邀请
                MyTools.UMengPoint(getActivity(), "event_click_invatation_mine");
                if (MyTools.userIsLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), Invatation_Activity.class);
                    // The invite page URL gets the same userIdAndToken2 suffix as the user-info
                    // request.
                    intent.putExtra("url", "https://h5.travel.example/invite/tourist/index.html" + MyTools.userIdAndToken2(getActivity()));
                    startActivity(intent);
                } else {
                    goLoginFromMine();
                }
                break;
            case 5:
                // This case sends no analytics event, unlike the other login-checked cases.
                if (MyTools.userIsLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyCollection_Activity.class));
                } else {
                    goLoginFromMine();
                }
                break;
            case 6:
                startActivity(new Intent(getActivity(), TobeGuide_Activity.class));
                break;
            case 7:
                startActivity(new Intent(getActivity(), Report_Activity.class));
                break;
            case 8:
                MyTools.UMengPoint(getActivity(), "event_click_aboutus");
                startActivity(new Intent(getActivity(), AboutUs_Activity.class));
                break;
            case 9:
                MyTools.UMengPoint(getActivity(), "event_click_setting");
                if (MyTools.userIsLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), Setting_Activity.class));
                } else {
                    goLoginFromMine();
                }
                break;

        }
    }

    private void goLoginFromMine() {
        // Sends the same "type" extra of "mine" as the login branches in onClick.
        Intent intentLogin = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
        intentLogin.putExtra("type", "mine");
        startActivity(new Intent(intentLogin));
    }

    private void initViews() {
        RelativeLayout relaTop = (RelativeLayout) mView.findViewById(R.id.rela_mine);
        // The cast assumes the header's parent is a LinearLayout. Changing the existing params
        // object is enough because the view has not been laid out yet.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relaTop.getLayoutParams();
        params.height = relaHeight;

        dotActive = mView.findViewById(R.id.dot_mine_active);
        tvTripFee = (TextView) mView.findViewById(R.id.tv_mine_tripFee);
        ImageView ivProblem = (ImageView) mView.findViewById(R.id.iv_mine_ploblem);
        ivIcon = (ImageView) mView.findViewById(R.id.ivMine_icon);
        tvLogin = (TextView) mView.findViewById(R.id.tvMine_login);

        tvLogin.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        ivProblem.setOnClickListener(this);
        mView.findViewById(R.id.tv_mine_orders).setOnClickListener(this);
        mView.findViewById(R.id.tv_mine_custom).setOnClickListener(this);
        mView.findViewById(R.id.tv_mine_coupon).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_active).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_invatation).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_collection).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_tobeguide).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_report).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_aboutus).setOnClickListener(this);
        mView.findViewById(R.id.lin_mine_setting).setOnClickListener(this);
    }

    private void postUI(Message msg) {
        // Only message 49, sent by onPostOk, is handled; other codes fall through with no effect.
        switch (msg.what) {
            case 49:
                JSONObject userInfo = (JSONObject) msg.obj;
                try {
                    //set trip fee
                    double fee = userInfo.getDouble("fundAmout");
                    tvTripFee.setText("我的旅行基金: " + fee + "元");
                    boolean lookActive = shared2.getBoolean("lookactive_time", false);
                    // The dot is shown only when "activityValid" is 1 and the "lookactive_time"
                    // flag is false; an absent flag counts as false. A missing key throws and
                    // leaves the dot unchanged.
                    if (userInfo.getInt("activityValid") == 1 && !lookActive)
                        dotActive.setVisibility(View.VISIBLE);
                    else
                        dotActive.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must use the same page name as onPageStart in onResume so the two calls pair up.
        MobclickAgent.onPageEnd("我的");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shared = null;
        ivIcon = null;
        // Drops any pending message 49 so postUI does not run for this destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, so it holds the fragment only through the weak reference; if the fragment has been
     * collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Frag_Mine> mContent;

        MyHandler(Frag_Mine fragment) {
            mContent = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContent.get() != null) {
                mContent.get().postUI(msg);
            }
        }
    }

    private void showPop(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_service_complete, null);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        // With cancelling off, back presses and outside taps do not close the dialog; only the
        // confirm button's listener does.
        dialog.setCancelable(false);
        dialog.show();

        // Animation and width are changed on the window of the dialog already shown; the width is
        // 280dp converted to pixels.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnim_1;
        layoutParams.width = MyTools.dip2px(280, context);
        window.setAttributes(layoutParams);
        // A transparent window background leaves the inflated layout's own background as the only
        // one visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvDialog_title);
        tvTitle.setText("什么是旅行基金？");
        TextView tvContent = (TextView) dialogView.findViewById(R.id.tvTip_dialog_orderDetail);
        tvContent.setText("1、每个用户都有一个旅行基金账户\n2、可累加，可购买平台任何业务，当做现金使用，不可提现\n");
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel_del_pic);
        // Hiding the cancel button leaves the confirm button as the single action.
        tvCancel.setVisibility(View.GONE);
        TextView tvSure = (TextView) dialogView.findViewById(R.id.tvSure_del_pic);
        tvSure.setText("我知道了");
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
