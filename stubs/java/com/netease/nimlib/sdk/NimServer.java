package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the NIM (Netease IM) servers, which can't be had here: one in-process store of the
 * signed-in account, the P2P messages between accounts, read and delete marks per conversation, and
 * the user infos. The SDK stand-in's services work on it. Like the real servers it knows the app's
 * profiles and the messages the app's servers send: it asks the backend stand-in over HTTP (im/userInfo.do,
 * im/pull.do). A test plays another account (receive, sendCustomNotification).
 */
public final class NimServer {
    public static final List<Observer<List<IMMessage>>> RECEIVE = new ArrayList<>();
    public static final List<Observer<IMMessage>> STATUS = new ArrayList<>();
    public static final List<Observer<CustomNotification>> COMMAND = new ArrayList<>();

    // The last account signed in; like the SDK's local store, its data stays after logout.
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static final List<IMMessage> messages = new ArrayList<>();
    // A message saved locally is seen only by the account that saved it.
    private static final Map<IMMessage, String> localOwners = new IdentityHashMap<>();
    // "owner|contact" -> number of stored messages when the conversation was read / deleted.
    private static final Map<String, Integer> readMarks = new HashMap<>();
    private static final Map<String, Integer> deleteMarks = new HashMap<>();
    private static final Map<String, NimUserInfo> users = new HashMap<>();
    private static MsgAttachmentParser parser;
    private static final String BACKEND = "https://api.travelcompanion.example/services/im/";
    private static final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build();

    private NimServer() {
    }

    public static String getAccount() {
        return account;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static void login(String loginAccount) {
        account = loginAccount;
        status = StatusCode.LOGINED;
        new Handler(Looper.getMainLooper()).post(NimServer::pull);
        startPushes();
    }

    private static Thread pusher;

    /** Like the server's pushes: while signed in, what the app's servers send arrives within 0.5 s. */
    private static synchronized void startPushes() {
        if (pusher != null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        pusher = new Thread(() -> {
            while (true) {
                String to = account;
                Object sent = status == StatusCode.LOGINED ? backend("pull.do", to) : null;
                if (sent instanceof JSONArray && ((JSONArray) sent).length() > 0) {
                    main.post(() -> deliver(to, (JSONArray) sent));
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "nim-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    public static void logout() {
        status = StatusCode.UNLOGIN;
    }

    /** Stores a message of the signed-in account: success when signed in, fail otherwise. */
    public static void send(IMMessage message) {
        pull();
        message.setStatus(status == StatusCode.LOGINED ? MsgStatusEnum.success : MsgStatusEnum.fail);
        store(message);
    }

    public static void saveLocal(IMMessage message, boolean notify) {
        pull();
        localOwners.put(message, account);
        messages.add(message);
        if (notify) {
            tell(RECEIVE, Collections.singletonList(message));
        }
    }

    /** Another account sends a message (built with MessageBuilder for the receiving account). */
    public static void receive(String from, IMMessage message) {
        message.setFromAccount(from);
        message.setStatus(MsgStatusEnum.success);
        store(message);
    }

    public static void sendCustomNotification(String from, String content) {
        tell(COMMAND, new CustomNotification(from, SessionTypeEnum.P2P, content));
    }

    private static void store(IMMessage message) {
        messages.add(message);
        if (account == null) {
            return;
        }
        if (account.equals(message.getFromAccount())) {
            tell(STATUS, message);
        } else if (status == StatusCode.LOGINED && account.equals(message.getToAccount())) {
            tell(RECEIVE, Collections.singletonList(message));
        }
    }

    /** The conversation of the signed-in account with contact, oldest first. */
    public static List<IMMessage> messages(String contact) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : visibleMessages()) {
            if (contact.equals(m.getSessionId())) {
                list.add(m);
            }
        }
        return list;
    }

    /** Conversations of the signed-in account, newest first, from the store. */
    public static List<RecentContact> recentContacts() {
        Map<String, Integer> lastIndex = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        List<IMMessage> visible = visibleMessages();
        for (IMMessage m : visible) {
            String contact = m.getSessionId();
            int index = messages.indexOf(m);
            Integer deleted = deleteMarks.get(key(contact));
            if (deleted != null && index < deleted) {
                continue;
            }
            lastIndex.remove(contact);
            lastIndex.put(contact, index);
            Integer read = readMarks.get(key(contact));
            if (m.getDirect() == MsgDirectionEnum.In && (read == null || index >= read)) {
                unread.put(contact, (unread.containsKey(contact) ? unread.get(contact) : 0) + 1);
            }
        }
        List<RecentContact> contacts = new ArrayList<>();
        for (Map.Entry<String, Integer> e : lastIndex.entrySet()) {
            IMMessage last = messages.get(e.getValue());
            NimUserInfo from = getUser(last.getFromAccount());
            contacts.add(0, new RecentContact(e.getKey(), from != null ? from.getName() : last.getFromAccount(),
                    last, unread.containsKey(e.getKey()) ? unread.get(e.getKey()) : 0));
        }
        return contacts;
    }

    public static void deleteRecentContact(String contact) {
        deleteMarks.put(key(contact), messages.size());
    }

    public static void clearUnreadCount(String contact) {
        readMarks.put(key(contact), messages.size());
    }

    public static void setAttachmentParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    public static MsgAttachment parseAttachment(String attach) {
        return parser == null ? null : parser.parse(attach);
    }

    /** The user info held for the account, if any. */
    public static NimUserInfo getUser(String userAccount) {
        return users.get(userAccount);
    }

    /** The account's user info, asked of the app's backend when not held yet; null if it doesn't know it. */
    public static NimUserInfo fetchUser(String userAccount) {
        JSONObject info = users.containsKey(userAccount) ? null : (JSONObject) backend("userInfo.do", userAccount);
        if (info != null) {
            users.put(userAccount, new NimUserInfo(userAccount, info.optString("name"), info.optString("avatar")));
        }
        return users.get(userAccount);
    }

    /**
     * Delivers, as incoming messages, what the app's servers sent the signed-in account since the
     * last pull (a client also gets them when it logs in, sends, saves or opens a session).
     */
    public static void pull() {
        JSONArray sent = status == StatusCode.LOGINED ? (JSONArray) backend("pull.do", account) : null;
        deliver(account, sent);
    }

    private static void deliver(String to, JSONArray sent) {
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject m = sent.optJSONObject(i);
            receive(m.optString("from"), MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, m.optString("text")));
        }
    }

    /** The "result" of the backend's IM route for the account, or null when it fails. */
    private static Object backend(String route, String userAccount) {
        HttpUrl url = HttpUrl.get(BACKEND + route).newBuilder().addQueryParameter("account", userAccount).build();
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            return answer.optInt("code") == 200 ? answer.opt("result") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    /** Forgets everything (for tests that share the process). */
    public static void reset() {
        account = null;
        status = StatusCode.UNLOGIN;
        messages.clear();
        localOwners.clear();
        readMarks.clear();
        deleteMarks.clear();
        users.clear();
        parser = null;
        RECEIVE.clear();
        STATUS.clear();
        COMMAND.clear();
    }

    private static <T> void tell(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }

    private static List<IMMessage> visibleMessages() {
        List<IMMessage> list = new ArrayList<>();
        if (account == null) {
            return list;
        }
        for (IMMessage m : messages) {
            String owner = localOwners.get(m);
            boolean mine = account.equals(m.getFromAccount()) || account.equals(m.getToAccount());
            if (mine && (owner == null || owner.equals(account))) {
                list.add(m);
            }
        }
        return list;
    }

    private static String key(String contact) {
        return account + "|" + contact;
    }
}
