/*
 * A one-to-one chat screen built on BaseMessageActivity that adds a peer-name header, a live
 * local-time panel, a voice-mode toggle and a one-time risk tip. The static start methods store
 * the peer id and the greeting and tip flags in static fields, then launch the activity. HTTP
 * callbacks, SDK callbacks and timers never touch views directly: they post Message codes to
 * MyHandler, and postUI applies them on the thread that created the handler. The risk tip is saved
 * locally once per session, and a "tip_" plus sessionId key in the "shared_caldadex" preferences
 * records that it was shown. The voice mode is stored under "voice_type" and rebroadcast as a
 * "stream_type" intent.
 */
package com.netease.nim.uikit.caldadex;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点聊天界面
 */
public class MyContact_Activity extends BaseMessageActivity {

    /**
     * NET_OK, NET_FALSE, TIME_DOWN and USER_NAME are Message.what codes dispatched by postUI,
     * together with the literal 0x10, so all five must stay distinct.
     */
    private final int NET_OK = 120;
    private final int NET_FALSE = 135;
    public final int TIME_DOWN = 423;
    /**
     * Epoch milliseconds taken from the server's "time" field and advanced by 1000 on each
     * TIME_DOWN tick. SimpleDateFormat renders it in the device's default time zone.
     */
    private long otherTime = 0;
    private String counteyName = "";
    /**
     * Gates the rescheduling of TIME_DOWN. It is set true when the local-time data arrives and
     * false in onDestroy, which ends the tick loop.
     */
    private boolean isNeedCountTime = false;
    public final int USER_NAME = 700;

    /**
     * MyHandler holds only a weak reference, so a queued delayed tick does not keep a destroyed
     * activity reachable.
     */
    private final MyHandler handler = new MyHandler(this);

    // 当前聊天的ID 游客
    private static String cId = "";

    /**
     * Static because start and start2 set it before any instance exists. Every instance reads the
     * same value, so the most recent launch call wins.
     */
    private static boolean mSendGreeting = false;       //是否应该发送问候语
    private static boolean mSendTip = true;         //是否需要发送风险提示
    /**
     * Prefix of the preference key "tip_" plus sessionId. Its stored value is 0 until the risk tip
     * has been shown for that session and 1 afterwards.
     */
    private static final String TIP_KEY = "tip_";       //备忘录存储 提示风险内容的 时候标志

    //用于判断 是否是系统默认的客服账号
    private static final String kefu_1 = "kf10000";
    /**
     * sendTipMsg skips the risk tip when the session id equals kefu_1 or kefu_2.
     */
    private static final String kefu_2 = "kf10001";

    // 权限管理
    private static String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    // 在前台的标示
    private boolean isResume = false;

    /**
     * Created in initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;

    // 布局控件
    private RelativeLayout relaInfo;
    private ImageView ivCountryFlag;
    private TextView tvCountryInfo;
    private TextView tvName;
    private TextView tvGreeting;
    private ImageView ivAudioChange;
    private HeadImageView ivIcon;
    private LinearLayout linGreeting;

    // OkHttp 请求对象
    private OkHttpClient client;

    /**
     * The same "shared_caldadex" file that also holds userId, token and voice_type, which the
     * static helpers below read.
     */
    private SharedPreferences shared = null;

    /**
     * Mode 1 broadcasts the extra type 0 and mode 2 broadcasts type 3. Any other stored value
     * changes neither the icon nor the broadcast.
     */
    private int mVoiceType = 1;         //语音类型，1：通话，2：铃声（默认通话）

    /**
     * Fallback header text. getUserName first sets it to the account id and replaces it only when
     * the cloud fetch returns a non-empty name.
     */
    private String mName = "";

    /**
     * Layout must contain the ids looked up in initView and the fragment container
     * linMy_contact_frag.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.my_contact_activity;
    }

    /**
     * Left empty, so no toolbar setup runs for this screen.
     */
    @Override
    protected void initToolBar() {

    }

    private static class MyHandler extends Handler {
        private WeakReference<MyContact_Activity> mActivity;

        MyHandler(MyContact_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped silently.
            final MyContact_Activity activity = mActivity.get();
            if (null != activity) {
                activity.postUI(msg);
            }
        }

    }

