/*
 * Stand-in for com.danikula:videocache, which no registry here serves: caches each video in the
 * background on its first call, then answers its file; past the count or size, the oldest go.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProxyCacheServer {
    private final Builder builder;
    private final File dir;
    private final Set<String> caching = ConcurrentHashMap.newKeySet();

    private HttpProxyCacheServer(Builder builder) {
        this.builder = builder;
        dir = new File(builder.context.getCacheDir(), "video-cache");
    }

    /**
     * When the video is not yet cached, this stub returns the URL unchanged and downloads the file
     * in the background; the library returns a local proxy address that streams while it caches.
     */
    public String getProxyUrl(String url) {
        File file = new File(dir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (!caching.add(url)) {
            return url;
        }
        new Thread(() -> {
            File part = new File(dir.getParentFile(), file.getName() + ".download");
            dir.mkdirs();
            try (InputStream is = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int len; (len = is.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                }
            } catch (Exception e) {
                part.delete();
            }
            if (part.renameTo(file)) {
                trim();
            }
            caching.remove(url);
        }).start();
        return url;
    }

    /**
     * Both limits apply here, unlike the library, where whichever of maxCacheSize and
     * maxCacheFilesCount is set later replaces the other.
     */
    private synchronized void trim() {
        File[] files = dir.listFiles();
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            size += files[i].length();
            if (i >= builder.maxCount || size > builder.maxSize) {
                files[i].delete();
            }
        }
    }

    public static class Builder {
        private final Context context;
        private long maxSize;
        private int maxCount;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
