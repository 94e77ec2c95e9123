/*
 * Follows the same flow as BannerPresenter but for the carousel: getCarouselBanner shows progress,
 * fetches the carousel url through NetUtils, parses a CarouselBanner with Gson, flags each entry
 * by whether now falls in its time window, then passes the list to the view. The view gets
 * getCarouselBannerSuccess or getCarouselBannerFailure, each followed by hideProgress.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.CarouselBanner;
import com.belnelia.idolclock.interfaces.CarouselBannerContract;
import com.belnelia.idolclock.util.NetUtils;
import com.belnelia.idolclock.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class CarouselBannerPresenter implements CarouselBannerContract.Presenter {

    private Context mContext;
    private CarouselBannerContract.View mView;

    public CarouselBannerPresenter(Context context, CarouselBannerContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getCarouselBanner() {
        mView.showProgress();
        NetUtils.getInstance().getDataAsynFromNet(AidouConfig.getCarouselBannerUrl(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    CarouselBanner banner = new Gson().fromJson(jsonData, new TypeToken<CarouselBanner>() {
                    }.getType());
                    for (int i = 0; i < banner.getData().size(); i++) {
                        // The current time is taken again for each entry, so in a long list,
                        // entries near a boundary are judged against slightly different moments.
                        long currentTime = TimeUtils.getCurrentLongTime();
                        long beginTime = TimeUtils.stringDateToLong(banner.getData().get(i).getStarttime());
                        long endTime = TimeUtils.stringDateToLong(banner.getData().get(i).getEndtime());
                        // For begin 1000 and end 2000, any current time from 1000 through 2000
                        // sets valid to true; 999 or 2001 sets it to false, and the entry is still
                        // delivered.
                        if (currentTime >= beginTime && currentTime <= endTime) {
                            banner.getData().get(i).setValid(true);
                        } else {
                            banner.getData().get(i).setValid(false);
                        }
                    }
                    mView.getCarouselBannerSuccess(banner.getData());
                    mView.hideProgress();
                } catch (Exception e) {
                    // Parsing or flagging errors, including an exception thrown inside
                    // getCarouselBannerSuccess, arrive here and become a failure callback carrying
                    // the exception message, which may be null.
                    e.printStackTrace();
                    mView.getCarouselBannerFailure(e.getMessage());
                    mView.hideProgress();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                mView.getCarouselBannerFailure(e.getMessage());
                mView.hideProgress();
            }
        });
    }


    @Override
    public void start() {

    }
}
