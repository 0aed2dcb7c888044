/*
 * Shrinks an image and writes it as JPEG at quality 80 into a destination folder, by default
 * images under the app's cache directory. A Builder sets the folder. compressToFileAsObservable
 * wraps the work in an Rx Observable that runs only on subscription, on whatever scheduler the
 * caller chooses. decodeBitmap first subsamples by a power of two, then applies exact scaling and
 * upright rotation in one matrix.
 */
package com.veltebex.job.common.util.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Scales an image down to at most MAX_SIZE px on its longer side and writes it as JPEG, under
 * the same file name, into the destination folder.
 */
public class Compressor {
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    public Observable<File> compressToFileAsObservable(final File file) {
        // fromCallable defers compressToFile until subscription and passes any exception, such as
        // an IOException, to onError instead of throwing it.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressToFile(file);
            }
        });
    }

    private File compressToFile(File file) throws IOException {
        Bitmap bitmap = decodeBitmap(file, MAX_SIZE);
        File dir = new File(destinationDirectoryPath);
        // The result of mkdirs is ignored; if the folder cannot be created, the FileOutputStream
        // below throws instead.
        dir.mkdirs();
        // The output keeps the input's file name, so two inputs with the same name write to the
        // same output file.
        File out = new File(dir, file.getName());
        FileOutputStream fos = new FileOutputStream(out);
        // The stream is closed even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } finally {
            fos.close();
        }
        bitmap.recycle();
        return out;
    }

    /**
     * Decodes the file with its longer side at most maxSize px, turned upright by its EXIF
     * orientation.
     */
    public static Bitmap decodeBitmap(File file, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads width and height without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= maxSize) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // decodeFile returns null for a file it cannot decode, and that case surfaces here as an
        // IOException.
        if (bitmap == null) throw new IOException("Cannot decode image " + file.getPath());

        Matrix matrix = new Matrix();
        // Exact scaling finishes the job: 1280/2000 = 0.64 takes 2000 px down to 1280. Images
        // already within maxSize keep a scale of 1, so they are never enlarged.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        // The EXIF orientation is read from the original file. Values other than the three plain
        // rotations, such as mirrored ones, get no rotation.
        int orientation = new ExifInterface(file.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
        // With no scaling and no rotation the matrix stays identity, so the decoded bitmap is
        // returned unchanged.
        if (matrix.isIdentity()) return bitmap;
        // With filter set to true the downscale is smoothed. createBitmap can return the same
        // object, so the source is recycled only when a new bitmap was made.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) bitmap.recycle();
        return result;
    }

    public static class Builder {
        private String destinationDirectoryPath;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
        }

        /**
         * Replaces the cache-folder default; the folder is created on first compression if it is
         * missing.
         */
        public Builder setDestinationDirectoryPath(String path) {
            destinationDirectoryPath = path;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
