// Stand-in for the QQ connect SDK (com.tencent.connect): a QQ session; none is ever signed in here.
package com.tencent.connect.auth;

public class QQToken {
}
