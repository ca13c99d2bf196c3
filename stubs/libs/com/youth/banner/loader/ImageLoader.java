/*
 * Stand-in for the youth Banner library: loads one slide's image into the ImageView the banner
 * made for it. The app subclasses it with its own image loading.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** path: the element of the banner's image list for this slide. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
