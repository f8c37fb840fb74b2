/*
 * Collects a custom-trip request: name, destination, days, phone, free-text requirements and at
 * least one feature tag picked from a grid. It validates the request and posts it as JSON through
 * the application's shared OkHttp client. The network callback runs off the main thread, so it
 * only sends a message code to MyHandler, which forwards it to postUI on the main thread. The
 * submit button stays unclickable from the tap until validation fails or postUI runs. On success a
 * dialog offers going home or viewing progress, and the same order text is sent as a chat message
 * to a fixed customer-service account.
 */
package com.caldadex.fragment.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.mine.MyCustom_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.CustomTag_Info;
import com.caldadex.views.MyGridView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即订制主界面
 */
public class CustomMain_Activity extends Activity implements View.OnClickListener {

    private MyGridView gridTag;
    private EditText etDays, etName, etPlace, etPhone, etRequest;
    /**
     * Holds one entry per MyConstant.customTags element, in the same order. The selection flag on
     * each entry is the only record of which tags are chosen; TagAdapter and initData both read
     * it.
     */
    private List<CustomTag_Info> mTagInfos;
    private Button btnSubmit;
    /**
     * Snapshot of the form filled by initData. submitCustomInfo and sendMsgToServer read these, so
     * they hold whatever was entered at the last successful validation.
     */
    private String days, name, place, tags, phoneNumber, requests;

    /**
     * Created with the activity so network callbacks can hand results to the main looper; it keeps
     * only a weak reference back to this activity.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_custom);

        initView();
        // Must run after initView, because it sets the adapter on gridTag.
        initTagInfo();
    }

    private void initView() {
        gridTag = (MyGridView) findViewById(R.id.gridTag_custom_main);
        etDays = (EditText) this.findViewById(R.id.et_custom_main_days);
        etName = (EditText) this.findViewById(R.id.et_custom_main_name);
        etPhone = (EditText) this.findViewById(R.id.et_custom_main_phone);
        etPlace = (EditText) this.findViewById(R.id.et_custom_main_place);
        etRequest = (EditText) this.findViewById(R.id.et_custom_main_request);
        btnSubmit = (Button) findViewById(R.id.btnSubmit_custom_main);

        findViewById(R.id.ivBack_custom_main).setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initTagInfo() {
        // Every tag starts unselected.
        mTagInfos = new ArrayList<CustomTag_Info>();
        for (int i = 0; i < MyConstant.customTags.length; i++) {
            mTagInfos.add(new CustomTag_Info(MyConstant.customTags[i], false));
        }

        gridTag.setAdapter(new TagAdapter());
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.ivBack_custom_main:
                finish();
                break;

            case R.id.btnSubmit_custom_main:
                // Disabled before validating so repeated taps cannot send duplicate orders. It is
                // re-enabled just below when validation fails, or in postUI once the request
                // finishes.
                btnSubmit.setClickable(false);
                if (initData()) {
                    submitCustomInfo();
                } else {
                    btnSubmit.setClickable(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies the form into the fields, then checks them in order and stops at the first problem
     * with a toast. Returns true only when every check passes, and only then is tags rebuilt.
     */
    private boolean initData() {
        name = etName.getText().toString();
        place = etPlace.getText().toString();
        days = etDays.getText().toString();
        phoneNumber = etPhone.getText().toString();
        requests = etRequest.getText().toString();

        // Name and destination are checked after trimming, so whitespace-only input is rejected.
        // Days and phone are checked untrimmed, so a single space passes their empty checks.
        if (name.trim().length() == 0) {
            MyTools.doToastShort(this, "姓名不能为空！");
            return false;
        }

        if (place.trim().length() == 0) {
            MyTools.doToastShort(this, "目的地不能为空！");
            return false;
        }

        if (days.length() == 0) {
            MyTools.doToastShort(this, "请输入天数！");
            return false;
        }

        Log.w("hurry", "days.charAt(0)=" + days.charAt(0));
        // Rejects any value starting with '0', e.g. "0" or "07". No other characters are checked
        // here.
        if (days.charAt(0) == '0') {
            MyTools.doToastShort(this, "请重新输入天数！");
            return false;
        }

        if (phoneNumber.length() == 0) {
            MyTools.doToastShort(this, "请输入手机号码！");
            return false;
        }

        // Joins the selected tag names in grid order, each followed by a comma. Selecting tags A
        // and C gives "A,C,", and the substring below drops the last character to give "A,C".
        StringBuffer tagBuffer = new StringBuffer("");
        for (int i = 0; i < mTagInfos.size(); i++) {
            if (mTagInfos.get(i).isClick()) {
                tagBuffer.append(mTagInfos.get(i).getTagName()).append(",");
            }
        }
        if (tagBuffer.length() == 0) {
            MyTools.doToastShort(this, "请选择特色标签");
            return false;
        }
        tags = tagBuffer.substring(0, tagBuffer.length() - 1);

        return true;
    }

