// Stand-in for Banner 1.4.x (com.youth.banner.listener.OnBannerListener): taps on the banner's
// pictures, with the picture's position in the list given to setImages.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);

    void OnBannerLongClick(int position);
}