    /**
     * Central dispatcher for every asynchronous result, so all view updates happen on the
     * handler's thread.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case NET_OK: {
                //获取到当地信息，开始每秒刷新当地时间
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // The panel stays hidden until data arrives, then fades from alpha 0 to 1 over
                    // 1000 ms.
                    relaInfo.setVisibility(View.VISIBLE);
                    ObjectAnimator oa_1 = ObjectAnimator.ofFloat(relaInfo, "alpha", 0f, 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(1000).playTogether(oa_1);
                    animatorSet.start();

                    // The result object must carry cityName, nationalFlag and time. A missing key
                    // throws JSONException, which skips the rest of this case, including the start
                    // of the tick loop.
                    counteyName = object.getString("cityName");
                    String nationalFlag = object.getString("nationalFlag");
                    otherTime = object.getLong("time");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    Date dt = new Date(otherTime);
                    String sTime = sdf.format(dt);
                    // The flag image loads only for a non-null string longer than one character.
                    if (nationalFlag != null && nationalFlag.length() > 1) {
                        Picasso.with(this).load(nationalFlag).fit().into(ivCountryFlag);
                    }
                    tvCountryInfo.setText(counteyName + "\n当地时间：" + sTime);
                    isNeedCountTime = true;
                    // Starts the one-second loop that TIME_DOWN keeps alive.
                    handler.sendEmptyMessageDelayed(TIME_DOWN, 1000);   //延时1000毫秒 更新当地时间
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case NET_FALSE: {
                Toast.makeText(MyContact_Activity.this, msg.obj == null ? "请求当地人当地时间出错" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case TIME_DOWN: {
                //1s 自动刷新 当地时间
                otherTime += 1000;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                Date dt = new Date(otherTime);
                String sTime = sdf.format(dt);
                tvCountryInfo.setText(counteyName + "\n当地时间：" + sTime);
                // Reschedules only while the flag is set. onDestroy clears the flag and removes
                // all pending messages, which stops the loop.
                if (isNeedCountTime) {
                    handler.sendEmptyMessageDelayed(TIME_DOWN, 1000);
                }
                break;
            }
            // obj is the display name string posted by getUserName.
            case USER_NAME: { // 设置 名称
                Log.w("hurry", "获取对方姓名:" + msg.obj.toString());
                tvName.setText(msg.obj.toString());
                break;
            }
            // Posted by getGreeting after the server answers with code 200. It shows the risk tip
            // at most once per session.
            case 0x10: {
                // 发送风险防范内容
                int count = shared.getInt(TIP_KEY + sessionId, 0);
                // A count of 0 means the tip was never shown for this session. mSendTip comes from
                // the last start or start2 call.
                if (count == 0 && mSendTip) {
                    sendTipMsg();
                    // Marks the tip as shown so later visits to this session skip it. apply()
                    // writes asynchronously.
                    shared.edit().putInt(TIP_KEY + sessionId, 1).apply();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the peer ID and greeting flag in static fields before the activity exists, so
     * onCreate reads whatever the most recent start call set. This variant shows the risk tip.
     */
    public static void start(Context context, String id, SessionCustomization customization, IMMessage anchor, boolean sendGreeting) {
        cId = id;
        Intent intent = new Intent();
        intent.putExtra("account", id);
        intent.putExtra("customization", customization);
        mSendGreeting = sendGreeting;
        mSendTip = true;
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, MyContact_Activity.class);
        // With SINGLE_TOP, an existing instance on top receives the intent instead of being
        // recreated, but the static fields are still overwritten.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 根据指南Id 发起聊天
     *
     * @param context
     * @param id
     * @param customization
     * @param anchor
     */
    public static void start2(Context context, String id,
                              SessionCustomization customization,
                              IMMessage anchor, boolean sendGreeting,
                              String tripInfo, boolean sendTip) {
        // Works like start, but also carries a tripInfo extra and lets the caller decide whether
        // the risk tip is shown.
        cId = id;
        Intent intent = new Intent();
        intent.putExtra("account", id);
        intent.putExtra("customization", customization);
        intent.putExtra("tripInfo", tripInfo);
        mSendGreeting = sendGreeting;
        mSendTip = sendTip;
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, MyContact_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initReceiver and onResume run, because both read these preferences.
        shared = this.getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
        // 初始化 OKHttpClient
        client = new OkHttpClient();
        // Views must be bound before the handler, the receiver or onResume touch them.
        initView();
        initReceiver();
        // Only peer ids containing "gs" request local time. The request strips the first two
        // characters of cId, so "gs42" is queried as guideId "42".
        if (cId.contains("gs")) {// 开启定时获取当地时间
            getGuideCountryInfo();
        }
        requestBuddyInfo();
        // Paired with registerObservers(false) in onDestroy.
        registerObservers(true);
        setPermissions();

        // The trip text is sent as a real P2P message once, on the first onCreate only.
        String tripInfo = getIntent().getStringExtra("tripInfo");
        // A null savedInstanceState means a fresh creation, so a recreated activity does not
        // resend the trip text.
        if (savedInstanceState == null && !TextUtils.isEmpty(tripInfo)) {
            IMMessage message = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, tripInfo);
            NIMClient.getService(MsgService.class).sendMessage(message, true);
        }
    }

    /**
     * 发送提示消息
     */
    private void sendTipMsg() {
        Log.w("hurry", "sessionId = " + sessionId);
        // The tip is skipped for the two accounts held in kefu_1 and kefu_2.
        if (!sessionId.equals(kefu_1) && !sessionId.equals(kefu_2)) {
            // The tip is built locally with status success and stored through saveMessageToLocal
            // rather than sent to the peer.
            IMMessage msg = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
            msg.setStatus(MsgStatusEnum.success);
            msg.setContent("请不要使用旅聊以外的聊天工具，谨防被骗，旅聊只视本平台聊天凭证为有效证据。");
            NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
        }
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "action_send_tip": {
                        // Shows the tip after 1000 ms without checking or setting the "tip_" key,
                        // so each such broadcast adds another tip.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendTipMsg();
                            }
                        }, 1000);
                        break;
                    }
                    case "show_greeting_action": {
                        boolean showGreeting = intent.getBooleanExtra("showGreeting", false);
                        // The greeting path needs both the broadcast extra and the static
                        // mSendGreeting. In that path the tip waits for the server's 200 answer
                        // through case 0x10. Otherwise the tip is shown here under the same
                        // once-per-session check.
                        if (showGreeting && mSendGreeting) {
                            getGreeting();
                        } else {
                            int count = shared.getInt(TIP_KEY + sessionId, 0);
                            if (count == 0 && mSendTip) {
                                sendTipMsg();
                                shared.edit().putInt(TIP_KEY + sessionId, 1).apply();
                            }
                        }
                        break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_send_tip");
        filter.addAction("show_greeting_action");
        // Registered for the activity's whole lifetime, not only while it is in the foreground.
        registerReceiver(receiver, filter);
    }

    private void getGreeting() {
        // cId must have at least two characters, or substring throws. userIdAndToken(this, "&")
        // appends "&userId=...&token=...".
        String url = KitTools.get_greeting_url + "?guideId=" + cId.substring(2, cId.length()) + userIdAndToken(this, "&");
        Request request = new Request.Builder().url(url).build();
        Log.w("hurry", "获取问候语 url = " + KitTools.get_greeting_url);
        // OkHttp runs these callbacks on a background thread, so the result is posted to the
        // handler. A failed request posts nothing, so no tip follows.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "获取问候语 onResponse：" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Only code 200 triggers the tip. The rest of the response body is not read.
                    if (jo.getInt("code") == 200) {
                        handler.sendEmptyMessage(0x10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置 权限
     */
    private boolean setPermissions() {
        boolean isOk = false;
        //权限判断
        int camera = ActivityCompat.checkSelfPermission(this, permissions[0]);
        int storage = ActivityCompat.checkSelfPermission(this, permissions[1]);
        int audio = ActivityCompat.checkSelfPermission(this, permissions[2]);
        int location = ActivityCompat.checkSelfPermission(this, permissions[3]);

        // If camera, storage or audio is missing, all five permissions are requested at once. The
        // two location permissions are requested on their own only when those three are already
        // granted. The method returns true whenever those three are granted, whatever the location
        // state.
        if (camera != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "未设置相机权限");
            ActivityCompat.requestPermissions(this, permissions, 19);
        } else if (storage != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "未设置文件读取权限");
            ActivityCompat.requestPermissions(this, permissions, 19);
        } else if (audio != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "未设置录音权限");
            ActivityCompat.requestPermissions(this, permissions, 19);
        } else {
            if (location != PackageManager.PERMISSION_GRANTED) {
                Log.w("hurry", "未设置定位权限");
                ActivityCompat.requestPermissions(this, new String[]{permissions[3], permissions[4]}, 19);
            }
            isOk = true;
        }
        return isOk;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 19 matches the request code passed to every requestPermissions call above.
        if (requestCode == 19) {
            // One toast is shown for each denied entry, so several denials show several toasts.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    KitTools.showToastShort(this, "未允许必要权限，将导致部分聊天功能无法使用！");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops pending TIME_DOWN ticks, the delayed tip Runnable and any queued results.
        handler.removeCallbacksAndMessages(null);
        registerObservers(false);
        isNeedCountTime = false;
        client = null;
        this.setContentView(R.layout.view_null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gates showCommandMessage and stays true until onStop.
        isResume = true;

        // 获取 语音播放类型
        mVoiceType = shared.getInt("voice_type", 1);
        Log.w("hurry", "onCreate : mVoiceType=" + mVoiceType);
        Intent intent = new Intent("stream_type");
        if (mVoiceType == 1) {
            ivAudioChange.setImageResource(R.drawable.voice_call);
            intent.putExtra("type", 0);
            sendBroadcast(intent);
        } else if (mVoiceType == 2) {
            ivAudioChange.setImageResource(R.drawable.voice_music);
            intent.putExtra("type", 3);
            sendBroadcast(intent);
        }
    }

    /**
     * Uses the locally cached user info first. Otherwise it fetches from the cloud and posts
     * USER_NAME on success, failure or exception alike, falling back to the account id.
     */
    public void getUserName(String account) {
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            Message msg_i = new Message();
            msg_i.obj = user.getName();
            msg_i.what = USER_NAME;
            handler.sendMessage(msg_i);
        } else {
            // Set before the fetch, so the failure and exception callbacks show the raw account
            // id.
            mName = account;
            NIMClient.getService(UserService.class).fetchUserInfo(Arrays.asList(account)).setCallback(new RequestCallback<List<NimUserInfo>>() {
                @Override
                public void onSuccess(List<NimUserInfo> param) {
                    // An empty list or a blank name leaves mName as the account id.
                    if (param.size() > 0 && !TextUtils.isEmpty(param.get(0).getName())) {
                        mName = param.get(0).getName();
                        Log.w("hurry", "私信：对方名称=" + mName);
                    }
                    Message msg_i = new Message();
                    msg_i.obj = mName;
                    msg_i.what = USER_NAME;
                    handler.sendMessage(msg_i);
                }

                @Override
                public void onFailed(int code) {
                    Log.w("hurry", "私信：获取云端会话数据失败");
                    Message msg_i = new Message();
                    msg_i.obj = mName;
                    msg_i.what = USER_NAME;
                    handler.sendMessage(msg_i);
                }

                @Override
                public void onException(Throwable exception) {
                    Log.w("hurry", "私信：获取云端会话数据出错");
                    Message msg_i = new Message();
                    msg_i.obj = mName;
                    msg_i.what = USER_NAME;
                    handler.sendMessage(msg_i);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResume = false;
    }

    /**
     * Fills the header with the name of the current peer, sessionId.
     */
    private void requestBuddyInfo() {
        getUserName(sessionId);
    }

    /**
     * Created lazily and then reused, so unregistering removes the same instance that was
     * registered.
     */
    private UserInfoObservable.UserInfoObserver uinfoObserver;

    /**
     * true registers and false unregisters both the user-info observer and the custom-notification
     * observer.
     */
    private void registerObservers(boolean register) {
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
    }

    private void registerUserInfoObserver() {
        if (uinfoObserver == null) {
            uinfoObserver = new UserInfoObservable.UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    // Refreshes the header only when the changed accounts include the current
                    // peer.
                    if (accounts.contains(sessionId)) {
                        requestBuddyInfo();
                    }
                }
            };
        }

        UserInfoHelper.registerObserver(uinfoObserver);
    }

    private void unregisterUserInfoObserver() {
        if (uinfoObserver != null) {
            UserInfoHelper.unregisterObserver(uinfoObserver);
        }
    }

    /**
     * Drops notifications from other sessions and from any session type other than P2P.
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }

            showCommandMessage(message);
        }
    };

    /**
     * 命令消息接收
     */
    protected void showCommandMessage(CustomNotification message) {
        // Notifications that arrive after onStop and before the next onResume are ignored.
        if (!isResume) {
            return;
        }

        String content = message.getContent();
        try {
            // The content is parsed as JSON. An id of 1 shows the typing toast, and any other id
            // shows the raw content. Content that fails to parse is ignored.
            int id = JSON.parseObject(content).getIntValue("id");
            if (id == 1) {
                Toast.makeText(this, "对方正在输入...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "command: " + content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected MessageFragment fragment() {
        // Reuses the launch extras (account, customization, anchor, tripInfo) as the fragment
        // arguments and adds type P2P.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.linMy_contact_frag);
        return fragment;
    }

    //*****************************************************************
    //
    //      界面初始化
    //
    //******************************************************************
    private void initView() {
        ivAudioChange = (ImageView) findViewById(R.id.ivAudio_msg_change);
        // Toggles between the two modes, rebroadcasts them and stores the choice in "voice_type".
        ivAudioChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("hurry", "mVoiceType=" + mVoiceType);
                Intent intent = new Intent("stream_type");
                if (mVoiceType == 1) {
                    mVoiceType = 2;
                    ivAudioChange.setImageResource(R.drawable.voice_music);
                    intent.putExtra("type", 3);
                    sendBroadcast(intent);
                } else if (mVoiceType == 2) {
                    mVoiceType = 1;
                    ivAudioChange.setImageResource(R.drawable.voice_call);
                    intent.putExtra("type", 0);
                    sendBroadcast(intent);
                }
                // Saved so that onResume restores the same mode next time.
                shared.edit().putInt("voice_type", mVoiceType).apply();
            }
        });
        relaInfo = (RelativeLayout) findViewById(R.id.relaMy_contact_info);
        ivCountryFlag = (ImageView) findViewById(R.id.ivMy_contact_flag);
        tvCountryInfo = (TextView) findViewById(R.id.tvMy_contact_countryInfo);
        ImageView ivBack = (ImageView) findViewById(R.id.ivMy_contact_back);
        tvName = (TextView) findViewById(R.id.tvMy_contact_name);
        tvGreeting = (TextView) findViewById(R.id.tvContent_messages_guide);
        ivIcon = (HeadImageView) findViewById(R.id.ivIcon_messages_guide);
        linGreeting = (LinearLayout) findViewById(R.id.linGreeting_messages_guide);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing leads to onDestroy, which unregisters the receiver and observers.
                finish();
            }
        });
    }

    private void getGuideCountryInfo() {
        // Replaces the shared client with one that has a 20-second connect timeout. getGreeting
        // later uses this client as well.
        client = client.newBuilder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        // Same guideId derivation as getGreeting. cId must have at least two characters.
        String _url = KitTools.local_date + "?guideId=" + cId.substring(2, cId.length()) + userIdAndToken(this, "&");
        Log.w("hurry", "导游当地时间 URL：" + KitTools.local_date);
        Request request = new Request.Builder().url(_url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A null obj makes postUI show its default error text.
                handler.sendEmptyMessage(NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "请求当地时间返回：" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 200) {
                        Message msg = new Message();
                        msg.what = NET_OK;
                        // Only the "result" object is handed to NET_OK, which reads cityName,
                        // nationalFlag and time from it.
                        msg.obj = jo.getJSONObject("result");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = NET_FALSE;
                        // For any non-200 code, the server's "message" text is shown in the toast.
                        msg.obj = jo.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is reported like a network failure, with the default text.
                    handler.sendEmptyMessage(NET_FALSE);
                }
            }
        });
    }


    /**
     * 获取 url 中的 userId 和 token 字段
     */
    public static String userIdAndToken(Context context, String s) {
        // Example: with s "&", a stored userId of 42 and token "abc", the result is
        // "&userId=42&token=abc". Missing values fall back to 0 and "".
        SharedPreferences shared = context.getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
        long userId = shared.getLong("userId", 0);
        String token = shared.getString("token", "");
        return s + "userId=" + userId + "&token=" + token;
    }

    public static long userId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
        // Returns 0 when no userId has been stored.
        return sp.getLong("userId", 0);
    }

    /**
     * 设置 沉浸式状态栏
     */
    public static void setTheme(Activity context) {
        Window window = context.getWindow();
        // FLAG_TRANSLUCENT_STATUS lets the content draw under the status bar. It exists from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

}
