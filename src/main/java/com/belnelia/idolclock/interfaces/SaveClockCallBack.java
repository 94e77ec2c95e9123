/*
 * Single callback that is run once an alarm clock has been saved.
 */
package com.belnelia.idolclock.interfaces;

/**
 * 保存闹钟之后的回调
 */

public interface SaveClockCallBack {

    void startClock();
}
