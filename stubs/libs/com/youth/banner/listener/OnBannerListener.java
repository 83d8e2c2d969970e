/*
 * Stand-in for com.youth.banner 1.4.x (no 1.4.x release is served): the banner's click listener.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: the index of the tapped page in the list given to Banner.setImages, from 0. */
    void OnBannerClick(int position);
}
