/*
 * Pairs the carousel view callbacks with the presenter request: getCarouselBanner starts a fetch,
 * and results arrive through getCarouselBannerSuccess or getCarouselBannerFailure.
 */
package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.CarouselBanner;

import java.util.List;

/**
 * 轮播图接口
 */

public interface CarouselBannerContract {

    interface View extends BaseView {
        void getCarouselBannerSuccess(List<CarouselBanner.DataBean> dataBeanList);

        void getCarouselBannerFailure(String errorMsg);
    }

    interface Presenter extends BasePresenter {
        void getCarouselBanner();
    }
}
