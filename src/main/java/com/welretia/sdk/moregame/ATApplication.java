/*
 * Lazily creates one shared HttpProxyCacheServer held by the application object; getProxy casts
 * the application context to this class, so it works only when this class is the app's
 * Application.
 */
package com.welretia.sdk.moregame;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * 创建一个代理实例，提前缓存
 */
public class ATApplication extends Application {

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        ATApplication app = (ATApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Caps the cache at 50 MiB (50 * 1024 * 1024 = 52,428,800 bytes) and five files.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(50 * 1024 * 1024)       // 50 Mb for cache
                .maxCacheFilesCount(5) // 缓存文件个数
                .build();
    }
}
