package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's future: the stand-in answers at once, so setCallback calls back directly. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
