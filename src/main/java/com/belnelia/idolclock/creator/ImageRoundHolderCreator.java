/*
 * Builds a rounded-corner carousel item from item_round_image and makes it open the banner's link:
 * a tap logs the index and starts WebViewActivity with the item's url and title. Image loading
 * matches ImageHolderCreator except for the 20 pixel corner radius.
 */
package com.belnelia.idolclock.creator;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.activity.WebViewActivity;
import com.belnelia.idolclock.data.CarouselBanner;
import com.belnelia.idolclock.glide.GlideApp;
import com.to.aboomy.banner.HolderCreator;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageRoundHolderCreator implements HolderCreator {

    @Override
    public View createView(final Context context, final int index, Object object) {
        final CarouselBanner.DataBean dataBean = (CarouselBanner.DataBean) object;
        // Inflated without a parent, so layout attributes on the root of item_round_image are not
        // applied at this point.
        View view = View.inflate(context, R.layout.item_round_image, null);
        ImageView imageView = view.findViewById(R.id.img);
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL);//设置圆角
        GlideApp.with(context)
                .load(dataBean.getCover_path())
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), transformation)))//设置圆角
                .placeholder(R.color.white)//图片加载出来前，显示的颜色
                .error(R.color.white)//图片加载失败后，显示的图片
                .fallback(R.color.white)//url为空的时候,显示的图片
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ImageRoundHolderCreator", "点击图片" + index);
                startWebviewActivity(context, dataBean);
            }
        });
        return view;
    }

    /**
     * Extras type 3 and from_type 2 are fixed codes sent along with the url and webview_title
     * strings; any exception from building or starting the intent is caught and printed, so a tap
     * cannot crash the carousel.
     */
    private void startWebviewActivity(Context context, CarouselBanner.DataBean data) {
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("url", data.getUrl());
            intent.putExtra("webview_title", data.getTitle());
            intent.putExtra("from_type", 2);
            // With CLEAR_TOP and SINGLE_TOP together, an existing WebViewActivity on the stack has
            // the activities above it cleared and receives the new intent instead of a second copy
            // being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);//复用同一页面
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
