/*
 * Fetches package information for the update check with a plain GET through NetUtils, parses the
 * body with Gson into an ApkInfo, and passes its data object to the view. Any exception while
 * reading or parsing becomes a failure message, and every outcome hides progress last.
 */
package com.belnelia.idolclock.presenter;

import android.content.Context;

import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.ApkInfo;
import com.belnelia.idolclock.interfaces.UpdateContract;
import com.belnelia.idolclock.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class UpdatePresenter implements UpdateContract.Presenter {

    private Context mContext;
    private UpdateContract.View mView;

    public UpdatePresenter(Context context, UpdateContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void getApkInfo() {
        mView.showProgress();
        NetUtils.getInstance().getDataAsynFromNet(AidouConfig.getApkInfoUrl(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                try {
                    // Gson returns null for an empty body, so apkInfo.getData() then throws and
                    // the case is reported as a failure.
                    String jsonData = response.body().string();
                    ApkInfo apkInfo = new Gson().fromJson(jsonData, new TypeToken<ApkInfo>() {
                    }.getType());
                    // getData() is null if the JSON lacks that field, and the view receives it
                    // without a check.
                    mView.getApkInfoSuccess(apkInfo.getData());
                    mView.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.getApkInfoFailure(e.getMessage());
                    mView.hideProgress();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                mView.getApkInfoFailure(e.getMessage());
                mView.hideProgress();
            }
        });
    }

    @Override
    public void start() {

    }
}
