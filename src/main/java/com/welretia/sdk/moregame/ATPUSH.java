/*
 * Singleton entry point that fetches a promotion from the notification endpoint and shows it
 * either as a video activity or as an image popup. init stores the activity, builds the request
 * map and posts it; the response sets isOpen, type, gameInfo and isLoad, which showNotification
 * then reads. When the promotion is open, each showNotification call shows the loaded item, or a
 * toast if nothing is loaded, and then calls loadNotification to refetch for the next call.
 * showGameforWeb separately fetches a URL and opens it in MoregameActivity. init must run first,
 * because the other methods use the context and map it sets.
 */
package com.welretia.sdk.moregame;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welretia.sdk.moregame.bean.Constant;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.callback.ICallback;
import com.welretia.sdk.moregame.callback.InitCallback;
import com.welretia.sdk.moregame.callback.MoregameCallback;
import com.welretia.sdk.moregame.callback.NotificationCallback;
import com.welretia.sdk.moregame.utils.HttpUtil;
import com.welretia.sdk.moregame.utils.LogUtils;
import com.welretia.sdk.moregame.utils.UtilTool;
import com.welretia.sdk.moregame.view.InteractionView;
import com.welretia.sdk.moregame.view.MoregameActivity;
import com.welretia.sdk.moregame.view.VideoViewActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉起布局入口
 */
public class ATPUSH {
    /**
     * Request parameters built once in init and reused by every loadNotification refetch.
     */
    private Map<String, String> map;
    private NotificationCallback notificationCallback;
    /**
     * The activity passed to init, used to start activities and to show popups and toasts.
     */
    private Activity context;
    private GameInfo gameInfo;
    private MoregameCallback moregameCallback;

    /**
     * True once a response has been parsed into a non-null gameInfo; only a failed refetch clears
     * it.
     */
    private boolean isLoad = false;
    /**
     * Set from the status in the init response; showNotification does nothing while it is false.
     */
    private boolean isOpen = false;
    /**
     * Taken from the response's type field: 1 selects the video activity, and any other value
     * selects the image popup.
     */
    private int type = 0;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler mainThreadHandler;

    private ATPUSH () {
        System.out.println("Version: 1.0");
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder idiom: the JVM initializes Holder, and so creates the instance, on the first
     * getInstance call, and class initialization is thread-safe.
     */
    private static class Holder {
        public static ATPUSH INSTANCE = new ATPUSH();
    }

    public static ATPUSH getInstance () {
        return Holder.INSTANCE;
    }

    /**
     * Prefers the main-looper handler; the activity fallback and the log apply only when that
     * handler is null, and the constructor always sets it.
     */
    private void runOnMainThread(Runnable runnable) {
        if(mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if(context != null) {
            context.runOnUiThread(runnable);
        } else {
            System.out.println("runOnMainThread 出错，mainThreadHandler和context均为null!");
        }
    }

    public Handler getHandler() {
        return mainThreadHandler;
    }

    //获取更多游戏及跳转回调
    public MoregameCallback getMoregameCallback() {
        return moregameCallback;
    }

    public NotificationCallback getNotificationCallback() {
        return notificationCallback;
    }

    //1.推广消息系统初始化
    public void init(Activity context, final int secretkey, final String packageName, final InitCallback initCallback) {
        String str = context.getPackageName();
        // Drops the last dot-separated segment of the host package name, so com.example.game gives
        // com.example; a name without a dot makes lastIndexOf return -1 and substring throw.
        String pub = str.substring(0, str.lastIndexOf("."));
        init(context, secretkey, packageName, pub, initCallback);
    }

    //1.推广消息系统初始化
    public void init(Activity context, final int secretkey, final String packageName, final String pub, final InitCallback initCallback) {
        this.context = context;
        this.map = UtilTool.getControlMap(context, packageName, pub, secretkey);
        HttpUtil.postRequest(context, Constant.notification_url, map, new ICallback() {
            @Override
            public void onError(String msg) {
                initCallback.onFailer(msg);
                LogUtils.d("init onError, " + msg);
            }

            @Override
            public void onResponse(String data) {
                JSONObject jsonObject = UtilTool.getJson(data);
                try {
                    // Status "1" opens the promotion and onSuccess receives 1; otherwise isOpen is
                    // cleared and onSuccess receives 0. A missing status or type key throws
                    // JSONException, which is reported through onFailer.
                    if ("1".equals(jsonObject.getString("status"))) {
                        isOpen = true;
                        type = jsonObject.getInt("type");
                        gameInfo = UtilTool.jsonToBean(data);
                        LogUtils.d(gameInfo.toString());
                        // isLoad is set only when parsing produced a bean.
                        if (gameInfo != null) {
                            isLoad = true;
                        }
                        initCallback.onSuccess(1);
                    } else {
                        isOpen = false;
                        initCallback.onSuccess(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    initCallback.onFailer("" + e);
                }
            }
        });
    }

    //每次展示前进行数据请求
    protected void loadNotification() {

        //主线程里加载请求数据
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Skips the refetch when the parameter map is empty.
                if(map.size() > 0) {
                    HttpUtil.postRequest(context, Constant.notification_url, map, new ICallback() {
                        @Override
                        public void onError(String msg) {
                            // A failed refetch clears the cached item, so the next
                            // showNotification shows the reload toast instead of older content.
                            gameInfo = null;
                            isLoad = false;
                        }

                        @Override
                        public void onResponse(String data) {
                            JSONObject jsonObject = UtilTool.getJson(data);
                            try {
                                // The bean is replaced before type is read, so a JSONException on
                                // type still keeps the new bean; if the new bean is null, isLoad
                                // keeps its previous value.
                                gameInfo = UtilTool.jsonToBean(data);
                                type = jsonObject.getInt("type");
                                LogUtils.d(gameInfo.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (gameInfo != null) {
                                isLoad = true;
                            }
                        }
                    });
                }
            }
        });
    }

    public void setMoregameCallback(MoregameCallback moregameCallback) {
        this.moregameCallback = moregameCallback;
    }

    //2.推广消息回调设置
    public void setNotificationCallback(NotificationCallback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }

    //3.推广弹出内部游戏列表
    public void showGameforWeb() {
        // Errors are ignored; on success the response's url field is passed to MoregameActivity as
        // the web_url extra.
        HttpUtil.getRequest(context, Constant.moregame_url, new ICallback() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = UtilTool.getJson(data);

                    Intent intent = new Intent(context, MoregameActivity.class);
                    intent.putExtra("web_url", jsonObject.getString("url"));
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //4.管理Notification显示
    public void showNotification() {
        LogUtils.d("showNotification, isNotify=" + isOpen);
        if (isOpen) {
            if (isLoad) {
                // Type 1 opens VideoViewActivity with the serialized gameInfo when a video URL is
                // present; any other type shows an InteractionView popup when an image URL is
                // present. An empty URL shows nothing.
                if (type == 1) {
                    if (!gameInfo.getVideo().isEmpty()) {
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        intent.putExtra("gameInfo", gameInfo);
                        LogUtils.d("gameInfo: " + gameInfo.toString());
                        context.startActivity(intent);
                    }
                } else {
                    if (!gameInfo.getImg().isEmpty()) {
                        InteractionView interactionView = new InteractionView(context, gameInfo);
                        interactionView.showPopupwindow();
                    }
                }
            } else {
                // Posted through the main-thread handler so the toast is created on the UI thread.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请重新加载更多游戏", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Refetches after every display attempt, so the next call uses fresh data; this also
            // retries after a failed load.
            loadNotification();
        }
    }
}
