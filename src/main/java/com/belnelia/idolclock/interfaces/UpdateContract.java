/*
 * Pairs the update check with its presenter: getApkInfo fetches the package info, and the answer
 * is either its data or an error message.
 */
package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.ApkInfo;

/**
 * 版本更新
 */

public interface UpdateContract {

    interface View extends BaseView {
        void getApkInfoSuccess(ApkInfo.DataBean data);

        void getApkInfoFailure(String errorMsg);
    }

    interface Presenter extends BasePresenter {
        void getApkInfo();
    }
}
