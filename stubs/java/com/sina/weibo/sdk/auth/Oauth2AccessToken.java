// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a Weibo access token read from a sign-in reply.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.token = bundle.getString("access_token");
            try {
                // A missing or non-numeric expires_in leaves expiresTime 0, so isSessionValid is
                // false; "3600" adds 3,600,000 ms.
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in")) * 1000;
            } catch (NumberFormatException e) {
                accessToken.expiresTime = 0;
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
