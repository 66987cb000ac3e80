package com.welretia.sdk.moregame.callback;

/**
 * 推广弹窗/视频的点击与关闭
 */
public interface NotificationCallback {
    void onClick();

    void onClose();
}
