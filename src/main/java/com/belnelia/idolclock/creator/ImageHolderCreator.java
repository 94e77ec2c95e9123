/*
 * Creates a full-width banner image for the carousel library: each item gets a new ImageView that
 * Glide fills from the item's cover path, centre-cropped, with white shown while loading, on
 * failure, or when the path is null.
 */
package com.belnelia.idolclock.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.CarouselBanner;
import com.belnelia.idolclock.glide.GlideApp;
import com.to.aboomy.banner.HolderCreator;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 轮播图广告页ImageView
 */

public class ImageHolderCreator implements HolderCreator {

    @Override
    public View createView(Context context, final int index, Object object) {
        // The library passes the item as Object; anything other than a CarouselBanner.DataBean
        // fails here with a ClassCastException.
        final CarouselBanner.DataBean dataBean = (CarouselBanner.DataBean) object;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸填满ImageView

        // A radius of 0 leaves the corners square, while the same chain in ImageRoundHolderCreator
        // uses 20.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL);
        GlideApp.with(context)
                .load(dataBean.getCover_path())
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), transformation)))//居中裁剪
                .placeholder(R.color.white)//图片加载出来前，显示的颜色
                .error(R.color.white)//图片加载失败后，显示的图片
                .fallback(R.color.white)//url为空的时候,显示的图片
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return imageView;
    }
}
