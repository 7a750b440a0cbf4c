package tm.veriloft.ertir.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks the image at the path given to execute into a JPEG under 1024 KiB (the size that
 * ApiHelper.isPhotoSizeNormal accepts) written to the output file, off the main thread. The image
 * is decoded subsampled, scaled to at most MAX_SIDE pixels on its longer side, and then saved at
 * falling quality, and if need be smaller, until it fits. The listener hears the outcome on the
 * main thread, unless the activity that started it is gone by then.
 */
public class ImageCompress extends AsyncTask<String, Void, Boolean> {

    private static final int MAX_SIDE = 2048;
    private static final int MAX_BYTES = 1024 * 1024;
    private static final int MIN_QUALITY = 50;

    private final Context context;
    private final OnImageCompressListener listener;
    private final File output;

    public ImageCompress(Context context, OnImageCompressListener listener, File output) {
        this.context = context;
        this.listener = listener;
        this.output = output;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        Bitmap bitmap = decode(paths[0]);
        if (bitmap == null) return false;

        byte[] jpeg;
        int quality = 90;
        while (true) {
            jpeg = toJpeg(bitmap, quality);
            if (jpeg.length < MAX_BYTES) break;
            if (quality > MIN_QUALITY) {
                quality -= 10;
            } else {
                // Still too big at the lowest quality: go on with a smaller picture.
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4),
                        Math.max(1, bitmap.getHeight() * 3 / 4), true);
                if (smaller != bitmap) bitmap.recycle();
                bitmap = smaller;
            }
        }
        bitmap.recycle();

        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).exists()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        // The largest power of two that still leaves the longer side at MAX_SIDE or more.
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;

        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (U.isDestroyed(context)) return;
        if (success) {
            listener.onSuccess();
        } else {
            listener.onError();
        }
    }

    public interface OnImageCompressListener {
        void onSuccess();

        void onError();
    }
}
