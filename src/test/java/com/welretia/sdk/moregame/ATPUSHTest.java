package com.welretia.sdk.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.server.DownloadService;
import com.welretia.sdk.moregame.view.MoregameActivity;
import com.welretia.sdk.moregame.view.VideoViewActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import promotion.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class ATPUSHTest {
    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    private static final File WWW = new File("stubs/server/promotion/www");
    private static HttpServer server;
    private static String base;
    private final ATPUSH push = ATPUSH.getInstance();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private ExampleGame game;

    @Before
    public void startGame() throws Exception {
        // server and base are static, so only the first setup starts a server and later tests
        // reuse it.
        if (server == null) {
            server = PromotionServer.start(0, WWW);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Set before Constant is first loaded, because its URLs are read once and kept.
            System.setProperty("moregame.server", base);
        }
        game = Robolectric.setupActivity(ExampleGame.class);
        // ExampleGame calls init in onCreate; status 1 means the default package has a campaign,
        // and the popup is then shown.
        await(() -> game.log.contains("init status 1"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each round runs pending main-looper tasks
        // so that posted callbacks get delivered, and the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent nextActivity() throws InterruptedException {
        // Peeking waits without consuming the intent; get then removes it, so the next call sees
        // the following start.
        await(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    private static View child(View view, int index) {
        return ((ViewGroup) view).getChildAt(index);
    }

    @Test
    public void exampleGameShowsItsPromotionInstallsItAndOpensTheList() throws Exception {
        // Child 0 of the popup's FrameLayout is the ImageView, and the close button is child 1.
        ImageView image = (ImageView) child(app.getLatestPopupWindow().getContentView(), 0);
        // Waits for the background image load to post its bitmap.
        await(() -> image.getDrawable() != null);
        game.log("image popup shows its picture");
        image.performClick();
        Intent download = app.getNextStartedService();
        game.log("download starts for " + download.getSerializableExtra("gameInfo"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric only records started services, so the service is built by hand from the
        // captured intent.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent installer = nextActivity();
        game.log("installer opens " + installer.getData() + " as " + installer.getType());
        // The installer's URI must have files as its first path segment.
        assertEquals("files", installer.getData().getPathSegments().get(0));

        // Child 0 of the content frame is ExampleGame's more-games button, which calls
        // showGameforWeb.
        child(game.findViewById(android.R.id.content), 0).performClick();
        MoregameActivity list = Robolectric.buildActivity(MoregameActivity.class, nextActivity()).setup().get();
        View layout = child(list.findViewById(android.R.id.content), 0);
        WebView web = (WebView) child(layout, 0);
        game.log("games list shows " + shadowOf(web).getLastLoadedUrl());
        // Calls the WebViewClient directly to act as the page following a link, which should
        // report onJump and start an ACTION_VIEW.
        web.getWebViewClient().shouldOverrideUrlLoading(web, base + "/puzzle.apk");
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
        // Child 1 is the close button, which finishes the list and logs closed.
        child(layout, 1).performClick();
        // The whole log must match in order, including the GameInfo text with an empty video for
        // this campaign.
        assertEquals("[init status 1, image popup shows its picture, promotion tapped, download starts for GameInfo{gameName=Puzzle Land, img=" + base
                + "/puzzle.png, video=, apk=" + base + "/puzzle.apk}, installer opens " + installer.getData()
                + " as application/vnd.android.package-archive, games list shows " + base + "/games.html, games list opens "
                + base + "/puzzle.apk, closed]", game.log.toString());
    }

    @Test
    public void initFailsOnADownServerAndGivesZeroWithoutACampaign() throws Exception {
        // With the server stopped, connecting is refused, so init reports onFailer with the
        // ConnectException text.
        server.stop(0);
        push.init(game, 1234, "com.example.game", game);
        await(() -> game.log.contains("init failed: java.net.ConnectException: Connection refused"));
        // showNotification is called again on each poll until its toast appears.
        await(() -> {
            push.showNotification();
            return "请重新加载更多游戏".equals(ShadowToast.getTextOfLatestToast());
        });
        // Restarts on the same port so that base and moregame.server still point at it.
        server = PromotionServer.start(server.getAddress().getPort(), WWW);
        // With no campaign file for this package the server answers status 0, which the game logs
        // as init status 0.
        push.init(game, 1234, "com.example.unknown", game);
        await(() -> game.log.contains("init status 0"));
    }

    @Test
    public void videoCampaignPlaysThroughTheCacheAndCloses() throws Exception {
        push.init(game, 1234, "com.example.videogame", game);
        // For this package the next started activity is the video screen, whose intent carries the
        // GameInfo.
        Intent intent = nextActivity();
        String video = ((GameInfo) intent.getSerializableExtra("gameInfo")).getVideo();
        // The first screen starts caching the video in the background; the second one, created
        // once the cache gives a file URI, should play from disk.
        Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        await(() -> ATApplication.getProxy(game).getProxyUrl(video).startsWith("file:"));
        VideoViewActivity second = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        View layout = child(second.findViewById(android.R.id.content), 0);
        String cached = shadowOf((VideoView) child(layout, 0)).getVideoPath();
        // substring(5) strips "file:" to leave the path, and the cached file must be as long as
        // the served mp4.
        assertEquals(new File(WWW, "racer.mp4").length(), new File(cached.substring(5)).length());
        child(layout, 1).performClick();
        // isFinishing proves finish was requested, and closed proves onClose reached ExampleGame.
        assertTrue(second.isFinishing() && game.log.contains("closed"));
    }

    @Test
    public void anApkIsFetchedOnceAtATimeAndAFailedDownloadCanBeRetried() throws Exception {
        // Created directly so that onStartCommand can be called with chosen start ids.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // This apk's download is meant to fail.
        Intent intent = new Intent(game, DownloadService.class).putExtra("gameInfo", new GameInfo("Lost", "", "", base + "/lost.apk"));
        assertEquals(DownloadService.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
        // A second start while the first download runs adds no toast, so the count stays 1.
        service.onStartCommand(intent, 0, 2);
        assertEquals(1, ShadowToast.shownToastCount());
        await(() -> "下载失败，网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, a new start is accepted again and shows the "downloading" toast.
        service.onStartCommand(intent, 0, 3);
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
    }
}
