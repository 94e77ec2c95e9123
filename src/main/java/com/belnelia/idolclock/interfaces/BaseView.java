/*
 * Progress hooks: the presenters call showProgress before a request and hideProgress once it ends.
 */
package com.belnelia.idolclock.interfaces;

/**
 * 网络请求的页面
 */

public interface BaseView {

    void showProgress();

    void hideProgress();
}
