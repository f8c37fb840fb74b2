package com.netease.nim.uikit.session.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.caldadex.KitTools;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM UI kit's conversation: the session's messages as bubbles (custom ones through
 * the view holder registered for their attachment), a text box with a send button, and the
 * customization's actions as buttons. Arguments: "account", "type", "customization".
 */
public class MessageFragment extends Fragment {
    private int containerId;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private final List<BaseAction> actions = new ArrayList<>();
    private final List<IMMessage> items = new ArrayList<>();
    private BaseAdapter adapter;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    public String getAccount() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nim_message_fragment, container, false);
        Bundle args = getArguments();
        sessionId = args.getString("account");
        sessionType = (SessionTypeEnum) args.getSerializable("type");
        SessionCustomization customization = (SessionCustomization) args.getSerializable("customization");
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        LinearLayout actionBar = (LinearLayout) root.findViewById(R.id.nim_message_actions);
        for (int i = 0; i < actions.size(); i++) {
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(actions.get(i).getTitleId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseAction action = actions.get(index);
                    action.setContainer(MessageFragment.this, index);
                    action.onClick();
                }
            });
            actionBar.addView(button);
        }

        final EditText input = (EditText) root.findViewById(R.id.nim_message_input);
        root.findViewById(R.id.nim_message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    sendMessage(MessageBuilder.createTextMessage(sessionId, sessionType, text));
                    input.setText("");
                }
            }
        });

        adapter = new BubbleAdapter();
        ((ListView) root.findViewById(R.id.nim_message_list)).setAdapter(adapter);
        observe(true);
        NimServer.pull();
        refresh();
        // The fork's chat screen asks the guide to greet a conversation with no messages yet, else shows its tip.
        getActivity().sendBroadcast(new Intent(KitTools.SHOW_GREETING_ACTION).putExtra("showGreeting", items.isEmpty()));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the unread count here and again in refresh while resumed, where the UI kit
        // instead marks this session as the one being chatted in.
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        observe(false);
    }

    public void sendMessage(IMMessage message) {
        // Only hands the message to MsgService; unlike the UI kit, nothing is added to the list
        // here, and the bubble shows once the status observer's refresh reloads the session.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            BaseAction action = actions.get(index);
            action.setContainer(this, index);
            action.onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    private void observe(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(receiveObserver, register);
        service.observeMsgStatus(statusObserver, register);
    }

    private void refresh() {
        items.clear();
        items.addAll(NimServer.messages(sessionId));
        adapter.notifyDataSetChanged();
        if (isResumed()) {
            NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
        }
    }

    private final Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Only the first message of the batch is checked, and a match reloads the whole
            // session from NimServer instead of appending the new messages to the list as the UI
            // kit does.
            if (sessionId.equals(messages.get(0).getSessionId())) {
                refresh();
            }
        }
    };

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (sessionId.equals(message.getSessionId())) {
                refresh();
            }
        }
    };

    private class BubbleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMMessage message = items.get(position);
            // Ignores convertView and inflates a new row for every position, unlike the UI kit's
            // message list, which reuses rows.
            LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.nim_message_item, parent, false);
            ViewGroup content = (ViewGroup) item.findViewById(R.id.nim_message_item_content);
            boolean in = message.getDirect() == MsgDirectionEnum.In;
            if (message.getMsgType() == MsgTypeEnum.tip) {
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                content.addView(text(message.getContent(), Color.GRAY));
                return item;
            }
            item.setGravity(in ? Gravity.START : Gravity.END);
            content.setBackgroundResource(in ? R.drawable.nim_bubble_in : R.drawable.nim_bubble_out);
            MsgViewHolderBase holder = message.getAttachment() == null ? null : NimUIKit.createMsgViewHolder(message.getAttachment());
            if (holder != null) {
                holder.bind(getActivity(), item, content, message);
            } else {
                content.addView(text(message.getContent(), in ? Color.BLACK : Color.WHITE));
            }
            item.findViewById(R.id.nim_message_item_fail).setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
            return item;
        }

        private TextView text(String s, int color) {
            TextView view = new TextView(getActivity());
            view.setText(s);
            view.setTextColor(color);
            return view;
        }
    }
}
