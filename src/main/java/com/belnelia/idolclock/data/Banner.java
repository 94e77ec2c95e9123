/*
 * Response model for ad entries, one list item per ad, where type says which slot an entry belongs
 * to. Only cover_path and valid have setters, so those are the two values that code can change
 * after parsing.
 */
package com.belnelia.idolclock.data;

import java.util.List;

/**
 * 启动页、首页、图标广告 (getLanchAdvertisement)
 */

public class Banner {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String cover_path;
        private String url;
        private int type;   //1 启动页, 2 首页, 3 图标
        private String starttime;   //yyyy-MM-dd HH:mm:ss
        /**
         * Uses the same format as starttime. It is stored as text, so any time comparison must
         * parse it first.
         */
        private String endtime;
        /**
         * Not filled from the response. It stays false until setValid is called, so an entry that
         * was never checked counts as not valid.
         */
        private boolean valid;  //本地计算: 当前时间是否在投放时间内

        public String getTitle() {
            return title;
        }

        public String getCover_path() {
            return cover_path;
        }

        public void setCover_path(String cover_path) {
            this.cover_path = cover_path;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
