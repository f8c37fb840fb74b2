/*
 * Intent extra keys; EXTRA_DATA equals the "data" key that the card picker's result uses.
 */
package com.caldadex.uikit;

public interface Extras {
    String EXTRA_ACCOUNT = "account";
    String EXTRA_FROM_NOTIFICATION = "from_notification";
    String EXTRA_JUMP_P2P = "EXTRA_JUMP_P2P";
    String EXTRA_DATA = "data";              // 跳转附带数据
    String EXTRA_FROM = "from";        // 来源
}
