package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM SDK's UserService. getUserInfo/getUserInfoList answer only the infos
 * {@link NimServer} holds; fetchUserInfo asks it to fetch them from the app's backend and answers every
 * account, naming one the backend doesn't know by its account.
 */
public class UserService {

    public NimUserInfo getUserInfo(String account) {
        return NimServer.getUser(account);
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> users = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = NimServer.getUser(account);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        final List<NimUserInfo> users = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = NimServer.fetchUser(account);
            users.add(user != null ? user : new NimUserInfo(account, account, null));
        }
        return new InvocationFuture<List<NimUserInfo>>() {
            @Override
            public void setCallback(RequestCallback<List<NimUserInfo>> callback) {
                callback.onSuccess(users);
            }
        };
    }
}
