/*
 * Feeds images to the banner library, treating each path as an Android drawable resource id.
 */
package xjm.fenda_android;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Unboxes an Integer; other types throw ClassCastException.
        imageView.setImageResource((int)path);
    }
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
