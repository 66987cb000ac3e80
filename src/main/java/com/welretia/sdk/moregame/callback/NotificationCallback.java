/*
 * Told when a promotion is tapped or closed by its button.
 */
package com.welretia.sdk.moregame.callback;

public interface NotificationCallback {
    void onClick();

    void onClose();
}
