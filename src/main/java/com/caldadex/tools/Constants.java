/*
 * Weibo open-platform settings kept as interface constants: the app key, the authorization
 * callback page and the OAuth scope.
 */
package com.caldadex.tools;

public interface Constants {

    /**
     * 微博开放平台的 APP_KEY
     */
    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    /**
     * 授权回调页
     */
    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * OAuth2.0 授权时请求的 Scope，多个权限用逗号分隔
     */
    public static final String SCOPE = "";
}
