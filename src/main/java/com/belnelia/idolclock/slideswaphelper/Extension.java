/*
 * Implemented by slidable ViewHolders; getActionWidth is how far the slide view moves left when
 * open.
 */
package com.belnelia.idolclock.slideswaphelper;

/**
 * 可侧滑的 ViewHolder：露出的按钮宽度
 */
public interface Extension {

    float getActionWidth();
}
