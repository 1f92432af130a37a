package com.telvano.contactcard.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.ImageLoader;

import java.io.File;

/**
 * Image loader handed to ImagePicker: loads a local image file into a view with Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(new File(imagePath)).into(imageView);
    }
}
