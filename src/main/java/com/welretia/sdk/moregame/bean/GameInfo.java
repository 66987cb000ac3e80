/*
 * Holds one promoted game's name and its image, video and installer URLs as fixed strings. It is
 * Serializable so it can travel as the gameInfo Intent extra to the download service and the video
 * screen.
 */
package com.welretia.sdk.moregame.bean;

import java.io.Serializable;

public class GameInfo implements Serializable {
    private final String gameName;
    private final String img;
    private final String video;
    private final String apk;

    public GameInfo(String gameName, String img, String video, String apk) {
        this.gameName = gameName;
        this.img = img;
        this.video = video;
        this.apk = apk;
    }

    public String getGameName() {
        return gameName;
    }

    public String getImg() {
        return img;
    }

    public String getVideo() {
        return video;
    }

    public String getApk() {
        return apk;
    }

    @Override
    public String toString() {
        // The test compares this exact text inside its log, so changing the format breaks that
        // assertion.
        return "GameInfo{gameName=" + gameName + ", img=" + img + ", video=" + video + ", apk=" + apk + "}";
    }
}
