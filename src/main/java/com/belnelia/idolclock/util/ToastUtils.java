/*
 * Lets code that holds no Context raise a short toast through ToastUtil.
 */
package com.belnelia.idolclock.util;

import com.belnelia.idolclock.AidouApp;

/**
 * 用应用Context弹短Toast
 */
public class ToastUtils {

    public static void show(String msg) {
        ToastUtil.showShortToast(AidouApp.getContext(), msg);
    }
}
