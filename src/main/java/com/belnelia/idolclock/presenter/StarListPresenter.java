/*
 * Loads one page of the star list: getStarList shows progress, posts only the page number through
 * NetUtils asynchronously, and Gson turns the reply into a StarList whose inner data list goes to
 * the view. Errors while reading, parsing or unwrapping are caught and reported the same way as
 * transport failures, and progress is hidden after either outcome.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.interfaces.StarListContract;
import com.belnelia.idolclock.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class StarListPresenter implements StarListContract.Presenter {

    private Context mContext;
    private StarListContract.View mView;

    public StarListPresenter(Context context, StarListContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getStarList(int page) {
        mView.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.getInstance().postDataAsynToNet(AidouConfig.getStarListUrl(), params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    StarList starList = new Gson().fromJson(jsonData, new TypeToken<StarList>() {
                    }.getType());
                    // The view is told of success before hideProgress, so the list arrives while
                    // the progress indicator is still showing.
                    mView.getStarListSuccess(starList.getData().getData());
                    mView.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.getStarListFailure(e.getMessage());
                    mView.hideProgress();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                // Transport failure from NetUtils; the IOException message is passed on unchanged.
                mView.getStarListFailure(e.getMessage());
                mView.hideProgress();
            }
        });
    }

    @Override
    public void start() {

    }
}
