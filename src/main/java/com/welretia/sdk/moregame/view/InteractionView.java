/*
 * Shows a full-screen popup with the promoted game's picture over the activity. Tapping the
 * picture dismisses it and starts DownloadService with the GameInfo; the close button dismisses it
 * without a download. The outcome goes to the NotificationCallback registered on ATPUSH as onClick
 * or onClose. The static download, callback and closeButton helpers are also used by the video and
 * games-list screens.
 */
package com.welretia.sdk.moregame.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.callback.NotificationCallback;
import com.welretia.sdk.moregame.server.DownloadService;
import com.welretia.sdk.moregame.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;

import static android.view.ViewGroup.LayoutParams.*;

/**
 * 图片推广弹窗
 */
public class InteractionView {
    private final Activity activity;
    private final GameInfo gameInfo;

    public InteractionView(Activity activity, GameInfo gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
    }

    public void showPopupwindow() {
        FrameLayout layout = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        // Fills the screen and is focusable, so it takes input away from the activity beneath.
        PopupWindow popupWindow = new PopupWindow(layout, MATCH_PARENT, MATCH_PARENT, true);
        imageView.setOnClickListener(v -> {
            popupWindow.dismiss();
            download(activity, gameInfo);
        });
        layout.addView(imageView);
        layout.addView(closeButton(activity, () -> {
            popupWindow.dismiss();
            callback(false);
        }));
        // The popup appears before the picture arrives, so it stays blank until the background
        // thread sets the bitmap.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        new Thread(() -> {
            try (InputStream is = new URL(gameInfo.getImg()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // decodeStream gives null for data it cannot decode, which leaves the view empty;
                // the bitmap is set on the UI thread because views may only change there.
                activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                // A failed load is only logged, and the popup stays open with its close button.
                LogUtils.d("load image failed, " + e);
            }
        }).start();
    }

    //点击推广：下载安装推广的游戏
    static void download(Context context, GameInfo gameInfo) {
        // The test reads the GameInfo back from the started service intent under the key gameInfo.
        context.startService(new Intent(context, DownloadService.class).putExtra("gameInfo", gameInfo));
        callback(true);
    }

    /**
     * With no callback registered, nothing is reported; true sends onClick and false sends
     * onClose.
     */
    static void callback(boolean click) {
        NotificationCallback callback = ATPUSH.getInstance().getNotificationCallback();
        if (callback != null && click) {
            callback.onClick();
        } else if (callback != null) {
            callback.onClose();
        }
    }

    static Button closeButton(Context context, Runnable close) {
        Button button = new Button(context);
        button.setText("关闭");
        button.setOnClickListener(v -> close.run());
        // Pinned to the top end corner of a FrameLayout, and added after the main view so it draws
        // on top as child 1, the index the tests click.
        button.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return button;
    }
}
