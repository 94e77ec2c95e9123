/*
 * Read-only response model. It has no setters, so its values come only from whatever deserialises
 * the response.
 */
package com.belnelia.idolclock.data;

/**
 * 最新安装包信息 (getApkInfo)
 */

public class ApkInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String apkUrl;  //版本号在 "=" 之后, 如 ...idolclock.apk?v=1.0.7
        private String apkEnble;    //"1" 强制更新

        public String getApkUrl() {
            return apkUrl;
        }

        public String getApkEnble() {
            return apkEnble;
        }
    }
}
