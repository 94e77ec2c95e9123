/*
 * Fetches one page of rings for a star and hands the result to the view. getRingList shows
 * progress, posts the page and name through NetUtils asynchronously, and in the callback parses
 * the body with Gson into a RingList. Each path ends by reporting success or failure to the view
 * and then hiding progress.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.interfaces.RingListContract;
import com.belnelia.idolclock.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RingListPresenter implements RingListContract.Presenter {

    private Context mContext;
    private RingListContract.View mView;

    public RingListPresenter(Context context, RingListContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getRingList(int page, String starName) {
        mView.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("name", starName);
        NetUtils.getInstance().postDataAsynToNet(AidouConfig.getRingListUrl(), params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    RingList ringList = new Gson().fromJson(jsonData, new TypeToken<RingList>() {
                    }.getType());
                    // A reply with no data object makes this line throw, so the case ends in the
                    // catch below as a failure.
                    mView.getRingListSuccess(ringList.getData().getData());
                    mView.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getMessage() can be null, for example for a NullPointerException.
                    mView.getRingListFailure(e.getMessage());
                    mView.hideProgress();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                mView.getRingListFailure(e.getMessage());
                mView.hideProgress();
            }
        });
    }

    @Override
    public void start() {

    }
}
