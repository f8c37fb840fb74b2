package com.netease.nim.uikit.uinfo;

import java.util.List;

/** Stand-in for the NIM UI kit's user-info observable: the observer of changed user infos. */
public class UserInfoObservable {

    public interface UserInfoObserver {
        void onUserInfoChanged(List<String> accounts);
    }
}
