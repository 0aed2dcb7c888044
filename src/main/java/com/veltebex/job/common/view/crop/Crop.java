package com.veltebex.job.common.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts CropImageActivity on a file image; the result comes back to onActivityResult with
 * request code 6709, and getOutput gives the Uri the cropped JPEG was written to.
 */
public class Crop {
    static final String EXTRA_SQUARE = "square";
    public static final int REQUEST_CROP = 6709;

    private final Intent mIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        mIntent.setData(source);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        mIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        mIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(mIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
