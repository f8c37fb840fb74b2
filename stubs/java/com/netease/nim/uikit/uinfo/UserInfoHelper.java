package com.netease.nim.uikit.uinfo;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the NIM UI kit's UserInfoHelper: keeps the observers and tells them of changed user infos. */
public class UserInfoHelper {
    private static final List<UserInfoObservable.UserInfoObserver> observers = new ArrayList<>();

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        observers.remove(observer);
    }

    public static void notifyChanged(List<String> accounts) {
        for (UserInfoObservable.UserInfoObserver observer : new ArrayList<>(observers)) {
            observer.onUserInfoChanged(accounts);
        }
    }
}
