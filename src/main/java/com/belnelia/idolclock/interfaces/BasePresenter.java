/*
 * Common presenter entry; RingListPresenter, StarListPresenter and UpdatePresenter each leave
 * start() empty.
 */
package com.belnelia.idolclock.interfaces;

public interface BasePresenter {

    void start();
}
