/*
 * Reads the moregame.server system property once, when the class loads, so setting it later leaves
 * these URLs unchanged.
 */
package com.welretia.sdk.moregame.bean;

/**
 * 推广服务器地址，由系统属性 moregame.server 指定
 */
public class Constant {
    public static final String server = System.getProperty("moregame.server", "http://127.0.0.1:8080");
    public static final String notification_url = server + "/notification";
    public static final String moregame_url = server + "/moregame";
}
