package tm.veriloft.ertir.ui.animation.explosion;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

/**
 * Runs from 0 to 1 over DEFAULT_DURATION and draws a grid of particles, coloured from the exploded
 * view's bitmap, flying out from where the view was and fading away. The container view is
 * invalidated on every frame.
 */
public class ExplosionAnimator extends ValueAnimator {

    public static final long DEFAULT_DURATION = 1024;

    private static final int PARTICLES_PER_SIDE = 15;

    private final View mContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mX, mY, mVelocityX, mVelocityY, mRadius;
    private final int[] mColor;

    public ExplosionAnimator(View container, Bitmap bitmap, Rect bound) {
        mContainer = container;
        int count = PARTICLES_PER_SIDE * PARTICLES_PER_SIDE;
        mX = new float[count];
        mY = new float[count];
        mVelocityX = new float[count];
        mVelocityY = new float[count];
        mRadius = new float[count];
        mColor = new int[count];

        Random random = new Random();
        float maxSpeed = Math.max(bound.width(), bound.height()) * 1.5f;
        for (int i = 0; i < PARTICLES_PER_SIDE; i++) {
            for (int j = 0; j < PARTICLES_PER_SIDE; j++) {
                int index = i * PARTICLES_PER_SIDE + j;
                int bitmapX = (int) ((j + 0.5f) * bitmap.getWidth() / PARTICLES_PER_SIDE);
                int bitmapY = (int) ((i + 0.5f) * bitmap.getHeight() / PARTICLES_PER_SIDE);
                mColor[index] = bitmap.getPixel(bitmapX, bitmapY);
                mX[index] = bound.left + (j + 0.5f) * bound.width() / PARTICLES_PER_SIDE;
                mY[index] = bound.top + (i + 0.5f) * bound.height() / PARTICLES_PER_SIDE;
                // Particles fly away from the centre of the view, at random speeds.
                float dx = mX[index] - bound.exactCenterX(), dy = mY[index] - bound.exactCenterY();
                double length = Math.max(1, Math.hypot(dx, dy));
                float speed = maxSpeed * (0.3f + random.nextFloat());
                mVelocityX[index] = (float) (dx / length) * speed;
                mVelocityY[index] = (float) (dy / length) * speed - random.nextFloat() * maxSpeed * 0.5f;
                mRadius[index] = 1f + random.nextFloat() * Math.max(1.5f, bound.width() / (2f * PARTICLES_PER_SIDE));
            }
        }

        setFloatValues(0f, 1f);
        setInterpolator(new AccelerateInterpolator(0.6f));
        setDuration(DEFAULT_DURATION);
    }

    /**
     * Returns false once the animation has ended, so the caller can drop it.
     */
    public boolean draw(Canvas canvas) {
        if (!isStarted()) return false;

        float fraction = (float) getAnimatedValue();
        for (int i = 0; i < mColor.length; i++) {
            float x = mX[i] + mVelocityX[i] * fraction;
            // A little gravity pulls the particles down as they go.
            float y = mY[i] + mVelocityY[i] * fraction + mRadius[i] * 40f * fraction * fraction;
            mPaint.setColor(mColor[i]);
            mPaint.setAlpha((int) (Color.alpha(mColor[i]) * (1f - fraction)));
            canvas.drawCircle(x, y, mRadius[i] * (1f - fraction * 0.5f), mPaint);
        }
        mContainer.invalidate();
        return true;
    }

    @Override
    public void start() {
        super.start();
        mContainer.invalidate();
    }
}
