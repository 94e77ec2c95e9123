/*
 * Pairs the launch-banner view callbacks with the presenter request: getBanner starts a fetch, and
 * the view hears back through getBannerSuccess or getBannerFailure.
 */
package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.Banner;

import java.util.List;

/**
 * 启动页广告banner
 */

public interface BannerContract {

    interface View extends BaseView {
        void getBannerSuccess(List<Banner.DataBean> dataBeanList);

        void getBannerFailure(String errorMsg);
    }

    interface Presenter extends BasePresenter {
        void getBanner();
    }
}
