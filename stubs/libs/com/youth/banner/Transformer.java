/*
 * Stand-in for com.youth.banner 1.4.x (no 1.4.x release is served): the page animations that
 * Banner.setBannerAnimation takes, of which the app uses DepthPage.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;

    /** The page leaving to the left slides away; the one coming in fades in and grows from 75%. */
    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position <= 0 || position > 1) {
                page.setAlpha(position < -1 || position > 1 ? 0 : 1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                float scale = 0.75f + 0.25f * (1 - position);
                page.setAlpha(1 - position);
                page.setTranslationX(page.getWidth() * -position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}
