package tm.veriloft.ertir.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import tm.veriloft.ertir.Config;

/**
 * Blurs a bitmap for Glide's bitmapTransform. The image is first shrunk by the sampling factor,
 * then blurred in plain Java: three passes of a box blur over rows and columns, which comes close
 * to a Gaussian blur of the given radius.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;
    private final int sampling;

    public static BlurTransformation defaultConfig(Context context) {
        return new BlurTransformation(context, Config.PHOTO_BLUR_RADIUS, Config.PHOTO_BLUR_SAMPLING);
    }

    public BlurTransformation(Context context, int radius) {
        this(context, radius, Config.PHOTO_BLUR_SAMPLING);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = Math.max(0, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);

        Bitmap source = sampling > 1 ? Bitmap.createScaledBitmap(toTransform, width, height, true) : toTransform;
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (source != toTransform) source.recycle();

        blur(pixels, width, height, radius);

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void blur(int[] pixels, int width, int height, int radius) {
        if (radius < 1) return;
        int[] transposed = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // Each call blurs the rows and writes them as columns, so two calls cover both
            // directions and restore the orientation.
            blurRowsTransposed(pixels, transposed, width, height, radius);
            blurRowsTransposed(transposed, pixels, height, width, radius);
        }
    }

    /**
     * Box-blurs every row of in (width by height) with a running sum per channel and writes row y
     * as column y of out (height by width). Pixels past the edges repeat the edge pixel.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        int window = 2 * radius + 1;
        int last = width - 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(last, Math.max(0, i))];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                int leaving = in[row + Math.max(0, x - radius)];
                int entering = in[row + Math.min(last, x + radius + 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "tm.veriloft.ertir.util.glide.BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
