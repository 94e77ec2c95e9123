/*
 * Fetches launch banners for a BannerContract.View: getBanner shows progress, requests the banner
 * url through NetUtils, parses the JSON with Gson, marks each entry valid when the current time
 * lies within its start and end times, and hands the whole list to the view. Every path ends with
 * hideProgress, after either the success or the failure callback.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.Banner;
import com.belnelia.idolclock.interfaces.BannerContract;
import com.belnelia.idolclock.util.NetUtils;
import com.belnelia.idolclock.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class BannerPresenter implements BannerContract.Presenter {

    private Context mContext;
    private BannerContract.View mView;

    public BannerPresenter(Context context, BannerContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getBanner() {
        mView.showProgress();
        NetUtils.getInstance().getDataAsynFromNet(AidouConfig.getBannerUrl(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once; a missing body, bad JSON or a null data list
                    // throws into the catch below and is reported as a failure.
                    String jsonData = response.body().string();
                    Banner banner = new Gson().fromJson(jsonData, new TypeToken<Banner>() {
                    }.getType());
                    for (int i = 0; i < banner.getData().size(); i++) {
                        long currentTime = TimeUtils.getCurrentLongTime();
                        long beginTime = TimeUtils.stringDateToLong(banner.getData().get(i).getStarttime());
                        long endTime = TimeUtils.stringDateToLong(banner.getData().get(i).getEndtime());
                        // Bounds are inclusive: with begin 100 and end 200, a current time of 200
                        // is valid and 201 is not; invalid entries stay in the list and are only
                        // flagged.
                        if (currentTime >= beginTime && currentTime <= endTime) {
                            banner.getData().get(i).setValid(true);
                        } else {
                            banner.getData().get(i).setValid(false);
                        }
                    }
                    mView.getBannerSuccess(banner.getData());
                    mView.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.getBannerFailure(e.getMessage());
                    mView.hideProgress();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                mView.getBannerFailure(e.getMessage());
                mView.hideProgress();
            }
        });
    }

    @Override
    public void start() {

    }
}
