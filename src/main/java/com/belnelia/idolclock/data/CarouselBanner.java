/*
 * Reuses every Banner.DataBean field by subclassing it. The inherited type field stays 0 unless
 * the response sets it.
 */
package com.belnelia.idolclock.data;

import java.util.List;

/**
 * 选择明星页轮播图 (getBannerAdvertisement)：字段同 Banner.DataBean，没有 type
 */

public class CarouselBanner {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends Banner.DataBean {
    }
}
