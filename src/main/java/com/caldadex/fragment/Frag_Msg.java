package com.caldadex.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.adapter.RecentMsg_ListAdapter;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MsgList_Info;
import com.caldadex.uikit.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Frag_Msg extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private View mView;
    private LinearLayout linLoad;
    private ListView recyclerMsg;
    private RelativeLayout relaNoLogin;
    private ImageView ivBac;

    private RecentMsg_ListAdapter adapter = null;

    private List<MsgList_Info> msgInfos;
    private List<String> accounts;
    private SharedPreferences shared = null;
    private int unreadNum = 0;

    private final MyHandler handler = new MyHandler(this);

    // 49: recent contacts loaded, 98: loading failed
    private static class MyHandler extends Handler {
        private final WeakReference<Frag_Msg> mActivity;

        MyHandler(Frag_Msg activity) {
            mActivity = new WeakReference<Frag_Msg>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null && mActivity.get().getActivity() != null) {
                switch (msg.what) {

                    case 49:
                        mActivity.get().getDataOKorFalse(true);
                        break;

                    case 98:
                        mActivity.get().getDataOKorFalse(false);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private boolean updateMsg = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("hurry", "onCreateView");
        updateMsg = false;
        mView = inflater.inflate(R.layout.frag_msg, container, false);
        shared = getActivity().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);

        initView();

        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, true);
        return mView;
    }

    private void initView() {
        ivBac = (ImageView) mView.findViewById(R.id.ivBac_msg);
        TextView tvNoLogin = (TextView) mView.findViewById(R.id.tvLogin_msg_nologin);
        relaNoLogin = (RelativeLayout) mView.findViewById(R.id.rela_msg_nologin);
        tvNoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentLogin = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                intentLogin.putExtra("type", "msg");
                startActivity(new Intent(intentLogin));
            }
        });
        linLoad = (LinearLayout) mView.findViewById(R.id.linLoad_msglist);
        recyclerMsg = (ListView) mView.findViewById(R.id.recycler_recentMsg);
        recyclerMsg.setOnItemClickListener(this);
        recyclerMsg.setOnItemLongClickListener(this);
    }

    private boolean haveDel() {
        boolean z = false;
        for (int i = 0; i < msgInfos.size(); i++) {
            if (msgInfos.get(i).isShowDel()) {
                z = true;
                break;
            }
        }
        return z;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.w("hurry", "onItemClick");
        try {
            if (haveDel()) {
                for (int i = 0; i < msgInfos.size(); i++) {
                    MsgList_Info _info = msgInfos.get(i);
                    _info.setShowDel(false);
                    msgInfos.set(i, _info);
                }
                adapter.notifyDataSetChanged();
            } else {
                SessionHelper.startP2PSession(getActivity(), msgInfos.get(position).getAccount(), false);
                if (NIMClient.getStatus() != StatusCode.LOGINED) {
                    doLogin(false);
                }
            }
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.w("hurry", "onItemLongClick");
        if (position != 0 && position != 1) {
            for (int i = 0; i < msgInfos.size(); i++) {
                MsgList_Info _info = msgInfos.get(i);
                _info.setShowDel((i == position));
                msgInfos.set(i, _info);
            }
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    // Keeps the two service accounts at positions 0 and 1
    private void orderDatas() {

        int kefu1Index = -1;
        int kefu2Index = -1;

        for (int i = 0; i < msgInfos.size(); i++) {
            MsgList_Info info = msgInfos.get(i);
            if (info.getAccount().equals(MyConstant.kefu_1) && i != 0) {
                kefu1Index = i;
            } else if (info.getAccount().equals(MyConstant.kefu_2) && i != 1) {
                kefu2Index = i;
            }
        }
        if (kefu1Index > -1) {
            MsgList_Info infoKefu1 = msgInfos.get(kefu1Index);
            msgInfos.remove(kefu1Index);
            msgInfos.add(0, infoKefu1);

            String s1 = accounts.get(kefu1Index);
            accounts.remove(kefu1Index);
            accounts.add(0, s1);
        }
        if (kefu2Index > -1) {
            MsgList_Info infoKefu2 = msgInfos.get(kefu2Index);
            msgInfos.remove(kefu2Index);
            msgInfos.add(1, infoKefu2);

            String s2 = accounts.get(kefu2Index);
            accounts.remove(kefu2Index);
            accounts.add(1, s2);
        }

    }

    private void setView() {
        if (!isAdded() || !updateMsg) {
            return;
        }

        orderDatas();

        adapter = new RecentMsg_ListAdapter(msgInfos, getActivity());
        recyclerMsg.setAdapter(adapter);

        final List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(accounts);
        if (users != null) {

            long lastFleshMsg = shared.getLong("lastFleshMsg", 0);
            final long now = System.currentTimeMillis();

            boolean change = true;
            if (users.size() == accounts.size() && (lastFleshMsg != 0 && (lastFleshMsg <= 0 || (now - lastFleshMsg) <= 3600000))) {
                change = false;
            }
            if (change) {
                Log.w("hurry", "联网刷新最近会话列表:  users.size()=" + users.size() + "  accounts.size()=" + accounts.size() + "  lastFleshMsg=" + lastFleshMsg + "  now=" + now);

                NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(final List<NimUserInfo> users) {
                        shared.edit().putLong("lastFleshMsg", now).apply();
                        for (int i = 0; i < users.size(); i++) {
                            NimUserInfo user = users.get(i);
                            int index = setTrueUser(user.getAccount());
                            MsgList_Info info = msgInfos.get(index);
                            info.setIcon(user.getAvatar());
                            info.setName(user.getName());
                            msgInfos.set(index, info);
                            adapter.notifyDataSetChanged();
                        }

                        updateMsg = false;
                    }

                    @Override
                    public void onFailed(int i) {
                        Log.w("hurry", "获取云端会话数据失败");
                        handler.sendEmptyMessage(98);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry", "获取云端会话数据出错");
                        handler.sendEmptyMessage(98);
                    }
                });
            } else {
                for (int i = 0; i < users.size(); i++) {
                    NimUserInfo user = users.get(i);
                    int index = setTrueUser(user.getAccount());
                    MsgList_Info info = msgInfos.get(index);
                    info.setIcon(user.getAvatar());
                    info.setName(user.getName());
                    msgInfos.set(index, info);
                    adapter.notifyDataSetChanged();
                }

                updateMsg = false;
            }
        }
    }

    private int setTrueUser(String account) {
        int index = 0;
        for (int i = 0; i < msgInfos.size(); i++) {
            if (msgInfos.get(i).getAccount().equals(account)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void doLogin(final boolean getList) {
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                Log.w("hurry", "消息界面手动登陆：onSuccess");
            }

            @Override
            public void onFailed(int errorCode) {
                Log.w("hurry", "消息界面手动登陆：onFailed");
                if (getList) {
                    handler.sendEmptyMessage(98);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Log.w("hurry", "消息界面手动登陆：onException");
                if (getList) {
                    handler.sendEmptyMessage(98);
                }
            }
        };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(getActivity())).setCallback(callback);
    }

    private void getMsgList(int i) {
        Log.w("hurry", "i ============== " + i);
        if (updateMsg) {
            return;
        } else {
            updateMsg = true;
        }

        msgInfos = new ArrayList<>();
        accounts = new ArrayList<>();

        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recentContacts) {
                Log.w("hurry", "最近会话列表 获取成功：" + recentContacts.size());
                if (getActivity() == null || msgInfos == null) {
                    return;
                }
                if (recentContacts.size() > 0) {
                    unreadNum = 0;
                    for (int i = 0; i < recentContacts.size(); i++) {
                        RecentContact recentContact = recentContacts.get(i);
                        if (recentContact.getContactId().equals(MyConstant.kefu_1)) {
                            msgInfos.add(0, new MsgList_Info("", recentContact.getFromNick(), recentContact.getContent(), recentContact.getTime(), recentContact.getUnreadCount(), false, recentContact.getContactId(), 3, recentContact.getMsgType().name(), recentContact.getMsgStatus().name(), recentContact));
                            accounts.add(0, recentContact.getContactId());
                        } else if (recentContact.getContactId().equals(MyConstant.kefu_2)) {
                            Log.w("hurry", "msgInfos.size() = " + msgInfos.size());
                            String text = recentContact.getContent();
                            if (text.contains("当地人[") && text.contains("]未能及时答复")) {
                                text = "";
                            }
                            msgInfos.add(msgInfos.size() > 0 ? 1 : 0, new MsgList_Info("", recentContact.getFromNick(), text, recentContact.getTime(), recentContact.getUnreadCount(), false, recentContact.getContactId(), 3, recentContact.getMsgType().name(), recentContact.getMsgStatus().name(), recentContact));
                            accounts.add(accounts.size() > 0 ? 1 : 0, recentContact.getContactId());
                        } else {
                            msgInfos.add(new MsgList_Info("", recentContact.getFromNick(), recentContact.getContent(), recentContact.getTime(), recentContact.getUnreadCount(), false, recentContact.getContactId(), 3, recentContact.getMsgType().name(), recentContact.getMsgStatus().name(), recentContact));
                            accounts.add(recentContact.getContactId());
                        }
                        unreadNum = unreadNum + recentContact.getUnreadCount();
                    }

                    handler.sendEmptyMessage(49);
                } else {
                    handler.sendEmptyMessage(98);
                }
            }

            @Override
            public void onFailed(int i) {
                handler.sendEmptyMessage(98);
            }

            @Override
            public void onException(Throwable throwable) {
                handler.sendEmptyMessage(98);
            }
        });
    }

    private void getDataOKorFalse(boolean is) {
        if (is) {
            linLoad.setVisibility(View.GONE);
            if (unreadNum == 0 && getActivity() != null) {
                getActivity().sendBroadcast(new Intent(MyConstant.SEND_HIDEMSG_ACTION));
            }
            setView();
        } else {
            updateMsg = false;
            linLoad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息");
        Log.w("hurry", "onResume");
        if (MyTools.userIsLogin(getActivity())) {
            relaNoLogin.setVisibility(View.GONE);
            getMsgList(0);
        } else {
            Picasso.with(getActivity()).load(R.drawable.msg_nologin).noFade().into(ivBac);
            relaNoLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShortcutBadger.removeCount(getActivity());
        shared.edit().putInt(MyConstant.UNREAD_MSGNUM, 0).apply();
        MobclickAgent.onPageEnd("消息");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w("hurry", "onDestroyView");
        handler.removeCallbacksAndMessages(null);
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, false);
    }

    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if ((messages != null && !messages.isEmpty()) && (!messages.get(0).getMsgType().name().equals("tip")) && (messages.get(0).getRemoteExtension() == null || messages.get(0).getRemoteExtension().containsKey("profile"))) {
                        Log.w("hurry", "消息界面 —— 消息接收:" + messages.get(0).getContent());
                        if (!updateMsg) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getMsgList(1);
                                }
                            }, 1000);
                        }
                    }
                }
            };
}
