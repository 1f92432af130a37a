/*
 * Stand-in for the ImagePicker library's image-loader hook (not the real library): what an image
 * loader handed to ImagePicker.setImageLoader implements. The system picker this stand-in opens
 * draws its own thumbnails, so the stand-in does not call it.
 */
package com.lcw.library.imagepicker;

import android.widget.ImageView;

public interface ImageLoader {

    /** Shows the image file at imagePath in imageView. */
    void loadImage(ImageView imageView, String imagePath);
}
