// Stand-in for the QQ connect SDK (com.tencent.tauth): hears how a QQ call went.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
