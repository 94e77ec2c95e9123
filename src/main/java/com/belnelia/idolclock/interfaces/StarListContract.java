/*
 * Pairs the star-list screen with its presenter: getStarList asks for one page, and the answer is
 * either the star list or an error message.
 */
package com.belnelia.idolclock.interfaces;

import com.belnelia.idolclock.data.StarList;

import java.util.List;

/**
 * 明星列表
 */

public interface StarListContract {

    interface View extends BaseView {
        void getStarListSuccess(List<StarList.DataBeanX.StarBean> starBeanList);

        void getStarListFailure(String errorMsg);
    }

    interface Presenter extends BasePresenter {
        void getStarList(int page);
    }
}
