package com.belnelia.idolclock.data;

import java.util.List;

/**
 * 选择明星页轮播图 (getBannerAdvertisement)
 */

public class CarouselBanner {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String cover_path;
        private String url;
        private String starttime;   //yyyy-MM-dd HH:mm:ss
        private String endtime;
        private boolean valid;  //本地计算: 当前时间是否在投放时间内

        public String getTitle() {
            return title;
        }

        public String getCover_path() {
            return cover_path;
        }

        public String getUrl() {
            return url;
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
