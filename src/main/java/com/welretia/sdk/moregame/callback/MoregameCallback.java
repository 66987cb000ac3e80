/*
 * Told when the games list follows a link and when it closes.
 */
package com.welretia.sdk.moregame.callback;

public interface MoregameCallback {
    void onJump(String url);

    void onClose();
}
