/*
 * Started service that downloads a game's APK into the app's internal files directory on a
 * background thread, shows progress in a notification, and then opens the system package
 * installer. onStartCommand reads the GameInfo extra and starts a DownloadThread unless the same
 * APK URL is already stored in the ApkInfo preferences, which serve as an in-progress marker. The
 * thread reports success or failure to a main-looper Handler through messages. The handler clears
 * the marker, shows a toast and, on success, calls installApk. Each thread stops the service with
 * its own start id.
 */
package com.welretia.sdk.moregame.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.utils.LogUtils;
import com.welretia.sdk.moregame.utils.ResUtils;
import com.welretia.sdk.moregame.utils.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务
 */

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Absolute path of getFilesDir(), set in onCreate before any start command arrives.
     */
    String apkDir;
    int gameId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAPKDir();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent must carry a GameInfo extra under the key gameInfo.
        GameInfo gameInfo = (GameInfo) intent.getSerializableExtra("gameInfo");

        String urlCache = UtilTool.getPreferences(this, "ApkInfo", "url");
        // A matching stored URL means that APK is already being downloaded, so the duplicate
        // request is dropped; the marker is written just after the thread starts and is cleared by
        // the handler.
        if (!gameInfo.getApk().equals(urlCache)) {
            new DownloadThread(gameInfo, startId).start();
            Toast.makeText(getApplicationContext(), "正在下载", Toast.LENGTH_LONG).show();
            UtilTool.putPreferences(this, "ApkInfo", "url", gameInfo.getApk());
        }

        // With START_NOT_STICKY the system does not restart the service after the process is
        // killed, so an interrupted download does not resume.
        return START_NOT_STICKY;
    }

    private class DownloadThread extends Thread {
        private GameInfo gameInfo;
        private int startId;
        private NotificationManager manager;
        private String apkPath;

        private DownloadThread(GameInfo gameInfo, int startId) {
            this.gameInfo = gameInfo;
            this.startId = startId;
            // The file name is the game name's last path segment plus a millisecond timestamp, so
            // name "a/Game" at time 12345 gives apkDir/Game_12345.apk and a repeat download gets a
            // new file.
            apkPath = apkDir + "/" + apkBaseName(gameInfo.getGameName()) + "_" + System.currentTimeMillis() + ".apk";
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            LogUtils.d(TAG, "startId: " + startId);
        }

        @Override
        public void run() {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.this);
            builder.setContentTitle(gameInfo.getGameName()).setContentText("正在下载").setSmallIcon(ResUtils.getDrawable(getApplicationContext(), "app_icon"));
            // startId also serves as the notification id, so concurrent downloads get separate
            // notifications.
            manager.notify(startId, builder.build());
            LogUtils.d(TAG, Thread.currentThread().getName());
            final File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                // Ensures the parent directory exists before FileOutputStream opens the file.
                apkFile.getParentFile().mkdirs();
            }
            try {
                URL url = new URL(gameInfo.getApk());
                LogUtils.d(TAG, "url: " + gameInfo.getApk());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                int readLen;
                long len;
                // 2 KiB read buffer (1024 << 1 = 2048 bytes).
                byte[] buffer = new byte[1024 << 1];
                len = conn.getContentLength();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    LogUtils.d(TAG, "apk size: " + len);
                    InputStream is = conn.getInputStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
                    int count = 0;
                    while ((readLen = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readLen);
                        count += readLen;
                        // The percentage is computed in float, so 512,000 of 1,024,000 bytes gives
                        // 50; the same notification id is re-posted after each chunk.
                        final int progress = (int) (((float) count / len) * 100);
                        builder.setProgress(100, progress, false);
                        builder.setContentText("下载" + progress + "%");
                        manager.notify(startId, builder.build());
                    }

                    builder.setContentTitle("开始安装").setContentText("安装中...").setAutoCancel(true);
                    manager.notify(startId, builder.build());

                    // what = 1 carries the saved path to the handler; sendEmptyMessage(0) signals
                    // failure.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = apkPath;
                    handler.sendMessage(msg);
                    // The progress notification is removed once the path has been handed to the
                    // handler.
                    manager.cancel(startId);

                    is.close();
                    fileOutputStream.close();
                    conn.disconnect();
                } else {
                    // Any response other than 200 counts as a failure.
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "" + e);
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            }
            LogUtils.d(TAG, "stopSelf: " + startId);
            // stopSelf(startId) stops the service only when startId is the most recent start
            // request, so a later start keeps it running.
            DownloadService.this.stopSelf(startId);

        }
    }

    /**
     * Created while the framework constructs the service on the main thread, so handleMessage runs
     * on the UI thread, where the toasts and startActivity run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Clearing the ApkInfo marker on both outcomes lets the same URL be requested again.
            UtilTool.clearPreferences(DownloadService.this, "ApkInfo");
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
                installApk((String) msg.obj);
            } else {
                Toast.makeText(getApplicationContext(), "下载失败，网络异常", Toast.LENGTH_LONG).show();
            }
        }
    };

    private static String apkBaseName(String gameName) {
        // Turns backslashes into slashes and keeps only the last path segment, so "x\\y" becomes
        // "y" and separators add no directories; a null name becomes "null".
        return new File(String.valueOf(gameName).replace('\\', '/')).getName();
    }

    private void initAPKDir() {
        apkDir = getFilesDir().getAbsolutePath();

    }

    private void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is needed because a Service has no activity task to launch into.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String authority = getPackageName() + ".fileprovider";
            LogUtils.d(TAG, authority);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            //7.0以下
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);

    }

}
