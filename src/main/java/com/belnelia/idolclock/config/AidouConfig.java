/*
 * Holds the server addresses and fixed keys the app uses: most getters append an endpoint name to
 * the shared base url, while a few return complete addresses of their own.
 */
package com.belnelia.idolclock.config;

/**
 * 存放接口等静态定义的常用参数
 */

public class AidouConfig {

    /**
     * 存放地址
     */

    public static final String url = "http://api-server.example/api/app/";

    /**
     * Each call builds a new string from url, so changing url moves every appended endpoint at
     * once.
     */
    public static final String getStarListUrl() {
        return url + "getStarList";
    }

    public static final String getRingListUrl() {
        return url + "getRingtoneList";
    }

    public static final String getBannerUrl() {
        return url + "getLanchAdvertisement";
    }

    public static final String getCarouselBannerUrl() {
        return url + "getBannerAdvertisement";
    }

    /**
     * This getter and the page getters below do not use url, so they must be changed separately if
     * the server moves.
     */
    public static final String getApkDownloadUrl() {
        return "http://app-site.example/apk/";
    }

    public static final String getOpinionUrl() {
        return "https://weibo.com/1000000000";
    }

    public static final String getApkInfoUrl() {
        return url + "getApkInfo";
    }

    public static final String getShareImgUrl() {
        return url + "getShareImg";
    }

    public static final String getDisclaimerUrl() {
        return "http://api-server.example/page/disclaimer.html";
    }

    public static final String getHelpUrl() {
        return "http://api-server.example/page/help.html";
    }

    public static final String getPrivacyPolicyUrl() {
        return "http://app-site.example/help/index.html";
    }

    public static final String addRingtone() {
        return url + "addRingtone";
    }

    public static final String addSuggest() {
        return url + "addsuggest";
    }

    //首页banner图
    public static final String HOME_BANNER_KEY = "Home_Banner_Key";
    public static final String ICON_BANNER_KEY = "Icon_Banner_Key";
    //轮播图
    public static final String CAROUSEL_BANNER_KEY = "Carousel_Banner_Key";
    //启动页banner
    public static final String LAUNCH_BANNER_KEY = "Launch_Banner_Key";

}
