package com.belnelia.idolclock.util;

/**
 * 应用运行时配置
 */
public class AppConfig {

    /**
     * The update apk's path: Utils.downloadBySelf sets it and writes the file there, MainActivity
     * installs it after the install permission screen.
     */
    public static String downloadUpdateApkFilePath;
}
