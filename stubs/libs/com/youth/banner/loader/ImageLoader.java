/*
 * Stand-in for com.youth.banner 1.4.x (no 1.4.x release is served): makes the banner's page views
 * and shows one image in each.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
