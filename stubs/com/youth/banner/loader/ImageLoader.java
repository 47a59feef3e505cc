// Stand-in for Banner 1.4.x (com.youth.banner.loader.ImageLoader): loads one banner picture into
// its ImageView; the app says how (e.g. with Glide).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** path is an element of the list given to Banner.setImages. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
