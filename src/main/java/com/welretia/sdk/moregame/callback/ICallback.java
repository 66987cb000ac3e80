/*
 * Receives the result of one HttpUtil request, always delivered on the main thread.
 */
package com.welretia.sdk.moregame.callback;

public interface ICallback {
    void onError(String msg);

    void onResponse(String data);
}
