package com.telvano.contactcard.testing;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part: Android shows a picture file given to ImageView.setImageURI (the splash shows
 * the cached start page so), but Robolectric's ImageDecoder cannot open a file:// uri. This
 * decodes the file as Android would; any other uri goes the framework's way.
 * Registered in robolectric.properties.
 */
@Implements(ImageView.class)
public class FileUriImageView extends ShadowView {
    @RealObject
    private ImageView realImage;

    @Implementation
    protected void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            realImage.setImageDrawable(new BitmapDrawable(realImage.getResources(), BitmapFactory.decodeFile(uri.getPath())));
            return;
        }
        reflector(ImageViewReflector.class, realImage).setImageURI(uri);
    }

    @ForType(ImageView.class)
    interface ImageViewReflector {
        @Direct
        void setImageURI(Uri uri);
    }
}
