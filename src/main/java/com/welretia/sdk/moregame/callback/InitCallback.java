/*
 * Reports the init result; ExampleGame shows the promotion only for status 1.
 */
package com.welretia.sdk.moregame.callback;

public interface InitCallback {
    void onSuccess(int status);

    void onFailer(String msg);
}