    private void submitCustomInfo() {
        JSONObject param = new JSONObject();
        try {
            param.put("customerName", name);
            param.put("destination", place);
            param.put("mobile", phoneNumber);
            param.put("playDay", days);
            param.put("remark", requests);
            param.put("tag", tags);
            param.put("token", MyTools.getUserToken(this));
            param.put("userId", MyTools.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
        final Request request = new Request.Builder()
                .url("https://api.travelapp.example/services/customorder/submitCustomOrder.do")
                .post(body)
                .build();
        ((MyApplication) (getApplication())).getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure no body is read, so the failure code carries no message
                // text.
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "提交定制信息 onResponse" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    // Only code 200 in the JSON reply counts as success. Any other code sends the
                    // failure code with the server's message in obj, although postUI shows a fixed
                    // text for failures.
                    if (code == 200) {
                        handler.sendEmptyMessage(49);
                    } else {
                        Message msg = new Message();
                        msg.what = 147;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a non-cancellable dialog, so the user must pick one of its two actions. Both dismiss
     * it and finish this activity; the second first opens MyCustom_Activity.
     */
    private void showPop(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View popView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_service_complete, null);
        builder.setView(popView);
        final Dialog popDialog = builder.create();
        popDialog.setCancelable(false);
        popDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        popDialog.show();
        WindowManager.LayoutParams params = popDialog.getWindow().getAttributes();
        // Sets the dialog width to 280dp converted to pixels, after show().
        params.width = MyTools.dip2px(280.0F, context);
        popDialog.getWindow().setAttributes(params);

        ((TextView) popView.findViewById(R.id.tvTip_dialog_orderDetail)).setText("旅行管家将立即为您定制旅行！");
        TextView tvCancel = (TextView) popView.findViewById(R.id.tvCancel_del_pic);
        tvCancel.setText("返回首页");
        TextView tvSure = (TextView) popView.findViewById(R.id.tvSure_del_pic);
        tvSure.setText("查看进度");
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                finish();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popDialog.dismiss();

                Intent intent = new Intent(context, MyCustom_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs on the main thread for each handler message and re-enables submit for both outcomes. On
     * success it shows the dialog and then sends the chat copy of the order.
     */
    private void postUI(Message msg) {
        btnSubmit.setClickable(true);
        switch (msg.what) {
            case 147: // 提交失败
                MyTools.doToastLong(this, "提交失败，请稍后重试！");
                break;
            case 49: // 提交成功
                showPop(this);
                sendMsgToServer();
                break;
            default:
                break;
        }
    }

    /**
     * 向云信服务器发消息
     */
    private void sendMsgToServer() {
        // Blank or whitespace-only requirements appear as "无" in the chat text; otherwise the
        // untrimmed text is used.
        String remark = TextUtils.isEmpty(requests.trim()) ? "无" : requests;
        String msg = "私人订制单\n姓名："+name+"\n目的地："+place+"\n天数："+days+"\n手机："+phoneNumber+"\n特色标签："+tags+"\n自定义要求："+remark;

        // Sent as a point-to-point text to the MyConstant.kefu_2 account. No result callback is
        // attached, so a failed send is not reported here.
        final IMMessage message = MessageBuilder.createTextMessage(
                MyConstant.kefu_2, SessionTypeEnum.P2P, msg);
        // 发给服务器
        NIMClient.getService(MsgService.class).sendMessage(message, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("立即订制");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("立即订制");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending results so no queued message reaches postUI after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, with a weak reference, so a pending network callback does not keep the activity
     * alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CustomMain_Activity> mActivity;

        MyHandler(CustomMain_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be collected or destroyed. In that case the message is
            // dropped.
            if (mActivity.get() != null && !mActivity.get().isDestroyed()) {
                mActivity.get().postUI(msg);
            }
        }
    }

    // ---------------------------------- GridView Adapter
    // ---------------------------------- ↓

    /**
     * 网格适配器
     */
    class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTagInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mTagInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each click
            // listener captures the current position i.
            View itemView = getLayoutInflater().inflate(R.layout.item_custom_main_tag, viewGroup, false);
            final TextView tvTag = (TextView) itemView.findViewById(R.id.tvItem_custom_main_tag);
            tvTag.setText(mTagInfos.get(i).getTagName());

            // Selected tags get the blue background and white text; unselected ones get the round
            // white background and grey text.
            if (mTagInfos.get(i).isClick()) {
                tvTag.setBackgroundResource(R.drawable.btn_blue);
                tvTag.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvTag.setBackgroundResource(R.drawable.text_white_black_round);
                tvTag.setTextColor(getResources().getColor(R.color.black_666));
            }

            // Toggles only the flag in mTagInfos and redraws the grid. Any number of tags may be
            // selected, and initData reads the flags at submit time.
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagInfos.get(i).isClick()) {// 已经选中
                        // 取消选中
                        mTagInfos.get(i).setClick(false);
                    } else {
                        mTagInfos.get(i).setClick(true);
                    }

                    notifyDataSetChanged();
                }
            });

            return itemView;
        }
    }
}
