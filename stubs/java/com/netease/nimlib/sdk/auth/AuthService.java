package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.RequestCallback;

/** Stand-in for the NIM SDK's AuthService: signs an account in to the in-process {@link NimServer} at once. */
public class AuthService {
    /** NIM's code for a wrong account or token. */
    private static final int CODE_AUTH_FAILED = 302;

    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final boolean ok = info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        if (ok) {
            NimServer.login(info.getAccount());
        }
        return new InvocationFuture<LoginInfo>() {
            @Override
            public void setCallback(RequestCallback<LoginInfo> callback) {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess(info);
                } else {
                    callback.onFailed(CODE_AUTH_FAILED);
                }
            }
        };
    }

    public void logout() {
        NimServer.logout();
    }
}
