package com.welretia.sdk.moregame.callback;

/**
 * 游戏列表的跳转与关闭
 */
public interface MoregameCallback {
    void onJump(String url);

    void onClose();
}
