/*
 * Holds the string keys under which user fields such as id, token, avatar and phone are stored and
 * looked up. Readers and writers must use the same constant, since keys match by exact value.
 */
package com.caldadex.tools;

public class SharedKey {
    public static final String SHARED_KEY_USERID = "userId";
    public static final String SHARED_KEY_AGE = "age";
    public static final String SHARED_KEY_BINDWECHAT = "bindWechat";
    public static final String SHARED_KEY_SEX = "sex";
    public static final String SHARED_KEY_REALNAME = "realname";
    public static final String SHARED_KEY_AVATAR = "avatar";
    public static final String SHARED_KEY_NICKNAME = "nickname";
    public static final String SHARED_KEY_MOBILE = "mobile";
    public static final String SHARED_KEY_TOKEN = "token";
    public static final String SHARED_KEY_NOPWD = "passwordBlank";
}
