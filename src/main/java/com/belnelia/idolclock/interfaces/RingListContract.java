/*
 * Pairs the ring-list screen with its presenter: getRingList asks for one page of a star's rings,
 * and the view receives either the rings or an error message.
 */
package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.RingList;

import java.util.List;

/**
 * 明星的铃声列表
 */

public interface RingListContract {

    interface View extends BaseView {
        void getRingListSuccess(List<RingList.DataBeanX.RingBean> ringBeanList);

        void getRingListFailure(String errorMsg);
    }

    interface Presenter extends BasePresenter {
        void getRingList(int page, String starName);
    }
}
