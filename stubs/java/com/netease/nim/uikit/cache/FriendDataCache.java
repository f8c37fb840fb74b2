package com.netease.nim.uikit.cache;

/** Stand-in for the NIM UI kit's friend cache; the stand-in keeps no friend list. */
public class FriendDataCache {
    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    public int getMyFriendCounts() {
        return 0;
    }
}
