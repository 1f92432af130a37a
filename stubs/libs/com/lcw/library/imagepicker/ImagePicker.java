/*
 * Stand-in for the ImagePicker library (not the real library): the fluent settings the app makes,
 * and start(), which opens the system's own picker through ImagePickerActivity. The caller gets
 * RESULT_OK with the chosen files' paths in the string-list extra "selectItems".
 */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    private String title;
    private boolean showImage = true;
    private boolean showVideo = true;
    private int maxCount = 1;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** Title of the system chooser. */
    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Accepted; the system picker offers no camera entry. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    /** Accepted; the system picker returns whatever kinds showImage/showVideo allow. */
    public ImagePicker setSingleType(boolean singleType) {
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Accepted; the system picker draws its own thumbnails. */
    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        String[] mimeTypes;
        if (showImage && showVideo) {
            mimeTypes = new String[]{"image/*", "video/*"};
        } else if (showVideo) {
            mimeTypes = new String[]{"video/*"};
        } else {
            mimeTypes = new String[]{"image/*"};
        }
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(ImagePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
