/*
 * A sample host activity that registers itself for all three SDK callback interfaces and calls
 * init in onCreate. Each callback appends a line to log, which the tests read. Its only view is a
 * button that opens the games list, and status 1 from init shows the promotion at once.
 */
package com.welretia.sdk.moregame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.welretia.sdk.moregame.callback.InitCallback;
import com.welretia.sdk.moregame.callback.MoregameCallback;
import com.welretia.sdk.moregame.callback.NotificationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * An example game: it embeds the SDK and prints what comes back.
 */
public class ExampleGame extends Activity implements InitCallback, NotificationCallback, MoregameCallback {
    /**
     * Lines in arrival order; the tests compare the whole list.
     */
    final List<String> log = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button moreGames = new Button(this);
        moreGames.setText("更多游戏");
        moreGames.setOnClickListener(v -> ATPUSH.getInstance().showGameforWeb());
        setContentView(moreGames);
        // The callbacks are set before init, so the responses to this init already find them.
        ATPUSH.getInstance().setNotificationCallback(this);
        ATPUSH.getInstance().setMoregameCallback(this);
        ATPUSH.getInstance().init(this, 1234, "com.example.game", this);
    }

    @Override
    public void onSuccess(int status) {
        log("init status " + status);
        // Only status 1 shows the promotion; any other status is just logged.
        if (status == 1) {
            ATPUSH.getInstance().showNotification();
        }
    }

    @Override
    public void onFailer(String msg) {
        log("init failed: " + msg);
    }

    @Override
    public void onClick() {
        log("promotion tapped");
    }

    @Override
    public void onClose() {
        // Shared by the popup, video and games-list close buttons, since two of the callback
        // interfaces declare onClose.
        log("closed");
    }

    @Override
    public void onJump(String url) {
        log("games list opens " + url);
    }

    void log(String line) {
        System.out.println(line);
        log.add(line);
    }
}
