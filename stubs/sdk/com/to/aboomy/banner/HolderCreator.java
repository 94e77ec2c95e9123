// Stand-in for the carousel library's HolderCreator: a small working replacement, written from the app's callers.
package com.to.aboomy.banner;

import android.content.Context;
import android.view.View;

/**
 * 为轮播图的每一页创建 View
 */
public interface HolderCreator {
    View createView(Context context, int index, Object object);
}
